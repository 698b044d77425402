package com.yy.permission.sdk.permissionguide;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a guide's view and follows its life in the activity or window that shows it.
 */
public interface GuideCallback {

    View createView();

    void onShown();

    void onAction(int action);

    /**
     * FloatingGuideManager.MODE_ACTIVITY for a view added to an activity's content, any other
     * mode for an overlay window.
     */
    ViewGroup.LayoutParams createLayoutParams(int mode);

    void destroy();
}
