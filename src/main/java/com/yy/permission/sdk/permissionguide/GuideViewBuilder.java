/*
 * Implements GuideCallback by building the permission guide view and the layout params used to
 * host it. createView inflates the layout into a new RelativeLayout and hands the tip items,
 * finger view and toggle to GuideHighlighter. It then starts a looping Lottie tutorial when
 * GuideLauncher yields tips for the configured guide type. destroy releases the highlighter, and
 * onShown and onAction do nothing.
 */
package com.yy.permission.sdk.permissionguide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.yy.permission.sdk.ui.GuideHighlighter;
import com.yy.permission.sdk.ui.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import ads.impl.base.GuideConfig;
import ads.impl.base.GuideLauncher;
import ads.impl.base.R;

public class GuideViewBuilder implements GuideCallback {

    private View rootView;
    private GuideHighlighter tipsHelper;
    private Context context;
    private GuideConfig guideConfig;

    public GuideViewBuilder(Context context,GuideConfig config){
        this.context = context;
        this.guideConfig = config;
    }
    /**
     * If the tips container is missing, the highlighter is created but never set up, and destroy
     * still releases it.
     */
    private void bindTipItems() {
        tipsHelper = new GuideHighlighter(context);
        List<View> items = new ArrayList<View>();

        final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.guide_tips_items);
        if (container == null) {
            return;
        }

        View handler = rootView.findViewById(R.id.finger);

        for (int i = 0; i < container.getChildCount(); ++i) {
            items.add(container.getChildAt(i));
        }

        // Highlight order is the container's children in layout order, followed by the finger
        // view, which is also passed as the handler.
        items.add(handler);

        ToggleButton toggle = (ToggleButton) rootView.findViewById(R.id.toggle_view);

        tipsHelper.setup(items, handler,toggle);
    }

    private void setupAnimation() {
        GuideLauncher launcher = new GuideLauncher();
        int guideType = launcher.resolveGuideType(guideConfig);
        // Without tips for the resolved type, the animation view is left idle.
        if(launcher.getGuideTips(context,guideType,guideConfig)==null){
            return;
        }

        LottieAnimationView animationView = (LottieAnimationView) rootView.findViewById(R.id.scroll_item_ani);
        // Image frames come from the "tutorial_images/" assets folder and the animation from the
        // tutorial.json asset; it repeats with no end.
        animationView.setImageAssetsFolder("tutorial_images/");
        animationView.setAnimation("tutorial.json");
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.playAnimation();

    }


    /**
     * Replaces every full-width bracket with its string resource; for example, "【Open】" becomes
     * the left resource, then "Open", then the right resource.
     */
    private String localizeText(final String text) {
        final String left = "【";
        final String right = "】";
        String result = text.replace(left, context.getResources().getString(R.string.accessibility_super_blue_left));
        result = result.replace(right, context.getResources().getString(R.string.accessibility_super_blue_right));
        return result;
    }

    @Override
    public View createView() {
        inflateLayout();
        bindTipItems();
        // Order matters: the items and the animation are looked up in rootView, which
        // inflateLayout must create first.
        setupAnimation();
        return rootView;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onAction(int action) {

    }

    /**
     * MODE_ACTIVITY gives centered wrap-content frame params. Any other value gives window params,
     * using TYPE_APPLICATION_OVERLAY from API 26 (O) on, TYPE_PHONE from API 24 (N) and TYPE_TOAST
     * below it.
     */
    @Override
    public ViewGroup.LayoutParams createLayoutParams(int floatType) {
        ViewGroup.LayoutParams params;
        if(floatType == FloatingGuideManager.MODE_ACTIVITY){
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            ((FrameLayout.LayoutParams)params).gravity = Gravity.CENTER;
        }else {
            // The no-argument constructor sizes the window to match its parent on both axes.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_TOAST;
            params = lp;
        }
        return params;
    }

    private void inflateLayout() {
        rootView = new RelativeLayout(context);
        // Passing the root attaches the inflated layout under the new RelativeLayout, so rootView
        // is that wrapper.
        LayoutInflater.from(context).inflate(R.layout.new_permission_guide_view, (ViewGroup)rootView);
    }

    @Override
    public void destroy() {
        // tipsHelper stays null when createView was never called.
        if(tipsHelper!=null){
            tipsHelper.release();
        }
    }
}
