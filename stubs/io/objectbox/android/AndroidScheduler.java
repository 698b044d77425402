// Stand-in for ObjectBox's AndroidScheduler (io.objectbox:objectbox-android): calls observers on a Looper.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.android;

import android.os.Handler;
import android.os.Looper;

import io.objectbox.reactive.RunWithParam;
import io.objectbox.reactive.Scheduler;

public class AndroidScheduler extends Handler implements Scheduler {

    /** A scheduler on the main Looper (made on each call: no Looper is kept across app starts). */
    public static AndroidScheduler mainThread() {
        return new AndroidScheduler(Looper.getMainLooper());
    }

    public AndroidScheduler(Looper looper) {
        super(looper);
    }

    @Override
    public <T> void run(RunWithParam<T> runnable, T param) {
        post(() -> runnable.run(param));
    }
}
