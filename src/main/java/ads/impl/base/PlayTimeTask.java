package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.lody.virtual.client.d;
import com.lody.virtual.client.env.e;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 *  统计各应用在前端的时间
 */
public class PlayTimeTask {
    private static final String TAG = "[Ramadan] PlayTimeTask";

    private static final String KEY_FOREGROUND_TIME = "foreground_time";
    private static final long CHECK_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long TIER1_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final long TIER2_MILLIS = TimeUnit.MINUTES.toMillis(20);
    private static final long TIER3_MILLIS = TimeUnit.MINUTES.toMillis(30);
    /**
     * Opened once per process for the first package passed; later calls with another package reuse
     * it. Multi-process mode lets other processes read the same counts.
     */
    private static MMKV store = null;
    private static boolean started = false;
    private static boolean paused = false;
    // one shared instance so that removeCallbacks can find the posted tick
    private static final Runnable TICK_RUNNABLE = PlayTimeTask::tick;

    public static final HashSet<String> TRACKED_PACKAGES = new HashSet<>(1);

    static {
        TRACKED_PACKAGES.add("com.dts.freefireth");
    }

    /**
     * Counting starts only when the reporter flag is set and e.b() is in TRACKED_PACKAGES. No tick
     * is posted here; resume posts it.
     */
    public static void startIfEligible() {
        if (!PlayTimeReporter.isTaskStarted())
            return;

        if (!TRACKED_PACKAGES.contains(e.b()))
            return;

        if (started)
            return;

        String selectedPkg = d.get().getCurrentPackage();
        initStore(selectedPkg);
        started = true;
    }

    private static synchronized void initStore(String pkg) {
        if (store == null) {
            store = MMKV.mmkvWithID(storeId(pkg), MMKV.MULTI_PROCESS_MODE);
        }
    }

    private static void tick() {
        // A paused task returns without reposting, so ticks end until resume.
        if (paused) return;
        try {
            initStore(d.get().getCurrentPackage());
            // A stored date other than today clears every key in the store, count and date alike.
            if (!todayDate().equals(store.getString(dateKey(), ""))) {
                // 日期不同，数据清空
                clearStore(d.get().getCurrentPackage());
            }
            String key = currentForegroundKey();
            // Each tick credits one full interval, counting the current one: a stored 9 minutes
            // becomes 10 and reaches the first tier.
            long millis = store.getLong(key, 0) + CHECK_INTERVAL_MILLIS ;
            long preTime1 = TIER1_MILLIS;
            if(BasicConfig.getInstance().isDebuggable()){
                preTime1 = TimeUnit.MINUTES.toMillis(10);
            }

            long preTime2 = TIER2_MILLIS;
            if(BasicConfig.getInstance().isDebuggable()){
                preTime2 = TimeUnit.MINUTES.toMillis(20);
            }

            long preTime3 = TIER3_MILLIS;
            if(BasicConfig.getInstance().isDebuggable()){
                preTime3 = TimeUnit.MINUTES.toMillis(30);
            }

            // Only the highest tier reached is reported each tick; for example, 25 minutes reports
            // "usePlug_fd3".
            if(millis >= preTime3){
                PlayTimeReporter.reportTask("usePlug_fd5");
            } else if(millis >= preTime2) {
                PlayTimeReporter.reportTask("usePlug_fd3");
            } else if(millis >= preTime1){
                PlayTimeReporter.reportTask("usePlug_fd");
            }
            long millisOld = millis;


            store.putLong(key, millisOld);
            // save today date into store
            store.putString(dateKey(), todayDate());

            Logger.info(TAG, key + "=>" + TimeUnit.MILLISECONDS.toMinutes(millisOld) + "min");
        } catch (Throwable tr) {
            Logger.error(TAG, "", tr);
        }


        // Reposted even after an exception, so one failure does not end counting.
        e.a().postDelayed(TICK_RUNNABLE, CHECK_INTERVAL_MILLIS);
    }

    /**
     * Uses the default time zone, so the day rolls over at local midnight.
     */
    private static String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * resume task
     */
    public static void resume() {
        if (!started)
            return;
        Logger.info(TAG, currentForegroundKey() + ":resume");
        e.a().removeCallbacks(TICK_RUNNABLE);
        e.a().postDelayed(TICK_RUNNABLE, CHECK_INTERVAL_MILLIS);
        paused = false;
    }

    /**
     * Pause task
     */
    public static void pause() {
        if (!started)
            return;
        Logger.info(TAG, currentForegroundKey() + ":pause");
        e.a().removeCallbacks(TICK_RUNNABLE);
        paused = true;
    }

    /**
     * Stop task
     */
    public static void stop() {
        // Leaves started set, so a later resume schedules ticks again.
        if (!started) return;
        Logger.info(TAG, currentForegroundKey() + ":stop");
        e.a().removeCallbacks(TICK_RUNNABLE);
    }

    private static void clearStore(String pkg) {
        initStore(pkg);
        store.clearAll();
    }

    public static long getForegroundTime(String packageName, TimeUnit timeUnit) {
        // Reads the stored total; if a store is already open for another package, that store is
        // the one read.
        initStore(packageName);
        String key = foregroundKey(packageName);
        long millis = store.getLong(key, 0);
        return timeUnit.convert(millis, TimeUnit.MILLISECONDS);
    }

    private static String dateKey() {
        return foregroundKey(d.get().getCurrentPackage()) + "_date";
    }

    private static String storeId(String pkg) {
        return "Ramadan_" + pkg;
    }

    private static String currentForegroundKey() {
        return foregroundKey(d.get().getCurrentPackage());
    }

    private static String foregroundKey(String pkg) {
        return pkg + "_" + KEY_FOREGROUND_TIME;
    }

}
