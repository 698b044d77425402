package com.zalsaza.toolbox.video;

/**
 * Where a frame lands in a view for each scale mode.
 */
public class VideoModeUtils {
    public enum VideoMode {
        /** Whole frame visible, letterboxed. */
        AspectFit,
        /** View covered, frame cropped. */
        AspectFill,
        /** Frame stretched to the view. */
        ScacleToFill
    }

    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /** The viewport, centred in the view, that shows the frame in the given mode. */
    public static Viewport calculateViewport(int frameWidth, int frameHeight, int viewWidth, int viewHeight, VideoMode mode) {
        Viewport viewport = new Viewport();
        if (mode == VideoMode.ScacleToFill || frameWidth <= 0 || frameHeight <= 0) {
            viewport.width = viewWidth;
            viewport.height = viewHeight;
            return viewport;
        }
        float scaleX = (float) viewWidth / frameWidth;
        float scaleY = (float) viewHeight / frameHeight;
        float scale = mode == VideoMode.AspectFill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        viewport.width = Math.round(frameWidth * scale);
        viewport.height = Math.round(frameHeight * scale);
        viewport.x = (viewWidth - viewport.width) / 2;
        viewport.y = (viewHeight - viewport.height) / 2;
        return viewport;
    }
}
