package com.dorvarex.lanvivan.basesdk.rxbus;

import io.reactivex.ac;
import io.reactivex.i;
import io.reactivex.w;

import ads.impl.base.ReactiveSubscriber;
import ads.impl.base.ReactiveSubscription;

public final class RxBusObservable<T> extends i<T> {
    private final w<T> upstream;

    public RxBusObservable(w<T> upstream) {

        this.upstream = upstream;
    }

    @Override
    protected void a(ReactiveSubscriber<? super T> subscriber) {
        upstream.subscribe(new SubscriberAdapter<>(subscriber));
    }

    /**
     * Passes upstream events to a ReactiveSubscriber.
     */
    public static class SubscriberAdapter<T> implements ac<T>, ReactiveSubscription {

        public final ReactiveSubscriber<? super T> downstream;

        private io.reactivex.disposables.b disposable;

        SubscriberAdapter(ReactiveSubscriber<? super T> downstream) {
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
        public void onSubscribe(io.reactivex.disposables.b d) {
            // The disposable is stored before downstream.onSubscribe, so a cancel made inside that
            // call can already reach it.
            disposable = d;
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void request(long n) {

        }

        @Override
        public void cancel() {
            disposable.dispose();
        }
    }
}
