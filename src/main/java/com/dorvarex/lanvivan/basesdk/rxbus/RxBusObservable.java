/*
 * Exposes an ObservableSource as a Flowable by wrapping each Subscriber in a SubscriberAdapter.
 * The adapter forwards onNext, onError and onComplete unchanged and turns cancel into disposing
 * the upstream subscription. Backpressure is not applied, because request does nothing.
 */
package com.dorvarex.lanvivan.basesdk.rxbus;

import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class RxBusObservable<T> extends Flowable<T> {
    private final ObservableSource<T> upstream;

    public RxBusObservable(ObservableSource<T> upstream) {

        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        upstream.subscribe(new SubscriberAdapter<>(subscriber));
    }

    public static class SubscriberAdapter<T> implements Observer<T>, Subscription {

        /**
         * Public so EventPublishRelay can read the filter stage behind this adapter.
         */
        public final Subscriber<? super T> downstream;

        private io.reactivex.disposables.Disposable disposable;

        SubscriberAdapter(Subscriber<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable throwable) {

            downstream.onError(throwable);
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            // Stored before the downstream receives this Subscription, so a cancel made inside
            // downstream.onSubscribe can reach it.
            disposable = d;
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        /**
         * Demand is ignored: every upstream item is passed on regardless of how many were
         * requested.
         */
        @Override
        public void request(long n) {

        }

        @Override
        public void cancel() {
            disposable.dispose();
        }
    }
}
