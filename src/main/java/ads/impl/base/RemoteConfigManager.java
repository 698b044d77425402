/*
 * Wraps the shared Firebase Remote Config in a lazily created singleton. Construction sets local
 * defaults and starts a background lookup of network time. fetchConfig fetches with a one-hour
 * cache, activates the values on success, copies a few switches into multi-process shared prefs
 * and syncs the ads VIP state. Reads pass through to the config, except that getBoolean returns
 * false for the two keys in flags unless the network time falls inside a configured window.
 */
package ads.impl.base;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dorvarex.lanvivan.AppConstantsKt;
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import lanvivan.AppContext;

public class RemoteConfigManager {

    @NonNull
    private FirebaseRemoteConfig remoteConfig;

    private static final String TAG = "RemoteConfig";
    private static volatile RemoteConfigManager instance;

    /**
     * Splits the value on "/": "a/b" gives [a, b], and an empty value gives a one-element list
     * holding "". The list has a fixed size.
     */
    public List<String> getCheckIdList() {
        return Arrays.asList(remoteConfig.getString(PrefKeys.KEY_PREMIUM_SUBS_CHECKIDLIST).split("/"));
    }
    public String getSubsId() {
        return remoteConfig.getString(PrefKeys.KEY_PREMIUM_SUBS_ID);
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public void fetchConfig() {
        // 3600 seconds: a fetch made within that time of the last one may be answered from the
        // cache.
        long cacheExpiration = TimeUnit.HOURS.toSeconds(1);

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this::onFetchComplete);
        // A network time that is still unknown is asked for again with each fetch.
        fetchNetworkTime();
    }

    /**
     * Fetched values are activated only when the fetch succeeded; the shared switches and the ads VIP state are
     * synced either way.
     */
    private void onFetchComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            remoteConfig.activateFetched();
        }
        shareSwitches();
        AppContext.syncAdsVipState();
    }

    /** The switches that the screens read from the app's shared prefs. */
    private void shareSwitches() {
        MultiProcessSharedPref.Companion.getInstance().putBoolean(AppConstantsKt.CONFIG_SPLASH_ADS_ADDON,
                getBoolean(AppConstantsKt.CONFIG_SPLASH_ADS_ADDON));
        // The home's Video tab: its switch, title and page (only values the config sets).
        for (String key : new String[]{AppConstantsKt.CONFIG_HOME_VIDEO_TAB_SWITCH_KEY,
                AppConstantsKt.CONFIG_HOME_VIDEO_TAB_TITLE_KEY, AppConstantsKt.CONFIG_HOME_VIDEO_TAB_URL_KEY}) {
            // An empty value leaves whatever the prefs already hold for that key.
            if (!getString(key).isEmpty()) {
                MultiProcessSharedPref.Companion.getInstance().putString(key, getString(key));
            }
        }
    }
    
    /**
     * remoteConfig must be set before initDefaults, which calls setDefaults on it.
     */
    RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        initDefaults();
    }

    /**
     * Both flag overrides are false. The network time request starts here, on its own thread (each
     * fetch asks again while the time is unknown).
     */
    private void initDefaults() {
        flags.put(PrefKeys.KEY_ISTIPSHOW, false);
        flags.put(PrefKeys.KEY_ISMORE, false);
        remoteConfig.setDefaults(R.xml.rconfig_defaults);
        fetchNetworkTime();
    }

    /**
     * Field initializers run before the constructor body, so this map already exists when
     * initDefaults fills it.
     */
    HashMap<String, Boolean> flags = new HashMap<>();

    public long getLong(@NonNull String key) {
        return remoteConfig.getLong(key);
    }

    public String getString(@NonNull String key) {

        return remoteConfig.getString(key);
    }

    public boolean getBoolean(@NonNull String key) {

        // Example: with timestart empty, getBoolean(KEY_ISMORE) returns false whatever the config
        // says; inside the window it returns the config value. Keys not in flags always read from
        // the config.
        if (flags.containsKey(key) && !isInTimeWindow()) {
            return flags.get(key);
        }

        return remoteConfig.getBoolean(key);
    }

    /**
     * True only when timestart and a positive timeduration are set, network time is known and
     * timestart parses. timestart is read as yyyy-MM-dd-HH:mm:ss in GMT+8, and timeduration is in
     * minutes. Both ends are inclusive, so a start of S seconds with 30 minutes covers S through S
     * + 1800.
     */
    private boolean isInTimeWindow() {
        String parseTime = getString("timestart");
        long duration = getLong("timeduration");
        if (TextUtils.isEmpty(parseTime) || duration <= 0) {
            return false;
        }
        if (networkTime == 0) {
            return false;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long start = sdf.parse(parseTime)
                    .getTime() / 1000;
            long current = networkTime / 1000;
            Log.e(TAG, "parseTime:" + start + " currTime:" + current);
            return current >= start && current <= start + duration * 60;
        } catch (ParseException e) {
            return false;
        }

    }

    /**
     * Milliseconds taken from the server's Date header; 0 means not known yet.
     * URLConnection.getDate also returns 0 when that header is missing, so the lookup is tried
     * again on the next fetch.
     */
    private long networkTime = 0;

    private void fetchNetworkTime() {
        // Each call starts a new thread, which keeps the network request off the caller's thread.
        new Thread(this::requestNetworkTime).start();
    }

    private void requestNetworkTime() {
        try {
            if (networkTime == 0) {
                // The server setting, when given, answers in place of the public site.
                String server = BasicConfig.getInstance().getServerUrl();
                URL url = new URL(server != null ? server : "https://www.bing.com");

                URLConnection urlc = url.openConnection();
                urlc.connect();

                networkTime = urlc.getDate();

                Date currentDate = new Date(urlc.getDate());
                // This formatted copy is only logged.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA);
                String date = formatter.format(currentDate);
                Log.e(TAG, date);
                if (urlc instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlc).disconnect();
                }
            }
        } catch (Throwable e) {
            // Any failure is logged and leaves networkTime at 0.
            Log.e(TAG, e.toString());
        }
    }
}
