/*
 * Declares three frame-mode constants and a callback receiving an int mode.
 */
package ads.impl.base;

public interface FrameModeListener {
    int MODE_NONE = 0;
    int MODE_FRONT = 1;
    int MODE_BACK = 2;

    void onModeChanged(int frameMode);
}
