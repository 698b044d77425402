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
        // Each tier's event is pending until the server has it. The top tier's flag is also the
        // task's: once "usePlug_fd5" is reported, the task is done.
        for (String eventId : new String[]{"usePlug_fd", "usePlug_fd3", "usePlug_fd5"}) {
            MultiProcessSharedPref.Companion.getInstance().putBoolean(eventId, true);
        }
    }

    public static boolean isTaskStarted() {
        return MultiProcessSharedPref.Companion.getInstance().getBoolean("usePlug_fd5", false);
    }

    @SuppressLint("CheckResult")
    public static void reportTask(String eventId) {
        if (!MultiProcessSharedPref.Companion.getInstance().getBoolean(eventId, false)) {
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
        // A tier the server has is not sent again.
        if (model.getStatus() == 0 || model.getStatus() == 200) {
            MultiProcessSharedPref.Companion.getInstance().putBoolean(eventId, false);
        }
    }

    private static void onTaskError(Throwable t) throws Exception {
        Logger.error(TAG, "", t);
    }
}
