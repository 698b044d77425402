/*
 * Declares two methods: duplicate returns a value of type K, and isDupable reports a boolean.
 */
package com.zalsaza.gpuimagefilter.utils;

public interface Dupable<K>  {

    public K duplicate();
    public boolean isDupable();

}
