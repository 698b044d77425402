package com.zalsaza.gpuimagefilter.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide counter for filter z-orders.
 */
public class OrderGenerator {
    private static final AtomicInteger orders = new AtomicInteger(1);

    public static int nextOrder() {
        return orders.getAndIncrement();
    }

    /** Moves the counter forward to order; it never goes back. */
    public static void setNextOrder(int order) {
        int current;
        while ((current = orders.get()) < order && !orders.compareAndSet(current, order)) {
            // another thread moved it meanwhile: read again
        }
    }
}
