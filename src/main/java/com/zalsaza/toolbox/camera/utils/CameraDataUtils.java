/*
 * Shared camera constants and plain data holders: a 1280x720 preview size, aspect ratios stored as
 * width over height, a facing enum tied to the Android camera facing constants, a printable size
 * type and a frame buffer record.
 */
package com.zalsaza.toolbox.camera.utils;

import android.hardware.Camera;

public class CameraDataUtils {

    public static final int PREVIEW_WIDTH = 1280;
    public static final int PREVIEW_HEIGHT = 720;

    /**
     * Each ratio is width divided by height, so 16:9 is about 1.778 and the portrait 9:16 is its
     * inverse, about 0.5625.
     */
    public static final float ASPECT_16_9 = 16f / 9f;
    public static final float ASPECT_9_16 = 9f / 16f;
    public static final float ASPECT_4_3 = 4f / 3f;
    public static final float ASPECT_3_4 = 3f / 4f;

    public static class CameraInfo2 {

        public CameraFacing facing;
        public int orientation;
    }

    public static enum CameraFacing {

        /**
         * Each constant carries the matching Camera.CameraInfo facing value, which getValue
         * returns.
         */
        FacingBack(Camera.CameraInfo.CAMERA_FACING_BACK), FacingFront(Camera.CameraInfo.CAMERA_FACING_FRONT);

        private final int value;

        private CameraFacing(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };


    public static class Size {

        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Prints as width then height, for example "1280x720".
            return width + "x" + height;
        }
    }

    public static class FrameData {

        public byte[] data;
        public int width;
        public int height;
        public int stride;
    }

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int MODE_THREE = 3;
}
