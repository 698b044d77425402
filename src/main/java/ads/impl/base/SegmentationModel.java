package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import android.content.Context;

import com.venus.Venus;

/**
 * The person-segmentation model over Venus: init loads it from the app's model file, segment
 * gives the mask of a YUV frame.
 */
public class SegmentationModel {
    private static final String TAG = "SegmentationModel";
    private final String[] modelPaths;
    private final int format;
    private int segmentId = -1;

    /** format: the frame format segment is given; flags: unused model options. */
    public SegmentationModel(Context appContext, int format, int flags) {
        this.format = format;
        this.modelPaths = new String[]{appContext.getFilesDir().getPath() + "/segment.vnmodel"};
    }

    public void init(boolean useGpu) {
        if (segmentId == -1) {
            segmentId = Venus.createSegmentCpu(modelPaths);
            if (segmentId == -1) {
                Logger.error(TAG, "segment model can not be loaded: " + modelPaths[0]);
            }
        }
    }

    /** The mask, or null while the model is not loaded. */
    public Venus.VN_ImageData segment(byte[] data, int width, int height, int backCamera, int orientation, Venus.VN_ImageData output, float[] faceRect) {
        if (segmentId == -1) {
            return null;
        }
        return Venus.applySegmentCpu(segmentId, data, width, height, format, orientation, output);
    }

    public void release() {
        if (segmentId != -1) {
            Venus.destroySegmentCpu(segmentId);
            segmentId = -1;
        }
    }
}
