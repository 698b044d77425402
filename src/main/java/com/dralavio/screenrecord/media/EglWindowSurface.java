package com.dralavio.screenrecord.media;

import android.opengl.EGL14;
import android.view.Surface;

import ads.impl.base.Egl14Api;
import ads.impl.base.Egl14Surface;

/** An EGL context with a window surface over an encoder's input Surface. */
public class EglWindowSurface extends Egl14Surface {
    public EglWindowSurface(Surface surface) {
        super(new Egl14Api(EGL14.EGL_NO_CONTEXT));
        createWindow(surface);
    }

    public boolean swapBuffers() {
        return swapBuffers2();
    }

    @Override
    public void release() {
        super.release();
        terminate();
    }
}
