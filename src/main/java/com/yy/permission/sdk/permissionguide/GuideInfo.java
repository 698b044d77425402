/*
 * Pairs a guide type with its callback; getView has the callback build a new view on every call
 * and caches it, and returns null while no callback is set.
 */
package com.yy.permission.sdk.permissionguide;

import android.view.View;

public class GuideInfo {

    public static final int TYPE_CONTENT = 0;
    public static final int NO_TYPE = -1;

    private View view;
    private GuideCallback callback;
    private int type;

    public GuideInfo(int type,GuideCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    public View getView(){
        if(callback!=null) {
            view = callback.createView();
        }
        return view;
    }

    public GuideCallback getCallback(){
        return callback;
    }

    public int getType(){
        return type;
    }

}
