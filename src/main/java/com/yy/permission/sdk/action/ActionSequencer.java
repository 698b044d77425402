package com.yy.permission.sdk.action;

import android.content.Context;

import java.util.List;

import ads.impl.base.GuideConfig;
import ads.impl.base.GuideLauncher;
import ads.impl.base.PermissionChecker;

/**
 * Walks a list of permissions one at a time: opens the permission's settings screen with its step
 * guide, and once the user is back, checks it and goes on to the next.
 */
public class ActionSequencer {

    private static ActionListener listener;

    private final Context context;
    private final List<GuideConfig> actions;
    private int index = -1;
    private int grantedCount;

    public ActionSequencer(Context context, List<GuideConfig> actions) {
        this.context = context;
        this.actions = actions;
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
        new GuideLauncher().launchGuide(context, action);
        return true;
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
