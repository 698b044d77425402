/*
 * Pairs a frame timestamp with a list of float series, each a growable list of boxed Float values;
 * the constructor starts the feature list empty.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.List;

public class FrameEntry {
    public static class FloatSeries {
        public List<Float> values = new ArrayList<Float>();
    }

    public FrameEntry(long timestamp) {
        this.timestamp = timestamp;
        this.features = new ArrayList<FloatSeries>();
    }

    //frame timestamp
    public long timestamp;

    //features
    public List<FloatSeries> features;
}
