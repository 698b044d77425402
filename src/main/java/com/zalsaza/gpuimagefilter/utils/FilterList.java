/*
 * Declares an index-based list of FilterInfo entries. It offers replace, insert, remove, search,
 * select, clear and a view of all filters, and re-declares the Dupable contract for its own type
 * K.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

import ads.impl.base.FilterInfo;

public interface FilterList<K> extends Dupable<K>  {

        boolean replaceAt(int index, FilterInfo fp);
        int lastIndexOf(FilterInfo fp);
        int indexOf(FilterInfo fp);
        boolean insertAt(int index, FilterInfo  fp);
        void selectIndex(int index);
        void clear();
        FilterInfo get(int index);
        void removeAt(int i);
        List<FilterInfo> getFilters();

        @Override
        K duplicate();

        @Override
        boolean isDupable();
}
