/*
 * Sets up process-wide services from one Context and keeps that Context in a static field for
 * getContext. init first prepares the key-value and object stores. It then registers three named
 * handlers with MethodInvoker and installs GuestAppCallback on VCore. Next it starts shared
 * preferences, file logging, analytics and attribution, and last it starts a remote config fetch.
 * syncAdsVipState is called separately; it connects billing and mirrors purchase results into the
 * is_ads_vip flag in MmkvStore.
 */
package lanvivan;

import android.content.Context;

import com.dorvarex.lanvivan.appsflyer.AppsFlyerImpl;
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.basesdk.hiido.HiidoInitialization;
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter;
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.dorvarex.lanvivan.home.event.StopAnimationEvent;
import com.lody.virtual.client.core.VCore;

import java.io.File;

import ads.impl.base.FreeFireConstantsKt;
import ads.impl.base.MethodInvoker;
import ads.impl.base.MmkvStore;
import ads.impl.base.Purchases;
import ads.impl.base.RemoteConfigManager;
import com.dorvarex.lanvivan.moments.MomentSaveHandler;
import com.dorvarex.lanvivan.objectbox.AppBoxStore;

public class AppContext {
    private static Context context;
    private static AppContext instance = null;

    public static void init(Context _context) {
        context = _context;

        MmkvStore.init(_context);
        AppBoxStore.INSTANCE.init(_context);
        // Each register call binds a constant method name to a handler; the two lambdas below
        // return null, so their callers get no result value.
        MethodInvoker.register(FreeFireConstantsKt.METHOD_SAVE_MOMENT, MomentSaveHandler.INSTANCE);
        MethodInvoker.register(FreeFireConstantsKt.METHOD_REPOR_HIIDO, args -> {
            HiidoReporter.INSTANCE.reportGameEvent(args.getString(FreeFireConstantsKt.KEY_REPORT_HIIDO_EVENT),
                    args.getStringArrayList(FreeFireConstantsKt.KEY_REPORT_HIIDO_DATA_ARRAY));
            return null;
        });
        // The animation is stopped indirectly, by posting StopAnimationEvent on the default RxBus
        // for whichever subscriber listens.
        MethodInvoker.register(FreeFireConstantsKt.METHOD_STOP_LAUNCH_ANIMATION, args -> {
            RxBus.getDefault().post(new StopAnimationEvent());
            return null;
        });
        VCore.get().setAppCallback(new GuestAppCallback());
        MultiProcessSharedPref.Companion.getInstance().init(_context);
        // Log files go into a logs folder under the app's private files directory.
        Logger.initFileLog(new File(_context.getFilesDir(), "logs").getPath());
        HiidoInitialization.INSTANCE.init(_context);
        AppsFlyerImpl.Companion.getInstance().init(_context);
        AppsFlyerImpl.Companion.getInstance().reportStableUsingEvent(_context);

        // The config fetched here supplies the keys MoreItem reads and the SKU list checked in
        // syncAdsVipState.
        RemoteConfigManager.getInstance().fetchConfig();
    }

    /**
     * Returns null until init has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Synchronized on the class, so two threads cannot interleave initBilling and setListener.
     */
    public static synchronized void syncAdsVipState() {
        Purchases.PurchaseProvider provider = Purchases.getProvider();
        provider.initBilling();
        provider.setListener(new Purchases.PurchaseListener() {
            @Override
            public void onPurchased(String sku) {
                // A purchase turns the flag on only when its SKU is in the remote check list;
                // other SKUs leave the flag unchanged.
                if (RemoteConfigManager.getInstance().getCheckIdList().contains(sku)) {
                    MmkvStore.putBoolean("is_ads_vip", true);
                }
            }

            @Override
            public void onResult(boolean purchased) {
                // Unlike onPurchased, this writes both ways, so a false result clears a flag that
                // was set earlier.
                MmkvStore.putBoolean("is_ads_vip", purchased);
            }
        });
    }
}
