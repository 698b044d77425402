package ads.impl.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yy.permission.sdk.action.ActionSequencer;
import com.yy.permission.sdk.ui.OneKeyPermissionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions of the current one-key session and hands the ungranted ones to the
 * action listener.
 */
public class PermissionScanner {

    private static PermissionScanner instance;

    private final Context context;

    private PermissionScanner(Context context) {
        this.context = context;
    }

    public static synchronized PermissionScanner getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionScanner(context);
        }
        return instance;
    }

    /** The result is delivered on the main thread. */
    public void startScan(OneKeyGuideInfo.ScanConfig scanConfig) {
        final List<GuideConfig> ungranted = new ArrayList<>();
        for (GuideConfig permission : OneKeyPermissionController.getInstance(context).getPermissionList()) {
            if (PermissionChecker.getPermissionStatus(context, permission.getGuideType(), 3) != 3) {
                ungranted.add(permission);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActionSequencer.ActionListener listener = ActionSequencer.getListener();
                if (listener != null) {
                    listener.onScanFinished(ungranted);
                }
            }
        });
    }
}
