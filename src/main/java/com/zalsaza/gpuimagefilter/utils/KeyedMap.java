package com.zalsaza.gpuimagefilter.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values under a key and a sub key.
 */
public class KeyedMap<K, V> {
    private final Map<K, Map<K, V>> values = new HashMap<K, Map<K, V>>();

    public synchronized void put(K key, K subKey, V value) {
        Map<K, V> sub = values.get(key);
        if (sub == null) {
            sub = new HashMap<K, V>();
            values.put(key, sub);
        }
        sub.put(subKey, value);
    }

    public synchronized V lookup(K key, K subKey) {
        Map<K, V> sub = values.get(key);
        return sub == null ? null : sub.get(subKey);
    }
}
