/*
 * Picks preview frame-rate ranges from Camera.Parameters, with values in the camera API's scaled
 * units (30 fps is 30000). getMaxFpsRange returns the supported range with the highest maximum.
 * setClosestFps sets an exact fixed-rate range on the parameters, or otherwise reports a fallback
 * rate taken from the current range.
 */
package com.zalsaza.toolbox.camera.utils;

import android.hardware.Camera;
import android.util.Log;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

public class CameraFramerateUtils {
    public static final String TAG="CameraFramerateUtils";

    /**
     * 获取当前支持的系统帧率范围
     */
    public static int[] getMaxFpsRange(Camera.Parameters parameters) {
        // Stays null if no ranges are supported, so the caller receives null.
        int[] maxFps = null;
        for (int[] entry: parameters.getSupportedPreviewFpsRange()) {
            // Ties on the maximum go to the lower minimum: for {15000,30000}, {30000,30000},
            // {7000,30000}, the result is {7000,30000}.
            if (maxFps == null ||
                    (entry[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > maxFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] ||
                            (entry[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] == maxFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] &&
                                    entry[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] < maxFps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]))) {
                maxFps = entry;
            }
        }
        return maxFps;
    }

    /**
     * 设置最接近的合适的帧率
     */
    public static int setClosestFps(Camera.Parameters parameters, int desiredFps) {
        // -1 marks that no fixed match has been found yet.
        int StatusCode = -1;
        for (int[] entry: parameters.getSupportedPreviewFpsRange()) {
            Logger.log(TAG, "getSupportedPreviewFpsRange entry: "+entry[0]+" - "+entry[1]);
            int myEntryMinFps = entry[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int myEntryMaxFps = entry[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            // Only a fixed range matches; {15000,30000} does not match a desired 30000.
            if (myEntryMinFps == myEntryMaxFps && myEntryMaxFps == desiredFps) {
                parameters.setPreviewFpsRange(myEntryMinFps, myEntryMaxFps);
                StatusCode = myEntryMinFps;
             /*
              * A supported FPS range whose minimum and maximum both equal the target framerate
              * is used as a fixed framerate.
              */
                break;
            }
        }
        // The fallback reads the range already set and leaves it unchanged; a variable range such
        // as {15000,30000} yields 15000.
        if(StatusCode < 0) {
            int maxFps[] = new int[2];
            parameters.getPreviewFpsRange(maxFps);
            int fps = maxFps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            if(fps != maxFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
                fps = maxFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 2;
            Log.d(TAG, "Couldn't find match for " + desiredFps + ", using " + fps);
            StatusCode = fps;
        }
        return StatusCode;
    }

}
