/*
 * Holds two public Class references, both null until a caller assigns them.
 */
package com.zalsaza.gpuimagefilter.utils;

public class ClassPair {

    public Class  firstType = null;
    public Class  secondType = null;
}
