package com.dorvarex.lanvivan.basesdk.rxbus

import io.reactivex.Flowable
import io.reactivex.Observable

/**
 * The app's event bus: one EventPublishRelay for the process; each subscriber gets only the events
 * of the exact class it asked for (the relay finds that class in the ClassPredicate of its filter).
 */
class RxBus private constructor() {

    private val relay = EventPublishRelay.create<Any>()

    fun post(event: Any) {
        relay.accept(event)
    }

    fun <T> toObservable(clazz: Class<T>): Observable<T> = relay.filter(ClassPredicate(clazz)).cast(clazz)

    fun <T> observe(clazz: Class<T>): Observable<T> = toObservable(clazz)

    fun <T> register(clazz: Class<T>): Flowable<T> = RxBusObservable(relay).filter(ClassPredicate(clazz)).cast(clazz)

    companion object {
        private val DEFAULT = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = DEFAULT

        @JvmStatic
        fun getInstance(): RxBus = DEFAULT
    }
}
