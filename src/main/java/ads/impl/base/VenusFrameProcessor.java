package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.content.Context;

import com.sensetime.stmobile.utils.Accelerometer;
import com.venus.Venus;
import com.zalsaza.toolbox.camera.utils.CameraDataUtils.CameraInfo2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The type VenusFrame processor.
 */
public class VenusFrameProcessor {
    private static final String TAG = "ann";
    private Context appContext = null;
    private SegmentationModel segmenter = null;
    private Venus.VN_ImageData lastResult = null;
    private int frameCounter = 0;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private HairSegmenter hairSegmenter = null;
    private Venus.VN_ImageData lastHairResult = null;
    private int hairFrameCounter = 0;
    /**
     * Both flags are static, so every processor instance shares them. A release on one instance
     * clears them for all.
     */
    private static AtomicBoolean gestureEnabled = new AtomicBoolean(false);
    private static AtomicBoolean hairEnabled = new AtomicBoolean(false);
    /**
     * Instantiates a new VenusFrame processor.
     *
     * @param appContext the app context
     */
    public VenusFrameProcessor(Context appContext) {
        // Keeps the application context rather than the caller's, so a short-lived Activity is not
        // retained.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Gets result.
     *
     * @return the result
     */
    public Venus.VN_ImageData getResult() {
        return this.lastResult;
    }

    /**
     * Gets VN_ImageData of hair detect
     *
     * @return the hair result
     */
    public Venus.VN_ImageData getHairResult() {
        return this.lastHairResult;
    }
    /**
     * On preview frame.
     *
     * @param data    the data
     * @param width   the width
     * @param height  the height
     * @param cameraInfo the cameraInfo
     */
    @SuppressWarnings("unused")
    public void onPreviewFrame(byte[] data, int width, int height, CameraInfo2 cameraInfo) {
    }

    /**
     * Process frame.
     *
     * @param data    the data
     * @param width   the width
     * @param height  the height
     * @param cameraInfo the cameraInfo
     */
    public void processFrame(byte[] data, int width, int height, CameraInfo2 cameraInfo) {
        // Must run first: it creates and initializes the segmenter and sets gestureEnabled, so the
        // check below passes from the first frame on.
        updateSize(width, height);
        if (gestureEnabled.get()) {
            int frameMode = cameraInfo.facing.getValue();
            // Passes 1 to the segmenter only when the frame mode is 0, and 0 otherwise.
            int backCamera = frameMode == 0 ? 1 : 0;
            // Wraps at 300 so the counter stays bounded. Values 0, 5, ..., 295 mark 60 of every
            // 300 frames.
            this.frameCounter = ((this.frameCounter + 1) % 300);
            boolean needPerfLog = (this.frameCounter % 5 == 0);
            if (needPerfLog) {
                System.currentTimeMillis();
            }
            // Height is passed before width here, while the hair path passes width first.
            this.lastResult = segmenter.segment(data, height, width, backCamera, cameraInfo.orientation, null, null);
        }
    }

    /**
     * Process frame.
     *
     * @param data    the data
     * @param width   the width
     * @param height  the height
     * @param cameraInfo the cameraInfo
     */
    public void processHairFrame(byte[] data, int width, int height, CameraInfo2 cameraInfo) {
        // Called on every frame, but it only builds a new segmenter while hairEnabled is false or
        // this instance has none.
        initHairSegmenter();
        if(hairEnabled.get()) {
            this.hairFrameCounter = ((this.hairFrameCounter + 1) % 300);
            boolean needPerfLog = (this.hairFrameCounter % 5 == 0);
            long venusDetectStartTime = 0;
            if (needPerfLog) {
                venusDetectStartTime = System.currentTimeMillis();
            }
            this.lastHairResult = hairSegmenter.segment(data, width, height, 7, cameraInfo);
            if (needPerfLog) {
                // Timing is logged only on every 5th hair frame to limit log volume.
                Logger.info(TAG, "Venus hair segment detect YUV in Preview cost:"
                        + (System.currentTimeMillis() - venusDetectStartTime));
            }
        }
    }

    private void onSizeChanged(int width, int height) {
    }

    /**
     * Rebuilds the segmenter on the first frame, after release(), or on any size change. The same
     * SegmentationModel object is reused once created.
     */
    private void updateSize(int width, int height) {
        boolean sizeChanged = true;
        if ((this.previewWidth == width) && (this.previewHeight == height)) {
            sizeChanged = false;
        }
        // A first frame of 0x0 matches the initial stored size, but it still initializes because
        // gestureEnabled is false.
        if (!gestureEnabled.get() || sizeChanged) {
            if (segmenter == null) {
                segmenter = new SegmentationModel(appContext, 0, 0);
            }
            segmenter.release();
            segmenter.init(false);
            gestureEnabled.set(true);
        }
        // The size is stored after the check, so the next frame compares against this one.
        this.previewWidth = width;
        this.previewHeight = height;
    }

    private void initHairSegmenter() {
        // hairEnabled is set even if HairSegmenter.init returns without initializing, so no retry
        // happens until releaseHair or release.
        if (!hairEnabled.get() || hairSegmenter == null) {
            if (hairSegmenter != null) {
                hairSegmenter.release();
            }
            hairSegmenter = new HairSegmenter(appContext);
            hairSegmenter.init(false);
            hairEnabled.set(true);
        }
    }

    /**
     * Returns the rotation code for the phone orientation and camera facing, or -1.
     */
    @SuppressWarnings("unused")
    private int rotationCode(CameraInfo2 cameraInfo) {
        // Returns -1 in three cases: the frame mode is neither 1 nor 0, or mode 0 has k other than
        // 90 or 270, or the direction matches none of Deg0, Deg90 or Deg180. Mode 1 ignores k.
        int orientation = Accelerometer.getDirection();
        if (cameraInfo.facing.getValue() == 1) {
            if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg90.getValue()) {
                return 10;
            }
            if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg180.getValue()) {
                return 8;
            }
            if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg0.getValue()) {
                return 12;
            }
        } else if (cameraInfo.facing.getValue() == 0) {
            if (cameraInfo.orientation == 90) {
                if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg90.getValue()) {
                    return 2;
                }
                if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg180.getValue()) {
                    return 4;
                }
                if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg0.getValue()) {
                    return 0;
                }
            } else if (cameraInfo.orientation == 270) {
                if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg90.getValue()) {
                    return 1;
                }
                if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg180.getValue()) {
                    return 32;
                }
                if (orientation == Accelerometer.CLOCKWISE_ANGLE.Deg0.getValue()) {
                    return 64;
                }
            }
        }
        return -1;
    }
    /**
     * release hair segmenter.
     */
    public void releaseHair() {
        // Clears only hair state and leaves the gesture segmenter untouched. It does nothing once
        // already released.
        if (hairEnabled.get() || hairSegmenter != null) {
            if (hairSegmenter != null) {
                hairSegmenter.release();
                hairSegmenter = null;
            }
            lastHairResult = null;
            hairEnabled.set(false);
        }
    }

    /**
     * Release.
     */
    public void release() {
        // Each part is gated by its own flag or segmenter, so a second call does nothing. lastResult
        // is kept, so getResult still returns the last gesture result.
        if (gestureEnabled.get() || segmenter != null) {
            if (segmenter != null) {
                segmenter.release();
                segmenter = null;
            }
            gestureEnabled.set(false);
        }
        if(hairEnabled.get() || hairSegmenter != null){
            if(hairSegmenter != null){
                hairSegmenter.release();
                hairSegmenter = null;
            }
            lastHairResult = null;
            hairEnabled.set(false);
        }
    }

}
