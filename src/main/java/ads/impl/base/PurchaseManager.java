/*
 * Singleton that wraps a BillingProcessor to check subscriptions and run purchases, reporting to
 * one shared PurchaseListener. initBilling must run first; its handler opens setupLatch once
 * billing initializes. Until then, startPurchase shows a progress HUD while a background thread
 * waits up to five seconds on that latch, then returns to the UI thread to subscribe or show an
 * error. Purchase, restore and initialization events each re-run checkPurchased, which tells the
 * listener whether any remotely configured id is subscribed.
 */
package ads.impl.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.kaopiz.kprogresshud.KProgressHUD;

import lanvivan.AppContext;

import java.lang.ref.WeakReference;
import java.util.List;

class PurchaseManager implements Purchases.PurchaseProvider {

    private static final String TAG = "R2Billing";

    private static PurchaseManager instance = null;

    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    public static final String PUBLIC_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    /**
     * Set only in onBillingInitialized; read by startPurchase and again by onSetupDone after the
     * wait.
     */
    private boolean initialized = false;
    /**
     * Replaced by both setListener and startPurchase; only the latest listener gets callbacks.
     */
    private Purchases.PurchaseListener listener = null;

    private BillingProcessor billingProcessor;

    @Override
    public void initBilling() {
        // Repeated calls keep the first processor and its handler.
        if (billingProcessor == null) {
            billingProcessor = new BillingProcessor(AppContext.getContext(), PUBLIC_KEY, null, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String s, TransactionDetails transactionDetails) {
                    if (listener != null) {
                        listener.onPurchased(s);
                    }
                    // Re-checks entitlement so the listener also gets onResult after onPurchased.
                    checkPurchased();
                }

                @Override
                public void onPurchaseHistoryRestored() {
                    // Reports every owned subscription id, not only the configured ones.
                    List<String> ids = billingProcessor.listOwnedSubscriptions();
                    for (String idString : ids) {
                        if (listener != null) {
                            listener.onPurchased(idString);
                        }
                    }
                    checkPurchased();
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    //Save setup failed reason
                    try {
                        // Errors are only logged: no listener call, and initialized stays false,
                        // so a pending startPurchase waits out its five seconds and then shows the
                        // not-ready toast.
                        Bundle bundle = new Bundle();
                        bundle.putString("errorCode", String.valueOf(errorCode));
                        if (error != null) {
                            bundle.putString("exception", error.getMessage());
                        }
                        AnalyticsHelper.getInstance().logEvent("bill2_setup_failed", bundle);
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onBillingInitialized() {
                    initialized = true;
                    // A ConditionVariable stays open, so this releases current waiters and makes
                    // any later block return at once.
                    setupLatch.open();
                    AnalyticsHelper.getInstance().logEvent("bill2_setup_succeed", null);
                    checkPurchased();
                }
            });
        }
    }

    /**
     * Created with the instance, before any billing callback can open it.
     */
    private ConditionVariable setupLatch = new ConditionVariable();

    @Override
    public void setListener(Purchases.PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void startPurchase(Activity activity, Purchases.PurchaseListener listener) {
        this.listener = listener;
        // Only a warning; the flow still goes on to connect or subscribe.
        if (!BillingProcessor.isIabServiceAvailable(activity)) {
            Toast.makeText(AppContext.getContext(), "Google payment environment is not ready", Toast.LENGTH_SHORT).show();
        }
        if (!initialized) {
            KProgressHUD hud = new KProgressHUD(activity);
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .b("Connecting to GP server")
                    .a("please wait")
                    .a(true)
                    .a(0.5f).c(2);
            if (!hud.b()) {
                hud.a();
            }

            // Held weakly so the waiting thread does not keep a closed activity alive.
            final WeakReference activityRef = new WeakReference(activity);
            final KProgressHUD finalHud = hud;
            // Waits off the UI thread, because block can stall for up to five seconds.
            new Thread(() -> awaitSetup(activityRef, finalHud)).start();
        } else {
            launchPurchaseFlow(activity);
        }
    }

    private void awaitSetup(WeakReference activityRef, KProgressHUD finalHud) {
        // Returns after 5000 ms even if setup never finished; onSetupDone tells the two cases
        // apart.
        setupLatch.block(5000);
        Activity activity = (Activity) activityRef.get();
        // If the activity went away during the wait, nothing more happens for this request.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> onSetupDone(finalHud, activity));
    }

    private void onSetupDone(KProgressHUD finalHud, Activity activity) {
        if (finalHud != null && finalHud.b()) {
            finalHud.c();
        }
        // Reads initialized again instead of trusting the wait, which covers the timeout.
        if (initialized) {
            //setup succeed
            launchPurchaseFlow(activity);
        } else {
            Toast.makeText(AppContext.getContext(), "Google payment environment is not ready", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no processor, or before it is initialized, the result is left to the caller.
        if (billingProcessor == null || !billingProcessor.isInitialized()) {
            return false;
        }
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports true for the first configured id that is subscribed, otherwise false; any exception,
     * including no processor yet, also reports false.
     */
    public boolean checkPurchased() {
        try {
            billingProcessor.loadOwnedPurchasesFromGoogle();
            // Entitlement depends on this remote list; an empty list skips the loop and reports
            // false.
            List<String> checkIdList = RemoteConfigManager.getInstance().getCheckIdList();
            for (String id : checkIdList) {
                if (billingProcessor.isSubscribed(id)) {
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    return true;
                }
            }
        } catch (Exception ignore) {
            if (listener != null) {
                listener.onResult(false);
            }
            return false;
        }
        // Each path out of checkPurchased calls onResult once when a listener is set.
        if (listener != null) {
            listener.onResult(false);
        }
        return false;

    }

    private void launchPurchaseFlow(Activity activity) {
        // Subscribes to the single remotely configured id, which is separate from the list
        // checkPurchased reads.
        String subsId = RemoteConfigManager.getInstance().getSubsId();
        billingProcessor.subscribe(activity, subsId);
    }
}
