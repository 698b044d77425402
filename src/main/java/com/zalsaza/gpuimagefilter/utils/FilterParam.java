package com.zalsaza.gpuimagefilter.utils;

/**
 * An effect event handed to the filters of a group with FilterCenter.applyEffect; listeners get
 * it through onFilterWithParam.
 */
public class FilterParam {
}
