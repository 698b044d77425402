/*
 * Predicate that passes objects that are instances of a given class, subclasses included. It
 * exposes that class so EventPublishRelay can find which event type a filtered subscriber wants.
 */
package com.dorvarex.lanvivan.basesdk.rxbus;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Predicate;

/**
 * 根据 Class 类型过滤 得到对应的observable
 *
 */
public class ClassPredicate implements Predicate<Object> {
    private final Class<?> clazz;

    public ClassPredicate(Class<?> clazz) {
        this.clazz = clazz;
    }

    @Override
    public boolean test(@NonNull Object data) throws Exception {
        return this.clazz.isInstance(data);
    }

    public Class<?> getClazz() {
        return this.clazz;
    }
}
