package ads.impl.base;

import android.annotation.SuppressLint;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.basesdk.http.CommonModel;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.lody.virtual.client.core.VCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reports once that the package checked in startIfLuluboxInstalled is present; a stored flag stops
 * repeats.
 */
public class InstallLanviVanTask {
    private static final String TAG = "[Ramadan] InstallLanviVanTask";
    private static final String KEY_FROM_LLB_TASK = "from_llb_task";

    public static boolean isFromLlbTask() {
        return MultiProcessSharedPref.Companion.getInstance().getBoolean(KEY_FROM_LLB_TASK, false);
    }

    public static void startIfLuluboxInstalled() {
        if (VCore.b().l("com.evvara.lulubox")) {
            reportInstallTask();
        }
    }

    @SuppressLint("CheckResult")
    private static void reportInstallTask() {
        // The flag is set only after a success, so a failed or pending report is sent again on the
        // next call.
        if (isFromLlbTask())
            return;
        Logger.info(TAG, "taskComplete");
        RemoteApi.service
                .reportEvent("fdFromllb_ff", "fdFromllb")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InstallLanviVanTask::onInstallReported, InstallLanviVanTask::onInstallError);
    }

    private static void onInstallReported(CommonModel model) throws Exception {
        if (model == null)
            return;
        Logger.info(TAG, "taskComplete eventReport:" + model);
        // Status 0 and 200 both count as success.
        if (model.getStatus() == 0 || model.getStatus() == 200) {
            MultiProcessSharedPref.Companion.getInstance().putBoolean(KEY_FROM_LLB_TASK, true);
        }
    }

    private static void onInstallError(Throwable t) throws Exception {
        Logger.error(TAG, "", t);
    }
}
