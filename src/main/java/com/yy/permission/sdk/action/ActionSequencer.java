package com.yy.permission.sdk.action;

import android.content.Context;
import android.content.Intent;

import com.yy.permission.sdk.accessibilityopen.ToastTransparentActivity;
import com.yy.permission.sdk.permissionguide.GuideInfo;
import com.yy.permission.sdk.permissionguide.GuideRegistry;
import com.yy.permission.sdk.permissionguide.GuideViewBuilder;

import java.util.List;

import ads.impl.base.GuideConfig;
import ads.impl.base.PermissionChecker;

/**
 * Walks a list of permissions one at a time: opens the permission's settings screen with the guide
 * popup over it (ToastTransparentActivity showing the permission's GuideViewBuilder), and once the
 * user is back, checks it and goes on to the next.
 */
public class ActionSequencer {

    private static ActionListener listener;

    private final Context context;
    private final List<GuideConfig> actions;
    private final String functionName;
    private int index = -1;
    private int grantedCount;

    /** functionName: the feature the permissions are for, named in the guide popup. */
    public ActionSequencer(Context context, List<GuideConfig> actions, String functionName) {
        this.context = context;
        this.actions = actions;
        this.functionName = functionName;
    }

    public static ActionListener getListener() {
        return listener;
    }

    /**
     * Checks the permission opened last (reporting it to the listener), then opens the next one.
     * Returns false when none is left.
     */
    public boolean next() {
        if (index >= 0 && index < actions.size()) {
            GuideConfig done = actions.get(index);
            boolean granted = PermissionChecker.getPermissionStatus(context, done.getGuideType(), 3) == 3;
            if (granted) {
                grantedCount++;
            }
            if (listener != null) {
                listener.onActionFinished(done, granted);
            }
        }
        index++;
        if (index >= actions.size()) {
            return false;
        }
        GuideConfig action = actions.get(index);
        action.startGuideIntent(context);
        showGuidePopup(action);
        return true;
    }

    private void showGuidePopup(GuideConfig action) {
        GuideRegistry.getInstance().register(GuideInfo.TYPE_CONTENT,
                new GuideInfo(GuideInfo.TYPE_CONTENT, new GuideViewBuilder(context, action)));
        Intent intent = new Intent(context, ToastTransparentActivity.class);
        intent.putExtra(ToastTransparentActivity.KEY_FLOAT_TYPE, GuideInfo.TYPE_CONTENT);
        intent.putExtra(ToastTransparentActivity.KEY_NEED_SWITCH, true);
        intent.putExtra("onekey_function", action.getGuideType() == 12 ? "Accessibility" : functionName);
        context.startActivity(intent);
    }

    public int getGrantedCount() {
        return grantedCount;
    }

    public interface ActionListener {

        static void set(ActionListener actionListener) {
            listener = actionListener;
        }

        /** The permissions of the session that are not granted. */
        void onScanFinished(List<GuideConfig> ungranted);

        void onActionFinished(GuideConfig permission, boolean granted);
    }
}
