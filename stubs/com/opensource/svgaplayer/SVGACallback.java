// Stand-in for SVGAPlayer (not served): the player's callback, under the short names the code calls:
// a = paused, b = a loop repeats, c = finished (the last loop ended), onStep = a frame was shown.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void a();

    void b();

    void c();

    void onStep(int frame, double percentage);
}
