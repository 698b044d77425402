/*
 * Runs a set of overlay windows that walk the user through on-screen steps. These are a
 * full-screen big guide with tip text and a highlight animation, a small draggable badge that
 * reopens it, and a numbered step bar along the top. The constructor builds all three with the
 * style forced to default, and registers a receiver for screen-off and close-system-dialogs
 * broadcasts. show displays the big guide and the step bar, fills tips from guideInfo, highlights
 * selectedStep, starts the highlighter and schedules hide after 30 seconds. hide closes every
 * window and cancels that timer. Tapping the big guide collapses it to the badge, and tapping the
 * badge without dragging expands it again. setGuideInfo takes effect at the next show, while
 * setSelectedStep and setStepCount update the bar at once.
 */
package com.yy.permission.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.permission.sdk.model.GuideTextProvider;
import com.yy.permission.sdk.receiver.AccessibilityHomeKeyReceiver;
import com.yy.permission.sdk.ui.view.FloatingWindow;
import com.yy.permission.sdk.ui.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import ads.impl.base.BasicConfig;
import ads.impl.base.JsonFileOpener;
import common.R;
import ads.impl.base.RomDetector;
import ads.impl.base.ScreenUtils;

/**
 * SuperPermission Controller 悬浮窗动画 的总类
 * 用于权限引导
 *
 */
public class SuperPermissionGuide {
    /**
     * When built through getInstance, this is the app context from BasicConfig, and every window
     * and inflation uses it.
     */
    private Context context;

    /**
     * Sets how many numbered cells createStepBar builds in the constructor, until setStepCount
     * changes it.
     */
    private static final int DEFAULT_STEP_COUNT = 3;

    /**
     * Delay in milliseconds (30,000) after which a shown guide hides itself.
     */
    private static final int HIDE_DELAY_MS = 30 * 1000;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile SuperPermissionGuide instance;

    private RelativeLayout smallLayout;

    private RelativeLayout bigLayout;

    private FloatingWindow smallWindow;

    private FloatingWindow bigWindow;

    private ImageView dismissSmallButton, dismissBigButton;
    /**
     * Set during a move once the finger passes the touch slop, and read by the badge's click
     * listener so that ending a drag does not expand the guide. It is reset on the next
     * ACTION_DOWN.
     */
    private boolean dragged;

    /**
     * Created only for the default style. It exists even when initTipsController finds no item
     * container and skips setup.
     */
    private GuideHighlighter tipsController;

    private GuideTextProvider guideInfo;

    //步骤提示

    private LinearLayout stepLayout;

    /**
     * Non-null only when the style is default, because createStepBar runs only then.
     * refreshStepHighlight relies on stepLayout existing whenever this does.
     */
    private FloatingWindow stepWindow;

    /**
     * 1-based: step 1 highlights the first cell.
     */
    private int selectedStep = 1;

    private int stepCount = DEFAULT_STEP_COUNT;

    /**
     * Style 2 has no constant and appears as a literal in createBigGuide. The initial value 3
     * below matches no branch, but resetStyle overwrites it before any view is built.
     */
    private static final int STYLE_BIG = 1;

    private static final int STYLE_DEFAULT = 0;

    /**
     * Posted on bigLayout by show and removed by hide, so a manual hide also cancels the pending
     * auto-hide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private int style = 3;

    /**
     * initViews must run first, because the receiver and callers expect every window to exist. The
     * receiver is registered on the given context without keeping a reference to it.
     */
    public SuperPermissionGuide(Context context) {
        this.context = context;
        initViews();
        // Hides the guide on Home, Recents and screen-off (these broadcasts reach only registered receivers).
        IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        homeKeyFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(new AccessibilityHomeKeyReceiver(), homeKeyFilter);
    }

    /**
     * Double-checked locking: the unsynchronized check covers the common case, and the locked
     * check stops two threads from each building an instance.
     */
    public static SuperPermissionGuide getInstance() {
        if (instance == null) {
            synchronized (SuperPermissionGuide.class) {
                if (instance == null) {
                    instance = new SuperPermissionGuide(BasicConfig.getInstance().getAppContext());
                }
            }
        }
        return instance;
    }

    public void show() {
        // The big window is shown before its tip views are filled, and the badge is hidden so only
        // one of the two is visible.
        if (bigWindow != null)
            bigWindow.show();

        if (guideInfo != null) {
            bindGuideTips();
        }

        if (stepWindow != null) {
            refreshStepHighlight();
        }

        if (tipsController != null) {
            tipsController.start();
        }
        if (smallWindow != null) {
            smallWindow.hide();
        }

        if (stepWindow != null) {
            stepWindow.show();
        }

        if (hideRunnable != null && bigLayout != null) {
            // removeCallbacks drops every pending post of this runnable. However, a second show
            // without an earlier hide leaves the first post pending, so the guide hides 30 seconds
            // after the first show.
            bigLayout.postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
    }

    public void hide() {
        // Closes all three windows and stops the highlighter. The windows stay built and can be
        // shown again.
        if (bigWindow != null)
            bigWindow.hide();

        if (tipsController != null) {
            tipsController.stop();
        }
        if (smallWindow != null) {
            smallWindow.hide();
        }
        if (stepWindow != null) {
            stepWindow.hide();
        }

        if (hideRunnable != null && bigLayout != null) {
            bigLayout.removeCallbacks(hideRunnable);
        }
    }

    public void showStepWindow() {
        if (stepWindow != null)
            stepWindow.show();
    }

    /**
     * 设置步骤的数目
     *
     * @param count
     */
    public void setStepCount(int count) {
        // Example: a count of 5 on a bar holding 3 cells appends cells "4" and "5". A count of 2
        // removes the third cell.
        stepCount = count;
        if (stepLayout != null) {
            adjustStepCount();
        }
    }

    /**
     * 设置步骤的选择的下标
     *
     * @param step
     */
    public void setSelectedStep(int step) {
        // Without a step bar the call is ignored and the value is not stored. A step outside
        // 1..stepCount clears every highlight.
        if (stepWindow == null)
            return;
        selectedStep = step;
        refreshStepHighlight();
    }

    public void setGuideInfo(GuideTextProvider info) {
        guideInfo = info;
    }

    private void initViews() {
        // The style must be fixed before the create methods run, because each one branches on it.
        resetStyle();

        createSmallGuide();

        createBigGuide();

        if (style == STYLE_DEFAULT) {
            createStepBar();
        }
    }

    /**
     * 固定使用默认样式
     */
    private void resetStyle() {
        try {
            style = STYLE_DEFAULT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param choice 0 显示大的引导，1 显示小的引导
     */
    private void switchLayout(final int choice) {
        // Any value other than 1 selects the big guide. When collapsing, the highlighter is
        // stopped 5 ms later through bigLayout's message queue rather than at once.
        if (choice == 1) {
            if (smallLayout == null) {
                createSmallGuide();
            }
            smallWindow.show();
            bigWindow.hide();
            bigLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tipsController != null) {
                        tipsController.stop();
                    }
                }
            }, 5);
        } else {
            if (bigLayout == null) {
                createBigGuide();
            }
            bigWindow.show();
            smallWindow.hide();
            if (tipsController != null) {
                tipsController.start();
            }
        }
    }

    /**
     * The layout is reused if it exists, but a new FloatingWindow wraps it on every call.
     * FLAG_NOT_FOCUSABLE lets key input go to the app underneath, and FLAG_KEEP_SCREEN_ON keeps
     * the display awake while the badge is up.
     */
    private void createSmallGuide() {
        if (smallLayout == null) {
            smallLayout = new RelativeLayout(context);
        }
        smallWindow = new FloatingWindow(context, smallLayout);
        smallWindow.setWindowType(0);
        smallWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        smallWindow.setSize(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (style == STYLE_BIG) {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // With RIGHT|BOTTOM gravity, y is measured up from the bottom edge. Display height
            // minus 250 therefore places the badge near the top, while the default style sits 250
            // px above the bottom.
            smallWindow.setPosition(Gravity.RIGHT | Gravity.BOTTOM, 0, mWindowManager.getDefaultDisplay().getHeight() - 250);
        } else {
            smallWindow.setPosition(Gravity.RIGHT | Gravity.BOTTOM, 0, 250);
        }

        if (style == STYLE_DEFAULT) {
            LayoutInflater.from(context).inflate(R.layout.accessibility_super_permissin_guide_small_view, smallLayout);
        } else {
            LayoutInflater.from(context).inflate(R.layout.accessibility_super_permissin_guide_small_view_2, smallLayout);
        }

        smallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragged)
                    return;
                switchLayout(0);
            }
        });

        dismissSmallButton = (ImageView) smallLayout.findViewById(R.id.dismiss_small_guide_tips);

        dismissSmallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole guide, not just the badge.
                hide();
            }
        });

        // On restricted ROMs no touch listener is installed, so dragged stays false and every tap
        // expands the guide.
        if (!RomDetector.isRestrictedRom()) {
            smallLayout.setOnTouchListener(new View.OnTouchListener() {
                int lastX = 0;
                int lastY = 0;
                int initialX = 0, initialY = 0;
                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int rawX;
                    int rawY;
                    int dx;
                    int dy;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dragged = false;
                            lastX = initialX = (int) event.getRawX();
                            lastY = initialY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            rawX = (int) event.getRawX();
                            rawY = (int) event.getRawY();

                            dx = rawX - lastX;
                            dy = rawY - lastY;
                            int mx = rawX - initialX;
                            int my = rawY - initialY;

                            // Squared distances avoid a square root. Example: with a slop of 8 the
                            // threshold is 64, so a total move of (5,6) gives 61 and is still a
                            // tap, while (6,6) gives 72 and becomes a drag.
                            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                            if (mx * mx + my * my > touchSlop * touchSlop) {
                                dragged = true;
                            }

                            try {
                                params = smallWindow.getLayoutParams();
                                if (params != null) {
                                    // The offsets count inward from the right and bottom edges, so
                                    // a finger moving 10 px right (dx = 10) lowers x by 10 and the
                                    // badge follows rightward. The checks below keep x within
                                    // 0..displayWidth−viewWidth and y within
                                    // 0..displayHeight−viewHeight.
                                    params.x = params.x - dx;
                                    params.y = params.y - dy;
                                    if (params.x < 0) {
                                        params.x = 0;
                                    }
                                    if (params.y < 0) {
                                        params.y = 0;
                                    }

                                    if (params.x > mWindowManager.getDefaultDisplay().getWidth() - v.getWidth()) {
                                        params.x = mWindowManager.getDefaultDisplay().getWidth() - v.getWidth();
                                    }

                                    if (params.y > mWindowManager.getDefaultDisplay().getHeight() - v.getHeight()) {
                                        params.y = mWindowManager.getDefaultDisplay().getHeight() - v.getHeight();
                                    }

                                    mWindowManager.updateViewLayout(v, params);
                                    // The last position advances only after a successful update,
                                    // so if no layout params are available the next move measures
                                    // from the older point.
                                    lastX = rawX;
                                    lastY = rawY;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        default:
                            break;
                    }
                    // Returning false lets the view's own touch handling run, which is what
                    // delivers the click to the listener above.
                    return false;
                }
            });
        }
    }

    private void createBigGuide() {
        if (bigLayout == null) {
            bigLayout = new RelativeLayout(context);
        }
        bigWindow = new FloatingWindow(context, bigLayout);
        bigWindow.setWindowType(0);
        bigWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A tap anywhere on the big overlay collapses it to the badge.
        bigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLayout(1);
            }
        });

        if (style == STYLE_DEFAULT) {
            // The default style fills the screen and is the only style that builds the
            // highlighter.
            bigWindow.setPosition(Gravity.CENTER, 0, 0);
            bigWindow.setSize(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LayoutInflater.from(context).inflate(R.layout.accessibility_super_permissin_guide_big_view, bigLayout);
            initTipsController();
        } else if (style == STYLE_BIG) {
            int offset = JsonFileOpener.getTopOffset(context);
            // A top offset of 0 from JsonFileOpener is treated as unset and replaced with 20.
            if (offset == 0) {
                offset = 20;
            }
            bigWindow.setPosition(Gravity.TOP, 0, offset);
            bigWindow.setSize(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LayoutInflater.from(context).inflate(R.layout.accessibility_super_permissin_guide_big_view_2, bigLayout);
        } else if (style == 2) {
            int offset = JsonFileOpener.getBottomOffset(context);
            bigWindow.setPosition(Gravity.BOTTOM, 0, offset);
            bigWindow.setSize(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LayoutInflater.from(context).inflate(R.layout.accessibility_super_permissin_guide_big_view_3, bigLayout);
        }


        // Every layout used above must contain this view. Its click collapses to the badge instead
        // of closing everything.
        dismissBigButton = (ImageView) bigLayout.findViewById(R.id.dismiss_oper_tips);

        dismissBigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLayout(1);
            }
        });


    }

    private void createStepBar() {
        // The layout is created once and reused, while the window around it is rebuilt on each
        // call.
        if (stepLayout == null) {
            stepLayout = new LinearLayout(context);
            stepLayout.setOrientation(LinearLayout.HORIZONTAL);
            //设置padding
            stepLayout.setPadding(ScreenUtils.dipToPx(5.0F), 0, ScreenUtils.dipToPx(5.0F), 0);
            //设置居中
            stepLayout.setGravity(Gravity.CENTER_VERTICAL);
            stepLayout.setBackgroundResource(R.drawable.accessibility_super_step_guide_bg);

        }

        stepWindow = new FloatingWindow(context, stepLayout);
        stepWindow.setWindowType(0);

        LinearLayout.LayoutParams params;


        // Like the big guide's top style, an offset of 0 falls back to 20.
        int offset = JsonFileOpener.getTopOffset(context);
        if (offset == 0) {
            offset = 20;
        }
        stepWindow.setPosition(Gravity.TOP, 0, offset);
        stepWindow.setSize(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each step gets a 34 dp square TextView labelled 1..stepCount. adjustStepCount builds
        // cells the same way.
        for (int i = 0; i < stepCount; i++) {
            params = new LinearLayout.LayoutParams(ScreenUtils.dipToPx(34.0F), ScreenUtils.dipToPx(34.0F));
            TextView tv = new TextView(context);
            stepLayout.addView(tv, params);
            tv.setText((i + 1) + "");
            tv.setTextColor(context.getResources().getColor(R.color.step_text_color));
            tv.setTextSize(14f);
            tv.setGravity(Gravity.CENTER);
        }
    }

    private void initTipsController() {
        // The controller is created before the container lookup, so show and switchLayout call
        // start and stop on it even if setup is skipped.
        tipsController = new GuideHighlighter(context);
        List<View> tips = new ArrayList<View>();
        final ViewGroup itemsView = (ViewGroup) bigLayout.findViewById(R.id.guide_tips_items);
        if (itemsView == null) {
            return;
        }
        final View fingerView = bigLayout.findViewById(R.id.finger);
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            tips.add(itemsView.getChildAt(i));
        }
        // Tips come in the items' child order, with the finger last. The finger is also passed
        // separately, along with the toggle view.
        tips.add(fingerView);
        ToggleButton toggleBtn = (ToggleButton) bigLayout.findViewById(R.id.toggle_view);
        tipsController.setup(tips, fingerView, toggleBtn);
    }

    /**
     * 刷新步骤view的样式
     */
    private void refreshStepHighlight() {
        // Child i matches when i + 1 equals selectedStep. Example: selectedStep 2 gives cell index
        // 1 the highlight background and white text, while the others lose their background and
        // use the normal step colour.
        int childCount = stepLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tv = (TextView) stepLayout.getChildAt(i);
            if (i + 1 != selectedStep) {
                tv.setBackgroundResource(0);
                tv.setTextColor(context.getResources().getColor(R.color.step_text_color));
            } else {
                tv.setBackgroundResource(R.drawable.accessibility_super_guide_text_bg);
                tv.setTextColor(context.getResources().getColor(R.color.new_style_white_FFFFFFFF));
            }
        }
    }

    /**
     * 调整步骤显示的数目
     */
    private void adjustStepCount() {
        LinearLayout.LayoutParams params;
        // When the count already matches, removeViews runs with a length of 0 and changes nothing.
        int leavedCount = stepLayout.getChildCount();

        if (leavedCount < stepCount) {
            for (int i = leavedCount; i < stepCount; i++) {
                params = new LinearLayout.LayoutParams(ScreenUtils.dipToPx(34.0F), ScreenUtils.dipToPx(34.0F));
                TextView tv = new TextView(context);
                stepLayout.addView(tv, params);
                tv.setText((i + 1) + "");
                tv.setTextColor(context.getResources().getColor(R.color.step_text_color));
                tv.setTextSize(14f);
                tv.setGravity(Gravity.CENTER);
            }
        } else {
            stepLayout.removeViews(stepCount, stepLayout.getChildCount() - stepCount);
        }
    }

    /**
     * An empty tip list matches neither branch, so both views keep whatever text and visibility
     * they had from the previous show.
     */
    private void bindGuideTips() {
        List<CharSequence> texts = guideInfo.getTips();
        TextView oneStep = (TextView) bigLayout.findViewById(R.id.oper_step_tips_style_one);
        LinearLayout twoStep = (LinearLayout) bigLayout.findViewById(R.id.oper_step_tips_style_two);

        if (texts.size() == 1) {
            oneStep.setText(Html.fromHtml(localizeBrackets(texts.get(0).toString())));
            oneStep.setVisibility(View.VISIBLE);
            //下面的提示就不显示了
            twoStep.setVisibility(View.GONE);
        } else if (texts.size() >= 2) {
            oneStep.setVisibility(View.GONE);
            twoStep.setVisibility(View.VISIBLE);

            //先解决显示的个数问题
            if (twoStep.getChildCount() < texts.size()) {
                for (int i = twoStep.getChildCount(); i < texts.size(); i++) {
                    LayoutInflater.from(context).inflate(R.layout.accessibility_super_guide_tips_item, twoStep);
                }
            } else {
                twoStep.removeViews(texts.size(), twoStep.getChildCount() - texts.size());
            }

            //然后再把值付好
            for (int i = 0; i < twoStep.getChildCount(); i++) {
                RelativeLayout item = (RelativeLayout) twoStep.getChildAt(i);
                TextView stepNumber = (TextView) item.findViewById(R.id.step_one_number);
                stepNumber.setText((i + 1) + "");

                // Number styling depends on style: white on the guide background in the default
                // style, and dark on the white background otherwise.
                if (style == STYLE_DEFAULT) {
                    stepNumber.setBackgroundResource(R.drawable.accessibility_super_guide_text_bg);
                    stepNumber.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    stepNumber.setBackgroundResource(R.drawable.accessibility_super_guide_text_bg_white);
                    stepNumber.setTextColor(Color.parseColor("#333333"));
                }

                TextView stepContent = (TextView) item.findViewById(R.id.oper_step_tips_one);
                //这个颜色还要根据style改

                if (style == STYLE_DEFAULT) {
                    stepContent.setTextColor(Color.parseColor("#5A5A5A"));
                } else {
                    stepContent.setTextColor(Color.parseColor("#FFFFFF"));
                }

                // Brackets are swapped before Html.fromHtml, so the replacement strings may carry
                // HTML that then gets rendered.
                stepContent.setText(Html.fromHtml(localizeBrackets(texts.get(i).toString())));
            }
        }
    }

    /**
     * Replaces the full-width 【 and 】 brackets with resource strings: the blue pair in the default
     * style and the yellow pair otherwise. Every occurrence is replaced, not only the first.
     */
    private String localizeBrackets(String s) {
        String homeBracket = "【";
        String endBracket = "】";
        if (style == STYLE_DEFAULT) {
            String leftMark = context.getResources().getString(R.string.accessibility_super_blue_left);
            String rightMark = context.getResources().getString(R.string.accessibility_super_blue_right);
            return s.replace(homeBracket, leftMark).replace(endBracket, rightMark);
        } else {
            String leftMark = context.getResources().getString(R.string.accessibility_super_yellow_left);
            String rightMark = context.getResources().getString(R.string.accessibility_super_yellow_right);
            return s.replace(homeBracket, leftMark).replace(endBracket, rightMark);
        }
    }
}
