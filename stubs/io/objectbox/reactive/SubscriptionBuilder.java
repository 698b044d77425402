// Stand-in for ObjectBox's SubscriptionBuilder (io.objectbox:objectbox-java): subscribes an observer to a
// query's results: it gets them at once (unless onlyChanges) and again after each committed change to the
// entity, on the scheduler if one is set; a failing query goes to the error observer. Used instead of
// ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.reactive;

import java.util.concurrent.Callable;

import io.objectbox.BoxStore;

public class SubscriptionBuilder<T> {
    private final BoxStore store;
    private final Class<?> entityClass;
    private final Callable<T> source;
    private Scheduler scheduler;
    private ErrorObserver errorObserver;
    private boolean onlyChanges;

    public SubscriptionBuilder(BoxStore store, Class<?> entityClass, Callable<T> source) {
        this.store = store;
        this.entityClass = entityClass;
        this.source = source;
    }

    public SubscriptionBuilder<T> on(Scheduler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public SubscriptionBuilder<T> onError(ErrorObserver errorObserver) {
        this.errorObserver = errorObserver;
        return this;
    }

    public SubscriptionBuilder<T> onlyChanges() {
        onlyChanges = true;
        return this;
    }

    public DataSubscription observer(DataObserver<T> observer) {
        Subscription subscription = new Subscription(observer);
        store.internalSubscribe(entityClass, subscription);
        if (!onlyChanges) subscription.run();
        return subscription;
    }

    private class Subscription implements DataSubscription, Runnable {
        private final DataObserver<T> observer;
        private volatile boolean canceled;

        Subscription(DataObserver<T> observer) {
            this.observer = observer;
        }

        /** Publishes the query's current results. */
        @Override
        public void run() {
            T data;
            try {
                data = source.call();
            } catch (Exception e) {
                if (errorObserver == null) throw new RuntimeException(e);
                if (scheduler != null) scheduler.run(errorObserver::onError, e);
                else errorObserver.onError(e);
                return;
            }
            if (scheduler != null) {
                scheduler.run(d -> {
                    if (!canceled) observer.onData(d);
                }, data);
            } else if (!canceled) {
                observer.onData(data);
            }
        }

        @Override
        public void cancel() {
            canceled = true;
            store.internalUnsubscribe(entityClass, this);
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }
}
