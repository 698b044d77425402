/*
 * Static Android UI helpers: converting dp to pixels, checking and launching installed packages,
 * opening a store listing with fallbacks, building dimmed centered dialogs, and placing a popup
 * menu next to a view. Dialogs follow one path. inflateDialog inflates a layout, createDialog
 * styles the window around it, the caller's DialogCallback fills in views and listeners, and only
 * then is the dialog shown. The install-error, 32-bit and arch-mismatch dialogs all reuse one
 * layout and differ only in the text and button action they set through that callback.
 */
package ads.impl.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.jdeferred.android.AndroidDeferredManager;

import lanvivan.AppContext;

public class DialogUtils {

    /**
     * One deferred manager, shared by every caller through getDeferredManager.
     */
    private static AndroidDeferredManager deferredManager = new AndroidDeferredManager();

    public static AndroidDeferredManager getDeferredManager() {
        return deferredManager;
    }

    /**
     * The cast truncates the float result; for example 16 dp at density 2.625 gives 42.0, so 42.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics r = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r);
    }

    /**
     * Same conversion, using the application context's display metrics for callers without a
     * Context.
     */
    public static int dpToPx(Float dp) {
        DisplayMetrics r = AppContext.getContext().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r);
    }



    /**
     * Any exception from the lookup or from startActivity makes the result false; true means only
     * that startActivity returned.
     */
    public static boolean launchApp(Context c, String pkg2launch) {
        try {
            PackageManager packageManager = c.getPackageManager();
            Intent appStartIntent = packageManager.getLaunchIntentForPackage(pkg2launch);
            c.startActivity(appStartIntent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        return getPackageInfo2(context, pkg) != null;
    }

    /**
     * A null context falls back to the application context. An empty package name, or any
     * Throwable from the lookup (such as for a package that is not installed), gives null, which
     * isPackageInstalled reads as not installed.
     */
    public static PackageInfo getPackageInfo2(Context context, String pkg) {
        if (context == null) {
            context = AppContext.getContext();
        }
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            return context
                    .getPackageManager()
                    .getPackageInfo(pkg, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public static AlertDialog createDialog(Context context, View contentView) {
        AlertDialog dlg = new AlertDialog
                .Builder(context)
                .create();
        Window window = dlg.getWindow();
        // Color 0 is fully transparent, so only the inflated layout's own background shows. The
        // full width set next can still be changed by a callback before show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Dims the content behind the dialog to 80%; the flag added below turns the dimming on.
        layoutParams.dimAmount = 0.8f;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dlg.setCanceledOnTouchOutside(true);

        // Puts 16 dp of spacing on each side of the content view inside the dialog.
        int margin = dpToPx(Float.valueOf("16"));
        dlg.setView(contentView, margin, margin, margin, margin);

        return dlg;
    }

    /**
     * An empty pkg returns at once, even when a keyword is given. A non-empty keyword switches
     * from the details page to a search. The intent is tried first with the Play Store app, then
     * with marketName, then as a plain web URL in whatever app handles it; a failure of that last
     * step is ignored.
     */
    public static void openMarket(Context context, String pkg, String marketName, String keyword) {
        if (pkg.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + pkg);
        if (!keyword.isEmpty()) {
            uri = Uri.parse("market://search?q=" + keyword);
        }
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            it.setPackage("com.android.vending");
            context.startActivity(it);
        } catch (Exception ex) {

            try {
                it.setPackage(marketName);
                context.startActivity(it);
            } catch (Exception ex2) {
                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg);
                if (!keyword.isEmpty()) {
                    uri = Uri.parse("https://play.google.com/store/search?q=" + keyword + "&c=apps");
                }

                it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(it);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * The dialog can be dismissed by back or by an outside touch only when isSearch is true. The
     * title takes the remote config name value, and the body renders the remote htmltext as HTML,
     * falling back to a fixed English sentence when that value is empty. The button dismisses the
     * dialog and opens the store details page for pkg.
     */
    public static void showInstallErrorDialog(Activity activity, String pkg, boolean isSearch) {

        DialogUtils.inflateDialog(activity, R.layout.cs_dlg_install_err, (dlg, view) -> {
            dlg.setCancelable(isSearch);
            TextView titleView = view.findViewById(R.id.titleView);
            TextView contentView = view.findViewById(R.id.contentView);
            Button button = view.findViewById(R.id.installButton);
            titleView.setText(activity.getString(R.string.install_error_title, RemoteConfigManager.getInstance().getString(PrefKeys.KEY_NAME)));
            String htmlText = RemoteConfigManager.getInstance().getString(PrefKeys.KEY_HTMLTEXT);
            if (TextUtils.isEmpty(htmlText)) {
                htmlText = " If you want to launch it, please install it first";
            }
            contentView.setText(Html.fromHtml(htmlText));
            button.setOnClickListener((v) -> {
                dlg.dismiss();
                DialogUtils.openMarket(activity, pkg, "", "");
            });
        });
    }

    /**
     * Does nothing when the companion package is already installed. Otherwise the button opens the
     * store page of that companion package, not of pkg.
     */
    public static void showArm32RequiredDialog(Activity activity, String pkg) {
        if (!DialogUtils.isPackageInstalled(activity, "com.lanvivan.arm32")) {
            DialogUtils.inflateDialog(activity, R.layout.cs_dlg_install_err, (dlg, view) -> {
                TextView titleView = view.findViewById(R.id.titleView);
                TextView contentView = view.findViewById(R.id.contentView);
                Button button = view.findViewById(R.id.installButton);
                titleView.setText(activity.getString(R.string.install_error_title, pkg));

                contentView.setText(activity.getString(R.string.install_32bit_content, pkg));
                button.setOnClickListener((v) -> {
                    dlg.dismiss();
                    DialogUtils.openMarket(activity, "com.lanvivan.arm32", "", "");
                });
            });
        }
    }

    /**
     * cb runs after the window is styled and before show, so it can change views, text and window
     * size; a null cb is skipped. The returned dialog is already showing.
     */
    public static AlertDialog inflateDialog(Context context, int dlgLayoutId, DialogCallback cb) {
        View contentView = LayoutInflater.from(context).inflate(dlgLayoutId, null);
        AlertDialog dlg = DialogUtils.createDialog(context, contentView);
        if (cb != null) {
            cb.callback(dlg, contentView);
        }
        dlg.show();
        return dlg;
    }

    public interface DialogCallback {
        void callback(AlertDialog dlg, View view);
    }

    /**
     * repArch1 and repArch2 fill the content string: arm64Supported true gives "32" then "64", and
     * false gives "64" then "32". The button only dismisses.
     */
    public static void showArchMismatchDialog(Activity activity, String pkg, boolean arm64Supported) {
        DialogUtils.inflateDialog(activity, R.layout.cs_dlg_install_err, (dlg, view) -> {
            TextView titleView = view.findViewById(R.id.titleView);
            TextView contentView = view.findViewById(R.id.contentView);
            Button button = view.findViewById(R.id.installButton);
            String repArch1 = arm64Supported ? "32" : "64";
            String repArch2 = arm64Supported ? "64" : "32";

            titleView.setText(activity.getString(R.string.install_error_title, pkg));

            contentView.setText(activity.getString(R.string.install_error_content, pkg, repArch1, repArch2));

            button.setText(activity.getString(R.string.install_error_button));
            Window window = dlg.getWindow();
            // Replaces createDialog's full-width layout with a 328 dp width; this takes effect
            // because the callback runs before show.
            window.setLayout(DialogUtils.dpToPx(Float.valueOf("328")), ViewGroup.LayoutParams.WRAP_CONTENT);

            button.setOnClickListener((v) -> {
                dlg.dismiss();
            });
        });
    }

    /**
     * Inflates a 160 dp wide menu, sends clicks from all three items to one listener, and shows
     * the menu at once. The height is measured before showing, so the menu can open above the
     * anchor when the space below it is too small.
     */
    public static PopupWindow createPopupMenu(Context context, View anchor, View.OnClickListener onClick) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.cs_popmenu_wnd, null);
        PopupWindow popMenu = new PopupWindow(contentView, DialogUtils.dpToPx(Float.valueOf("160")),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView.findViewById(R.id.createShortCutItem)
                .setOnClickListener(onClick);
        contentView.findViewById(R.id.deleteAppItem)
                .setOnClickListener(onClick);
        contentView.findViewById(R.id.settingAppItem)
                .setOnClickListener(onClick);

        popMenu.setFocusable(true);

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int anchorHeight = anchor.getHeight();
        int screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getHeight();
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = contentView.getMeasuredHeight();

        // Example: with screen height 1920, anchor top 1700 and anchor height 100, 120 px are left
        // below. A menu 300 tall does not fit there, so showUp is true and the menu's top goes to
        // 1700 - 300 = 1400.
        boolean showUp = screenHeight - loc[1] - anchorHeight < measuredHeight;

        int[] offset = new int[2];
        if (showUp) {
            // Above the anchor, popUp is shown and popDown hidden; the other branch leaves the
            // layout's own visibility as it is.
            contentView.findViewById(R.id.popUp).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.popDown).setVisibility(View.GONE);
            offset[0] = loc[0];
            offset[1] = loc[1] - measuredHeight;
        } else {
            offset[0] = loc[0];
            offset[1] = loc[1] + anchorHeight;
        }
        // START | TOP gravity makes the offsets absolute screen coordinates measured from the
        // top-left.
        popMenu.showAtLocation(anchor, Gravity.START | Gravity.TOP, offset[0], offset[1]);
        return popMenu;
    }
}
