/*
 * Hosts a guide view registered in GuideRegistry inside a transparent activity, centering it in
 * the layout's content frame. readIntent takes the guide type and switch flag from the launching
 * intent, fetches the matching GuideInfo and hands this activity to FloatingGuideManager so that
 * its dismiss can finish it. The guide's callback is told when the activity is shown, receives
 * view ids from onClick, and is destroyed with the activity.
 */
package com.yy.permission.sdk.permissionguide;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.impl.base.R;

public class FloatingActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_FLOAT_TYPE = "float_type";
    public static final String EXTRA_NEED_SWITCH = "need_switch";

    /**
     * Callback and view come from the registered GuideInfo and stay null when no entry exists for
     * the type.
     */
    private GuideCallback guideCallback;
    private View guideView;
    private int floatType;
    private boolean needSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_super_transparent_view);

        readIntent();
        if(!needSwitch){
            attachGuideView();
        }else{
            bringToFrontAndAttach();
        }

        // With the switch flag set, the view is attached only after a delay, so onShown fires
        // before the view is on screen.
        if(guideCallback!=null){
            guideCallback.onShown();
        }
    }

    private void bringToFrontAndAttach() {
        // The Handler is created on the main thread in onCreate, so the runnable runs there after
        // 900 ms. moveTaskToFront brings this activity's task forward before attaching. Any
        // exception, including a denied task reorder, is printed, and the view is then not
        // attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), 0);
                    attachGuideView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 900);

    }

    private void attachGuideView() {
        FrameLayout content = (FrameLayout)findViewById(R.id.content_view);
        // Only TYPE_CONTENT guides are added; other types leave the transparent layout empty.
        if(floatType == GuideInfo.TYPE_CONTENT) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            content.addView(guideView,lp);
        }
    }

    private void readIntent(){
        Intent intent = getIntent();
        // Missing extras give -1 (GuideInfo.NO_TYPE) and false, so a plain launch attaches at
        // once.
        floatType = intent.getIntExtra(EXTRA_FLOAT_TYPE,-1);
        needSwitch = intent.getBooleanExtra(EXTRA_NEED_SWITCH,false);
        GuideInfo entry = GuideRegistry.getInstance().getGuide(floatType);
        if(entry == null){
            finish();
            return;
        }
        guideCallback = entry.getCallback();
        // getView asks the callback to build a new view on each call.
        guideView = entry.getView();
        FloatingGuideManager.getInstance(getApplicationContext()).activity = this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by the guide's own views close a content guide.
        if(floatType == GuideInfo.TYPE_CONTENT){
            finish();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(guideCallback!=null){
            guideCallback.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if(guideCallback!=null){
            guideCallback.onAction(v.getId());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make every finish close without a transition, including one called from
        // FloatingGuideManager.dismiss.
        overridePendingTransition(0,0);
    }

}
