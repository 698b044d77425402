// Stand-in for SVGAPlayer (not served): a parsed animation. The stand-in draws no vector frames: it keeps
// the file's picture (the placeholder assets are plain images) and plays FRAMES frames at FPS frames a second.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

public class SVGAVideoEntity {
    static final int FPS = 20;
    static final int FRAMES = 20;

    final Bitmap image;

    SVGAVideoEntity(Bitmap image) {
        this.image = image;
    }
}
