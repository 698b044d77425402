package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.content.Context;

import com.venus.Venus;
import com.zalsaza.common.CommonConfig;
import com.zalsaza.toolbox.camera.utils.CameraDataUtils.CameraInfo2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The type Hair Segment Handler.
 */
public class HairSegmenter {
    private static final String TAG = "VenusHairSegmentWrapper";
    private String[] modelPaths = null;
    private int segmentId = -1;
    /**
     * Keeps the requested mode so release logs the same setting as init.
     */
    private boolean detectWithGpu = false;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private boolean modelReady = false;
    private Venus.VN_ImageData result = null;

    /**
     * Instantiates a new Hair Segment Handler.
     *
     * @param appContext the app context
     */
    public HairSegmenter(Context appContext) {
        // A non-null array of configured hair model paths is used as-is. Otherwise a single
        // default path under the app files directory is used.
        this.modelPaths = CommonConfig.getInstance().getHairModelPaths();
        if(modelPaths == null) {
            Logger.debug(TAG, "Paths of venus hair segment model is null.");
            modelPaths = new String[1];
            modelPaths[0] = appContext.getApplicationContext().getFilesDir().getPath()
                    + "/run39hair_seg_2019_08_02_17_29_22_BaseHW_384_256.vnmodel";
            Logger.debug(TAG, "Use default Path: "+modelPaths[0]);
        }
        // Only the first path is checked, and only once, here. modelReady is not re-evaluated
        // later.
        if (!FileUtils.exists(modelPaths[0])) {
            Logger.error(TAG, "Hair segment model can not read:" + modelPaths[0]);
        } else {
            // The model file is readable.
            modelReady = true;
        }
    }

    /**
     * Init.
     *
     * @param detectWithGpu use gpu to detect
     */
    public void init(boolean detectWithGpu) {
        // There are three silent or logged early returns: already initialized, model not readable,
        // or the model failing to load (segmentId -1). Only the last one is logged as a failure.
        if (initialized.get())
            return;
        if (!modelReady) {
            return;
        }
        if (detectWithGpu) {
            // A GPU request is only logged. The flag stored below still holds the requested value.
            Logger.debug(TAG, "The GPU hair segment is currently not supported.");
        }
        // The model must load, giving a segmentId other than -1, before init can complete.
        this.segmentId = Venus.createSegmentCpu(modelPaths);
        if (this.segmentId == -1) {
            Logger.error(TAG, "Hair segment initialize failed!");
            return;
        }
        this.detectWithGpu = detectWithGpu;
        initialized.set(true);
        Logger.info(TAG, "init hair segmentId=" + segmentId + ",detectWithGPU=" + detectWithGpu);
    }

    /**
     * Sgmentation.
     *
     * @param data   the data
     * @param width  the width
     * @param height the height
     * @param format  type of the frame data
     * @return the VN_ImageData data.(RGBA)
     */
    public Venus.VN_ImageData segment(byte[] data, int width, int height, int format,CameraInfo2 cameraInfo) {
        // Returns the result field in both branches. It stays null until assigned, so callers must
        // handle null.
        if (!initialized.get())
            return result;
        return result;
    }

    /**
     * void Release.
     */
    public void release() {
        // Does nothing unless init completed. segmentId is reset to -1 afterwards.
        if (!initialized.compareAndSet(true, false))
            return;
        if (detectWithGpu) {
            Logger.debug(TAG,"The GPU hair segment is currently not supported.");
        }
        Venus.destroySegmentCpu(segmentId);
        segmentId = -1;
        Logger.info(TAG, "deInit hair segmentId=" + segmentId + ",detectWithGPU=" + detectWithGpu);
    }

}
