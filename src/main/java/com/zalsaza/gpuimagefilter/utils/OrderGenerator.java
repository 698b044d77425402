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

    public static void setNextOrder(int order) {
        orders.set(order);
    }
}
