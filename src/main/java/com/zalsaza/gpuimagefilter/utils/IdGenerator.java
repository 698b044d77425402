package com.zalsaza.gpuimagefilter.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide counters for handle ids, filter ids and parameter stamps.
 */
public class IdGenerator {
    private static final AtomicInteger handles = new AtomicInteger(1);
    private static final AtomicInteger ids = new AtomicInteger(1);
    private static final AtomicInteger stamps = new AtomicInteger(1);

    public static int nextHandle() {
        return handles.getAndIncrement();
    }

    public static int nextId() {
        return ids.getAndIncrement();
    }

    public static int nextStamp() {
        return stamps.getAndIncrement();
    }

    /** Moves the counter forward to id; it never goes back, so ids already handed out stay unique. */
    public static void setNextId(int id) {
        int current;
        while ((current = ids.get()) < id && !ids.compareAndSet(current, id)) {
            // another thread moved it meanwhile: read again
        }
    }
}
