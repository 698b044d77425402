package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.content.Context;

import com.venus.Venus;
import com.zalsaza.common.CommonConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The type Gesture detector.
 */
public class GestureRecognizer {
    private static final String TAG = "ano";
    private static final int MAX_MODELS = 2;
    /**
     * -1 means no native handle has been created.
     */
    private int gestureHandle = -1;
    private String[] modelPaths = null;
    private boolean useGpu = true;

    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Instantiates a new Gesture detector.
     *
     * @param appContext the app context
     */
    @SuppressWarnings("unused")
    public GestureRecognizer(Context appContext) {
        // When no gesture model paths are configured, two default paths under the app files
        // directory are used. Otherwise the configured array is used as-is.
        if(CommonConfig.getInstance().getGestureModelPaths()==null) {
            modelPaths = new String[MAX_MODELS];
            modelPaths[0] = appContext.getApplicationContext().getFilesDir().getPath()
                    + "/Retina_From_Pytorch040_09_11_inp192.dat";

            modelPaths[1] = appContext.getApplicationContext().getFilesDir().getPath()
                    + "/Classify_From_Pytorch040_09_04_inp80.dat";
            // Missing files are only logged. Construction continues and init still passes these
            // paths.
            if (!FileUtils.exists(modelPaths[0]))
                Logger.error(TAG, "Gesture model can not read:" + modelPaths[0]);
            if (!FileUtils.exists(modelPaths[1]))
                Logger.error(TAG, "Gesture model can not read:" + modelPaths[1]);
        }else{
            modelPaths=CommonConfig.getInstance().getGestureModelPaths();
        }
    }

    /**
     * Init.
     *
     * @param gpuEnable the gpu enable
     */
    @SuppressWarnings("unused")
    public void init(boolean gpuEnable) {
        // Repeated calls are ignored until release, including calls with a different gpuEnable.
        if (initialized.get())
            return;
        Logger.info(TAG, "Gesture init:" + gpuEnable);
        if (gpuEnable) {
            PerfTrace.trace("init start");
            this.gestureHandle = Venus.createGesture(modelPaths);
            PerfTrace.trace("init end");
        } else {
            this.gestureHandle = Venus.createGestureCpu(modelPaths);
        }
        // Records which create call was used, so release calls the matching destroy.
        this.useGpu = gpuEnable;
        initialized.set(true);
    }

    /**
     * Release.
     */
    @SuppressWarnings("unused")
    public void release() {
        if (!initialized.get())
            return;
        Logger.info(TAG, "Gesture deInit");
        if (useGpu) {
            PerfTrace.trace("destroy start");
            Venus.destoryGesture(this.gestureHandle);
            PerfTrace.trace("destroy end");
            this.gestureHandle = -1;
        } else {
            Venus.destoryGestureCpu(this.gestureHandle);
        }
        initialized.set(false);
        Logger.info(TAG, "destroy");
    }

    /**
     * Detect vn_gesture frame data arr.
     *
     * @param data   the data
     * @param width  the width
     * @param height the height
     * @param angle  the angle
     * @param format the format
     * @return the vn_gesture frame data arr
     */
    @SuppressWarnings("unused")
    public Venus.VN_GestureFrameDataArr detect(byte[] data, int width, int height, int angle, int format) {
        // Returns an empty result with count 0, never null, when not initialized.
        Venus.VN_GestureFrameDataArr retVal = new Venus.VN_GestureFrameDataArr();
        retVal.count = 0;
        if (!initialized.get())
            return retVal;
        Venus.applyGestureCpu(this.gestureHandle, angle, format, width, height, 3, data, retVal);
        return retVal;
    }
}
