package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Results of FilterStore queries.
 */
public class FilterQuery {
    public static class QueryResult<K, V> {
        public V item = null;
        public boolean success = false;
        /** The store's stamp of the change, or of its latest change for read-only queries. */
        public long timestamp = 0;
        /** Ids removed by the query; null when nothing was removed. */
        public ArrayList<Integer> removed = null;
        public CopyOnWriteArrayList<V> list = null;
        public ArrayList<V> items = null;
    }
}
