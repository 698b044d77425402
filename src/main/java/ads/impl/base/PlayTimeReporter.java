package ads.impl.base;

import android.annotation.SuppressLint;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.basesdk.http.CommonModel;
import com.dorvarex.lanvivan.basesdk.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PlayTimeReporter {
    private static final String TAG = "[Ramadan] PlayTimeTask";

    public static void markTaskStarted() {
        Logger.info(TAG, "taskStart");
        // Uses the same key as the top-tier event id, so a successful "usePlug_fd5" report clears
        // this flag and ends all reporting.
        MultiProcessSharedPref.Companion.getInstance().putBoolean("usePlug_fd5", true);
    }

    public static boolean isTaskStarted() {
        return MultiProcessSharedPref.Companion.getInstance().getBoolean("usePlug_fd5", false);
    }

    @SuppressLint("CheckResult")
    public static void reportTask(String eventId) {
        if (!isTaskStarted()) {
            return;
        }
        Logger.info(TAG, "taskComplete");
        RemoteApi.service
                .reportEvent("lanviVan_zy_ff", eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onTaskReported(eventId, model), PlayTimeReporter::onTaskError);
    }

    private static void onTaskReported(String eventId, CommonModel model) throws Exception {
        if (model == null)
            return;
        Logger.info(TAG, eventId + ":taskComplete eventReport:" + model);
        // Clearing the event's key stops reporting only when that key is "usePlug_fd5"; lower
        // tiers keep being sent each tick until then.
        if (model.getStatus() == 0 || model.getStatus() == 200) {
            MultiProcessSharedPref.Companion.getInstance().putBoolean(eventId, false);
        }
    }

    private static void onTaskError(Throwable t) throws Exception {
        Logger.error(TAG, "", t);
    }
}
