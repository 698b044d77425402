/*
 * Optional entry that promotes another app, driven entirely by remote config keys. addIfEnabled
 * adds it to a list, openMore acts on a tap, and showTipIfNeeded may show the install dialog
 * without a tap.
 */
package lanvivan.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.List;

import ads.impl.base.DialogUtils;
import ads.impl.base.RemoteConfigManager;
import ads.impl.base.AnalyticsHelper;
import common.R;
import lanvivan.AppContext;

public class MoreItem extends AppItem {
    private Context context;

    public MoreItem(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return RemoteConfigManager.getInstance().getString("name");
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.more);
    }

    /**
     * Requires ismore to be true and the findpkg package to be installed. The item goes in at
     * index 1, after the first entry, so the list must already hold one; add(1, …) on an empty
     * list throws IndexOutOfBoundsException.
     */
    public static void addIfEnabled(Context ctx, List<AppItem> items) {
        if (RemoteConfigManager.getInstance().getBoolean("ismore")) {
            String findPkgName = RemoteConfigManager.getInstance().getString("findpkg");
            if (DialogUtils.isPackageInstalled(ctx, findPkgName)) {
                items.add(1, new MoreItem(ctx));
            }
        }
    }


    public static void openMore(Activity activity) {
        AnalyticsHelper.getInstance().logEvent("click_more", null);
        String moreApp = RemoteConfigManager.getInstance().getString("pkg");
        if (DialogUtils.isPackageInstalled(activity, moreApp)) {
            DialogUtils.launchApp(activity, moreApp);
        } else {
            DialogUtils.showInstallErrorDialog(activity, moreApp, false);
        }
    }

    /**
     * Returns true only when the dialog was shown: istipshow is on, findpkg is installed and pkg
     * is not. The first check uses AppContext.getContext, so AppContext.init must have run.
     */
    public static boolean showTipIfNeeded(Activity activity) {
        if (!RemoteConfigManager.getInstance().getBoolean("istipshow")) {
            return false;
        }

        String findPkgName = RemoteConfigManager.getInstance().getString("findpkg");
        if (DialogUtils.isPackageInstalled(AppContext.getContext(), findPkgName)) {
            String moreApp = RemoteConfigManager.getInstance().getString("pkg");
            if (!DialogUtils.isPackageInstalled(activity, moreApp)) {
                AnalyticsHelper.getInstance().logEvent("tip_show", null);

                // Whether the user can dismiss the tip also comes from remote config, under
                // iscancel.
                boolean isCancelable = RemoteConfigManager.getInstance().getBoolean("iscancel");
                DialogUtils.showInstallErrorDialog(activity, moreApp, isCancelable);

                return true;
            }
        }

        return false;
    }
}
