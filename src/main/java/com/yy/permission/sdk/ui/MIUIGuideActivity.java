/*
 * Transparent activity that shows one of several ROM-specific permission hints, chosen by the
 * guide_type extra. applyGuideType maps the type to a presentation: showWindowFrame for a
 * top-anchored frame hint, showPopupDialog for a popup, or showPermissionList for a numbered step
 * list. All of them are built from one inflated layout whose sections are made visible per type.
 * Step texts are formatted with the detail text from OneKeyPermissionController. Any touch
 * reaching the activity, or a click on the guide button, finishes it.
 */
package com.yy.permission.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import ads.impl.base.JsonFileOpener;
import ads.impl.base.R;
import ads.impl.base.RomDetector;
import ads.impl.base.ScreenUtils;

public class MIUIGuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Values for this extra are the TYPE_ constants below; start is the only method here that sets
	 * it.
	 */
	private static final String EXTRA_GUIDE_TYPE = "guide_type";
	
	public static final int TYPE_MIUI_FRAME = 0;
	
	public static final int TYPE_MIUI_POPUP = 1;
	
	public static final int TYPE_MIUI_PERMISSION_FRAME = 2;
	
	public static final int TYPE_MIUI_SETTINGS_LIST = 3;
	
	public static final int TYPE_MIUI_LOCKER = 4;
	
	public static final int TYPE_MIUI_AURORUN = 5;
	
	public static final int TYPE_HUAWEI = 6;
	
	public static final int TYPE_EMUI3 = 7;
	
	public static final int TYPE_MIUI_LOCKER_CENTER = 8;
	
	public static final int TYPE_QIKU = 9;

	public static final int TYPE_EMUI_NOTIFICATIONS = 10;
	
	public static final int TYPE_MEIZU = 11;

	public static final int TYPE_EMUI_POPUP = 12;


	
	
	/**
	 * newTask must be true when the context is not an activity; a failed launch is printed and
	 * otherwise ignored.
	 */
	public static void start(Context context, int guideType, boolean newTask) {
		Intent intent = new Intent(context, MIUIGuideActivity.class);
		intent.putExtra(EXTRA_GUIDE_TYPE, guideType);
			try {
				if(newTask) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyGuideType();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches outside views that consume them; the popup and list panels consume
		// their own.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private void applyGuideType() {
        // The default applies only when the launching intent carries no type: MIUI ROMs get the
        // popup, and other ROMs get the frame.
        int defaultType = RomDetector.isMiuiRom()?TYPE_MIUI_POPUP:TYPE_MIUI_FRAME;
        int guideType = getIntent().getIntExtra(EXTRA_GUIDE_TYPE, defaultType);
		switch (guideType) {
		case TYPE_MIUI_FRAME:{
			showWindowFrame();
			TextView miuiFrameGuide = (TextView) findViewById(R.id.miui_guide_frame);
			miuiFrameGuide.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) miuiFrameGuide.getLayoutParams();
			// The frame is 100 dp tall, and adding the status bar height to the dimension margin
			// places it below the status bar.
			layoutParams.height = ScreenUtils.dipToPx(100.0f);
			layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_top_miui)+ JsonFileOpener.getStatusBarHeight(this);
		}
			break;
		case TYPE_MIUI_POPUP:{
			showPopupDialog();
		}
			break;
		case TYPE_MIUI_PERMISSION_FRAME:{
			showWindowFrame();
			TextView miuiFrameGuide = (TextView) findViewById(R.id.miui_guide_frame);
			miuiFrameGuide.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) miuiFrameGuide.getLayoutParams();
			// The permission frame is taller at 170 dp, and its margin leaves out the status bar
			// height.
			layoutParams.height = ScreenUtils.dipToPx(170.0f);
			layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_top_miui_permission);
		}
			break;
		case TYPE_MIUI_SETTINGS_LIST:{
			ViewGroup container = showPermissionList();
			// Numbers follow the child index, so a hidden child still uses its number; for
			// example, visible children at indexes 0 and 2 read "1." and "3.".
			for(int i = 0; i < container.getChildCount(); ++i) {
				View child = container.getChildAt(i);
				if(child instanceof TextView && child.getVisibility() == View.VISIBLE) {
					TextView text = (TextView) child;
					String originTip = text.getText().toString();
					// The third step is replaced by the locker text, which carries the detail
					// text.
					if(i == 2) {
						originTip = getString(R.string.miui_open_cmlocker, OneKeyPermissionController.getInstance(this).getDetailText());
					}
					text.setText(numberedText(i + 1, originTip));
				}
			}
		}
			break;
		case TYPE_MIUI_LOCKER:{
			ViewGroup container = showPermissionList();
			// Locker types hide the first two steps and show only the third, centered, with the
			// divider line.
			container.getChildAt(0).setVisibility(View.GONE);
			container.getChildAt(1).setVisibility(View.GONE);
			TextView unLockTip = (TextView)container.getChildAt(2);
			unLockTip.setText(getString(R.string.miui_open_cmlocker, OneKeyPermissionController.getInstance(this).getDetailText()));
			unLockTip.setGravity(Gravity.CENTER);
			View deviding_line = findViewById(R.id.miui_guide_content_deviding_line);
			deviding_line.setVisibility(View.VISIBLE);
		}
			break;
		case TYPE_MIUI_AURORUN:{
			ViewGroup container = showPermissionList();
			TextView trustUi = (TextView) container.getChildAt(0);
			// Here the digits are prefixed directly, without the period or the span that
			// numberedText would add.
			trustUi.setText("1" + getString(R.string.miui_enter_permissions));
			TextView openTip = (TextView) container.getChildAt(1);
			openTip.setText("2" + getString(R.string.miui_enable_trust_aurorun));
			TextView unLockTip = (TextView) container.getChildAt(2);
			unLockTip.setText(getString(R.string.miui_open_cmlocker, OneKeyPermissionController.getInstance(this).getDetailText()));
			// The third step's text is set, but the step stays hidden, which leaves two steps.
			container.getChildAt(2).setVisibility(View.GONE);
			View deviding_line = findViewById(R.id.miui_guide_content_deviding_line);
			deviding_line.setVisibility(View.VISIBLE);
		}
			break;
		case TYPE_HUAWEI:{
			// The Huawei type overwrites all three steps with its own strings; the third includes
			// the detail text.
			ViewGroup container = showPermissionList();
			TextView trustUi = (TextView) container.getChildAt(0);
			trustUi.setText(getString(R.string.setting_huawei_pecial_guide_tip_one));
			TextView openTip = (TextView) container.getChildAt(1);
			openTip.setText(getString(R.string.setting_huawei_pecial_guide_tip_two));
			TextView unLockTip = (TextView) container.getChildAt(2);
			unLockTip.setText(getString(R.string.setting_huawei_pecial_guide_tip_third, OneKeyPermissionController.getInstance(this).getDetailText()));
			View deviding_line = findViewById(R.id.miui_guide_content_deviding_line);
			deviding_line.setVisibility(View.VISIBLE);
		}
			break;
		case TYPE_EMUI3:{
			ViewGroup container = showPermissionList();
			// EMUI3 keeps only the second step visible.
			container.getChildAt(0).setVisibility(View.GONE);
			TextView openTip = (TextView) container.getChildAt(1);
			openTip.setText(getString(R.string.setting_huawei_emui3_pecial_guide_tip_second, OneKeyPermissionController.getInstance(this).getDetailText()));
			container.getChildAt(2).setVisibility(View.GONE);
			View deviding_line = findViewById(R.id.miui_guide_content_deviding_line);
			deviding_line.setVisibility(View.VISIBLE);
		}
			break;
		case TYPE_MIUI_LOCKER_CENTER:
		{
			ViewGroup container = showPermissionList();
			container.getChildAt(0).setVisibility(View.GONE);
			container.getChildAt(1).setVisibility(View.GONE);
			TextView unLockTip = (TextView)container.getChildAt(2);
			unLockTip.setText(getString(R.string.miui_open_cmlocker, OneKeyPermissionController.getInstance(this).getDetailText()));
			unLockTip.setGravity(Gravity.CENTER);
			View deviding_line = findViewById(R.id.miui_guide_content_deviding_line);
			deviding_line.setVisibility(View.VISIBLE);
		}
			break;
		case TYPE_QIKU:
		{
			showWindowFrame();
			TextView miuiFrameGuide = (TextView) findViewById(R.id.miui_guide_frame);
			miuiFrameGuide.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) miuiFrameGuide.getLayoutParams();
			layoutParams.height = ScreenUtils.dipToPx(120.0f);
			// The QiKu frame is 120 dp tall and sits below the status bar.
			layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_top_qiku)+JsonFileOpener.getStatusBarHeight(this);
		}
		break;
		case TYPE_MEIZU:
		{
			showWindowFrame();
			TextView miuiFrameGuide = (TextView) findViewById(R.id.miui_guide_frame);
			miuiFrameGuide.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) miuiFrameGuide.getLayoutParams();
			layoutParams.height = ScreenUtils.dipToPx(100.0f);
			// Meizu uses the 100 dp frame with its own top margin.
			layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_top_meizu)+JsonFileOpener.getStatusBarHeight(this);
		}
			break;
		// Both EMUI types share the popup and replace its tip text with the notifications text.
		case TYPE_EMUI_NOTIFICATIONS:
		case TYPE_EMUI_POPUP:
		{
			showPopupDialog();
			TextView tip = (TextView) findViewById(R.id.dialog_tip_content);
			tip.setText(getString(R.string.emui_display_notifications, OneKeyPermissionController.getInstance(this).getDetailText()));
		}
			break;
		default:
			break;
		}
		// The button lives in the inflated guide layout, so this must follow the switch that sets
		// the content view.
		findViewById(R.id.miui_guide_button).setOnClickListener(this);
	}
	
	private void showPopupDialog() {
		showFullScreenContent();
		View popupDialog = findViewById(R.id.miui_guide_dialog);
		popupDialog.setVisibility(View.VISIBLE);
		// The panel consumes every touch, so taps on it don't reach onTouchEvent and close the
		// activity.
		popupDialog.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		View popupWindow = findViewById(R.id.miui_guide_window);
		popupWindow.setVisibility(View.VISIBLE);
		TextView popupTitle = (TextView) findViewById(R.id.miui_accessibility_tip_title);
		popupTitle.setText(getString(R.string.miui_open_popup_notifcations, OneKeyPermissionController.getInstance(this).getDetailText()));
	}
	
	private void showWindowFrame() {
		View fullScreenContent = View.inflate(this, R.layout.accessibility_super_activity_miui_guide, null);
		// The window's own attributes serve as the params, so TOP gravity applies to the window;
		// the window is then sized to the full display pixels.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		setContentView(fullScreenContent, params);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		getWindow().setLayout(dm.widthPixels, dm.heightPixels);
	}
	
	private void showFullScreenContent() {
		// Uses the same layout without changing the window gravity, sized to the full display.
		View fullScreenContent = View.inflate(this, R.layout.accessibility_super_activity_miui_guide, null);
		setContentView(fullScreenContent);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		getWindow().setLayout(dm.widthPixels, dm.heightPixels);
	}
	
	/**
	 * Shares the popup panel and its touch blocking, then reveals the step container and returns
	 * it for the caller to fill; callers read children 0 to 2.
	 */
	private ViewGroup showPermissionList() {
		showFullScreenContent();
		View popupDialog = findViewById(R.id.miui_guide_dialog);
		popupDialog.setVisibility(View.VISIBLE);
		popupDialog.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ViewGroup permissonContainer = (ViewGroup) findViewById(R.id.miui_guide_permission);
		permissonContainer.setVisibility(View.VISIBLE);
		return permissonContainer;
	}
	
	private static SpannableString numberedText(int num, String text) {
		String originText = num + ". " + text;
		SpannableString numText = new SpannableString(originText);
		// The span covers the first two characters: in "3. Open", the "3." is enlarged 1.2 times
		// and drawn opaque black, while a two-digit number would cover only its digits.
		numText.setSpan(new RelativeSizeSpan(1.2f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		numText.setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return numText;
	}

}
