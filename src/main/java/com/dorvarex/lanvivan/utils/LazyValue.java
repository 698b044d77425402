package com.dorvarex.lanvivan.utils;

public abstract class LazyValue<T> {

    private T value;

    protected abstract T initialize();

    /**
     * Runs under this object's lock. A null result is not cached, so initialize() runs again on
     * the next get().
     */
    public final T get() {
        synchronized (this) {
            if (value == null)
                value = initialize();

            return value;
        }
    }
}
