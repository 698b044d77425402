package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of one group (a FilterCenter handle), in z-order.
 */
public class FilterGroup {
    public int group;
    public List<FilterItem> filters = new ArrayList<FilterItem>();

    public FilterGroup(int group) {
        this.group = group;
    }
}
