package com.zalsaza.gpuimagefilter.utils;

import java.util.Map;
import java.util.TreeMap;

import ads.impl.base.FilterInfo;

/**
 * One filter of a group: its type, id, z-order and config, and its parameter sets keyed by stamp.
 * groupId names an exclusive set of filters of which only one applies at a time; "-1" is none.
 */
public class FilterItem {
    public int type;
    public int id = -1;
    public int order = 0;
    public int group = 0;
    public String config;
    public String groupId = "-1";
    public TreeMap<Integer, FilterInfo> parameters = new TreeMap<Integer, FilterInfo>();

    public FilterItem(int type, String config) {
        this.type = type;
        this.config = config;
    }

    public void addParams(FilterInfo info) {
        parameters.put(info.stamp, info);
    }

    /**
     * A copy whose parameter sets are copies too, so the receiver can keep it while the stored
     * item changes.
     */
    public FilterItem copy() {
        FilterItem item = new FilterItem(type, config);
        item.id = id;
        item.order = order;
        item.group = group;
        item.groupId = groupId;
        for (Map.Entry<Integer, FilterInfo> entry : parameters.entrySet()) {
            item.parameters.put(entry.getKey(), entry.getValue().copy());
        }
        return item;
    }
}
