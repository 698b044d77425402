/*
 * Stand-in for the Venus AI SDK (native gesture and segmentation models), which can't be had
 * here. Models "load" when their files exist; detection finds no gesture and segmentation gives
 * an empty (all background) mask, so the callers' paths run.
 */
package com.venus;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class Venus {
    public static class VN_ImageData {
        public int width;
        public int height;
        public byte[] data;
    }

    public static class VN_GestureFrameDataArr {
        public int count;
    }

    private static final AtomicInteger handles = new AtomicInteger(1);

    private static int load(String[] modelPaths) {
        if (modelPaths == null || modelPaths.length == 0) {
            return -1;
        }
        for (String path : modelPaths) {
            if (path == null || !new File(path).canRead()) {
                return -1;
            }
        }
        return handles.getAndIncrement();
    }

    public static int createGesture(String[] modelPaths) {
        return load(modelPaths);
    }

    public static int createGestureCpu(String[] modelPaths) {
        return load(modelPaths);
    }

    public static void destoryGesture(int handle) {
    }

    public static void destoryGestureCpu(int handle) {
    }

    public static int applyGestureCpu(int handle, int angle, int format, int width, int height, int maxCount, byte[] data, VN_GestureFrameDataArr out) {
        out.count = 0;
        return handle > 0 ? 0 : -1;
    }

    public static int createSegmentCpu(String[] modelPaths) {
        return load(modelPaths);
    }

    public static void destroySegmentCpu(int handle) {
    }

    public static VN_ImageData applySegmentCpu(int handle, byte[] data, int width, int height, int format, int rotation, VN_ImageData out) {
        VN_ImageData mask = out != null ? out : new VN_ImageData();
        mask.width = width;
        mask.height = height;
        mask.data = new byte[width * height];
        return mask;
    }
}
