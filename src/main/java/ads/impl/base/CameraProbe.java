/*
 * Checks camera use by opening the default camera, pointing its preview at an unattached
 * SurfaceView holder with no-op callbacks, and starting the preview. Success returns true. A null
 * camera or any thrown error returns true only when the device does not declare a camera feature.
 * A camera that was opened is stopped, detached and released in finally.
 */
package ads.impl.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class CameraProbe {

    /**
     * No-op callback that gives preview frames a receiver and discards them.
     */
    private static final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {}
    };

    private static final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {}
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {}
    };

    @SuppressWarnings({"ConstantConditions"})
    static boolean canUseCamera(@NonNull Context context) {
        // The view is never added to a window; its holder only gives setPreviewDisplay a target.
        SurfaceView preview = new SurfaceView(context);
        SurfaceHolder previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera != null) {
                // Reapplying the current parameters goes through the camera service, and any
                // failure here lands in the catch below.
                camera.setParameters(camera.getParameters());
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
                return true;
            }else {
                PackageManager pm = context.getPackageManager();
                // Camera.open returns null when there is no back-facing camera; the result is true
                // then only if the camera feature is absent.
                return !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            }
        } catch (Throwable e) {
            PackageManager pm = context.getPackageManager();
            return !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } finally {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }
        }
    }

}
