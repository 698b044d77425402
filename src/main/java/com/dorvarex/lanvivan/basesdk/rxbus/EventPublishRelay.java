/*
 * Relay that keeps subscribers in separate lists per event class and delivers each accepted value
 * only to the list for that value's exact runtime class. On subscription, resolveActualClass reads
 * the ClassPredicate out of the filter stage doing the subscribing to choose the list. That stage
 * is either the observer itself or the subscriber behind RxBusObservable's SubscriberAdapter, so
 * subscribers are expected to attach through filter(new ClassPredicate(...)). Each list is an
 * immutable array in an AtomicReference, replaced by compare-and-set, so accept iterates a
 * snapshot without locking. PublishDisposable links each observer to the relay and removes it on
 * dispose.
 */
package com.dorvarex.lanvivan.basesdk.rxbus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class EventPublishRelay<T> extends com.jakewharton.rxrelay2.Relay<T> {
    private static final String TAG = "EventPublishRelay";

    public static <T> EventPublishRelay<T> create() {

        return new EventPublishRelay<T>();
    }

    /**
     * Shared zero-length array. The removal path compares against it by identity to detect an
     * empty list.
     */
    @SuppressWarnings("rawtypes")
    private static final PublishDisposable[] EMPTY = new PublishDisposable[0];

    /**
     * Keyed by the class taken from the subscriber's ClassPredicate; each value holds that class's
     * current subscriber array.
     */
    private final Map<Class<?>, AtomicReference<PublishDisposable<T>[]>> subscribersByType = new ConcurrentHashMap<>();

    private EventPublishRelay() {
    }


    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        PublishDisposable<T> ps = new PublishDisposable<>(observer, this);
        // onSubscribe runs before registration, so a dispose issued inside it finds nothing to
        // remove. The isDisposed check after adding removes the entry in that case.
        observer.onSubscribe(ps);
        Class<?> eventClassType = this.resolveActualClass(observer);

        addDisposable(eventClassType, ps);
        if (ps.isDisposed()) {
            removeDisposable(ps);
        }
    }

    /**
     * 添加接收器
     */
    private void addDisposable(Class<?> eventClassType, PublishDisposable<T> ps) {
        AtomicReference<PublishDisposable<T>[]> subscribers = subscribersByType.get(eventClassType);
        if (subscribers == null) {
            // Double-checked so that two first subscribers for a type share one AtomicReference.
            // Map entries are never removed, so hasObservers() checks whether any entry holds subscribers.
            synchronized (subscribersByType) {
                subscribers = subscribersByType.get(eventClassType);
                if (subscribers == null) {
                    subscribers = new AtomicReference<>(EMPTY);
                    subscribersByType.put(eventClassType, subscribers);
                }
            }
        }


        addDisposableToList(subscribers, ps);
    }

    private void addDisposableToList(AtomicReference<PublishDisposable<T>[]> subscribers, PublishDisposable<T> ps) {
        for (; ; ) {
            PublishDisposable<T>[] a = subscribers.get();
            int len = a.length;

            // Copy-on-write: a new array one longer is built, so [a, b] plus c gives [a, b, c]. If
            // another thread swapped the reference meanwhile, the CAS fails and the copy is
            // rebuilt from the fresh array.
            @SuppressWarnings("unchecked") PublishDisposable<T>[] b = new PublishDisposable[len + 1];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = ps;

            if (subscribers.compareAndSet(a, b)) {
                break;
            }
        }
    }

    /**
     * 删除接收器
     */
    void removeDisposable(PublishDisposable<T> ps) {
        // Re-resolves the key from the stored observer rather than keeping it, which yields the
        // same class used when the observer was added.
        AtomicReference<PublishDisposable<T>[]> subscribers = subscribersByType.get(this.resolveActualClass(ps.actual));
        if (subscribers == null) {
            return;
        }
        removeDisposableFromList(subscribers, ps);
    }

    private void removeDisposableFromList(AtomicReference<PublishDisposable<T>[]> subscribers, PublishDisposable<T> ps) {
        for (; ; ) {
            PublishDisposable<T>[] a = subscribers.get();

            if (a == EMPTY) {
                return;
            }

            int len = a.length;

            int j = -1;
            for (int i = 0; i < len; i++) {
                // Matched by identity, so only this exact disposable is removed.
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishDisposable<T>[] b;
            if (len == 1) {
                // Last subscriber gone: the shared EMPTY is installed, so later removals return
                // early.
                b = EMPTY;
            } else {
                b = new PublishDisposable[len - 1];
                System.arraycopy(a, 0, b, 0, j);
                // For example, removing index 1 from [a, b, c] copies a, then c, giving [a, c].
                System.arraycopy(a, j + 1, b, j, len - j - 1);
            }

            if (subscribers.compareAndSet(a, b)) {
                break;
            }
        }
    }

    @Override
    public void accept(T t) {
        if (t == null) {
            throw new NullPointerException("value == null");
        }

        // Exact class lookup: a value whose class is a subclass of a subscribed type is not
        // delivered to that subscriber, although ClassPredicate alone would accept it.
        AtomicReference<PublishDisposable<T>[]> subscribers = subscribersByType.get(t.getClass());
        if (subscribers == null) {
            return;
        }

        // Iterates the array captured at this moment. Subscribers added during delivery miss this
        // value, and ones disposed meanwhile are skipped by PublishDisposable.onNext.
        for (PublishDisposable<T> s : subscribers.get()) {
            s.onNext(t);
        }
    }

    @Override
    public boolean hasObservers() {
        // True if any class currently has at least one subscriber.
        for (AtomicReference<PublishDisposable<T>[]> subscribers : subscribersByType.values()) {
            if (subscribers.get().length != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The AtomicBoolean value is the disposed flag: false while active, true after dispose.
     */
    static final class PublishDisposable<T> extends AtomicBoolean
            implements Disposable {

        private static final long serialVersionUID = 3562861878281475070L;

        final Observer<? super T> actual;
        final EventPublishRelay<T> parent;

        PublishDisposable(Observer<? super T> actual, EventPublishRelay<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        void onNext(T t) {
            if (!get()) {
                actual.onNext(t);
            }
        }

        @Override
        public void dispose() {
            // Only the first dispose flips the flag and removes the entry; later calls do nothing.
            if (compareAndSet(false, true)) {
                parent.removeDisposable(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }

    public <T> Class<?> resolveActualClass(Observer<? super T> observer) {
        Class<?> clazz = filterClass(observer);
        // When the observer is RxBusObservable's adapter, the filter stage is the Flowable
        // subscriber it forwards to.
        if (clazz == null && observer instanceof RxBusObservable.SubscriberAdapter) {
            clazz = filterClass(((RxBusObservable.SubscriberAdapter<?>) observer).downstream);
        }

        return clazz;
    }

    /**
     * The class of the ClassPredicate held by an Observable/Flowable filter stage (RxJava keeps it
     * in the stage's "filter" field), or null.
     */
    private static Class<?> filterClass(Object stage) {
        for (Class<?> c = stage.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("filter");
                field.setAccessible(true);
                Object filter = field.get(stage);
                // Stops at the first class that declares "filter". If that field holds something
                // other than a ClassPredicate, the result is null without searching further.
                return filter instanceof ClassPredicate ? ((ClassPredicate) filter).getClazz() : null;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
