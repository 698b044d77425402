/*
 * Holds one frame's tracking data: ElbeDex frame info, per-point arrays and frame size;
 * DecodedVideosFilter uses frameInfo's face shapes only when pointCount is positive.
 */
package ads.impl.base;

import com.elbedex.ElbeDex;

public class FrameState {
    public ElbeDex.FrameData frameInfo;
    public float[][] positions;
    public int pointCount;
    public float[][] texCoords;
    public float[][] colors;
    public int frameWidth;
    public int frameHeight;

    public FrameState() {
        positions = null;
        pointCount = 0;
        texCoords = null;
        colors = null;
        frameWidth = 0;
        frameHeight = 0;
    }

    /**
     * Returns every field to its starting state so one instance can be reused.
     */
    public void reset() {
        frameInfo = null;
        positions = null;
        pointCount = 0;
        texCoords = null;
        colors = null;
        frameWidth = 0;
        frameHeight = 0;
    }
}
