/*
 * Google Play Billing wrapper held as a lazily created singleton. initBilling builds a
 * BillingClient and connects. When setup succeeds, it checks subscription ownership, loads SKU
 * details for the subscription id from remote config, and processes existing purchases.
 * startPurchase launches the flow for the first subscription SKU at once if details are loaded;
 * otherwise it shows a HUD and waits up to five seconds on a ConditionVariable that the
 * SKU-details callback opens. Purchase updates and queries both feed processPurchases, which keeps
 * signature-valid PURCHASED items, notifies the listener, then consumes SKUs listed in KnownSkus
 * and acknowledges the rest.
 */
package ads.impl.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lody.virtual.helper.utils.q;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lanvivan.AppContext;

class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener, Purchases.PurchaseProvider {

    private static final String TAG = "RBilling";

    // SKUs that are consumed instead of acknowledged.
    public static class KnownSkus {
        /**
         * The list is empty, so every valid purchase takes the acknowledge path in
         * processPurchases.
         */
        public static final List<String> skus = Arrays.asList();
    }

    private BillingClient billingClient;

    /**
     * Subscription SKU id, read from RemoteConfigManager on each successful setup and used as the
     * only SKU in the details query.
     */
    private String productId;
    /**
     * Ids that count as an active subscription, reloaded from remote config on every
     * checkSubscription call.
     */
    private List<String> ownedSkus;

    /**
     * Only ever appended to, and only by querySkuDetails callbacks. launchPurchase reads element 0
     * of subsDetails.
     */
    private List<SkuDetails> inAppDetails = new ArrayList<>();
    private List<SkuDetails> subsDetails = new ArrayList<>();
    /**
     * Opened once a non-empty OK SKU-details response arrives, and waitForDetails blocks on it.
     * Nothing in this class closes it again, so after the first open, later waits return
     * immediately.
     */
    private ConditionVariable detailsReady = new ConditionVariable();

    /**
     * Shared by checkSubscription and processPurchases. It is replaced by setListener or
     * startPurchase and may be null, which both readers check.
     */
    private Purchases.PurchaseListener listener = null;

    private static BillingManager instance;

    /**
     * Creates the single instance on the first call. The inner check stops two threads that both
     * passed the outer null check from each constructing one.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initBilling() {
        // Works on the singleton rather than this. An open connection is ended first, and every
        // call builds a new billingClient.
        BillingManager billing = BillingManager.getInstance();
        if (billing.isConnected()) BillingManager.getInstance().endConnection();
        billing.startConnection();
    }

    @Override
    public void setListener(Purchases.PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void startPurchase(Activity activity, Purchases.PurchaseListener listener) {
        this.listener = listener;

        // Reconnecting does not fill subsDetails right away. Details arrive later through
        // onBillingSetupFinished and querySkuDetails.
        if (!isConnected()) {
            initBilling();
        }

        if (!subsDetails.isEmpty()) {
            launchPurchase(activity);
        } else {
            KProgressHUD hud = new KProgressHUD(activity)
                    .a(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .b("Connecting to GP server")
                    .a("please wait")
                    .a(true)
                    .a(0.5f)
                    .c(2);
            if (!hud.b()) {
                hud.a();
            }

            // Holds the activity weakly for the background wait. If the activity is gone,
            // finishing or destroyed by then, waitForDetails skips the launch.
            WeakReference weakRef = new WeakReference(activity);
            new Thread(() -> waitForDetails(weakRef, hud)).start();
        }

    }

    private void waitForDetails(WeakReference reference, final KProgressHUD hud) {
        // Waits at most 5000 ms and proceeds even on timeout. If subsDetails is still empty then,
        // launchPurchase reconnects and shows the not-ready toast instead.
        detailsReady.block(5000);
        final Activity activity = (Activity) reference.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hud != null) {
                        if (hud.b()) {
                            hud.c();
                        }
                    }

                    launchPurchase(activity);
                }
            });
        }
    }

    public boolean checkSubscription() {
        // Reads the accepted ids from remote config, then asks isSkuOwned about subscriptions. The
        // listener, if set, gets the same answer that is returned.
        ownedSkus = RemoteConfigManager.getInstance().getCheckIdList();
        boolean vip = isSkuOwned(ownedSkus, BillingClient.SkuType.SUBS);

        if (listener != null) {
            listener.onResult(vip);
        }

        return vip;
    }

    private void launchPurchase(Activity activity) {
        // Details must be loaded. With none, it restarts the service connection and shows a toast
        // instead of a purchase flow.
        if (!subsDetails.isEmpty()) {
            startPurchaseFlow(activity, subsDetails.get(0));
        } else {
            connectToService();
            Toast.makeText(AppContext.getContext(), "Google payment environment is not ready",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public boolean isConnected() {
        return billingClient != null && billingClient.isReady();
    }

    public void startConnection() {
        q.b(TAG, "startDataSourceConnections");
        buildClient();
    }

    public void endConnection() {
        // Requires an existing client. initBilling calls this only after isConnected returns true.
        billingClient.endConnection();
        q.b(TAG, "endDataSourceConnections");
    }

    private void buildClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(AppContext.getContext().getApplicationContext());
        // Enables pending purchases and registers this object for purchase updates before
        // connecting.
        billingClient = builder.enablePendingPurchases().setListener(this).build();
        connectToService();
    }

    /**
     * Returns true when a connection attempt was started and false if the client was already
     * ready. No caller uses the value.
     */
    private boolean connectToService() {
        q.b(TAG, "connectToPlayBillingService");
        boolean isConnected = billingClient.isReady();
        if (!isConnected) {
            billingClient.startConnection(this);
            return true;
        }
        return false;
    }
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK: {
                AnalyticsHelper.getInstance().logEvent(
                        "bill_setup_succeed",
                        null);
                // The billing client is ready. You can query purchases here.
                q.b(TAG, "onBillingSetupFinished successfully");
                // checkSubscription runs while the client is ready. The SKU query then fills
                // subsDetails asynchronously, and queryPurchases processes purchases the account
                // already holds.
                checkSubscription();
                productId = RemoteConfigManager.getInstance().getSubsId();
                querySkuDetails(BillingClient.SkuType.SUBS, Arrays.asList(productId));
                queryPurchases();
                break;
            }
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                // The unavailable case is recorded to analytics with the library's debug message,
                // and no reconnect is attempted.
                Bundle extra = new Bundle();
                extra.putString("exception", billingResult.getDebugMessage());

                AnalyticsHelper.getInstance().logEvent(
                        "bill_setup_failed",
                        extra);

                q.b(TAG, billingResult.getDebugMessage());
                break;
            }
            default:
                // Other setup codes are only passed on with their debug message.
                q.b(TAG, billingResult.getDebugMessage());
        }
    }

    /**
     * Starts the purchase flow for the given SKU.
     *
     * @param skuDetails
     */
    public void startPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult result =
                    billingClient.launchBillingFlow(activity, billingFlowParams);

            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // Response code 7 gets a fixed wait-and-retry toast. Any other non-OK code shows
                // the library's debug message.
                if (result.getResponseCode() == 7) {
                    Toast.makeText(AppContext.getContext(), "Please Wait a moment and try again later!!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppContext.getContext(), result.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch(Throwable e){
            // Any exception while building or launching the flow is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        q.d(TAG, "onBillingServiceDisconnected");
        // Reconnects immediately on every disconnect.
        connectToService();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase>
            purchases) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // Wrapping the list in a HashSet drops repeated Purchase entries before
                // processing.
                Set<Purchase> uniqueTransactionsBuilder = new HashSet<>(purchases);
                processPurchases(uniqueTransactionsBuilder);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // When the item is already owned, the current purchases are read again so they go
                // through the same processing and acknowledgement.
                queryPurchases();
                break;
            // Codes not listed here, such as a user cancel, are ignored.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                connectToService();
                return;
        }
    }

    /**
     * Queries the current in-app and subscription purchases and processes them.
     */
    private void queryPurchases() {
        q.b(TAG, "queryPurchasesAsync called");
        try {
            // INAPP purchases are read first. A null result or null list skips processing
            // entirely, including subscriptions.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                Set<Purchase> uniqueTransactionsBuilder = new HashSet<>();
                uniqueTransactionsBuilder.addAll(purchasesResult.getPurchasesList());
                // Only query subscription purchases if the feature is supported.
                if (isSubscriptionSupported()) {
                    // Subscription purchases are merged into the same set only when
                    // isSubscriptionSupported reports OK.
                    Purchase.PurchasesResult subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    uniqueTransactionsBuilder.addAll(subsResult.getPurchasesList());
                }

                processPurchases(uniqueTransactionsBuilder);
            }
        } catch (Exception e) {
            // Any exception is also recorded as bill_query_failed, with its message.
            q.d(TAG, e.toString());
            Bundle extra = new Bundle();
            extra.putString("exception", e.getMessage());

            AnalyticsHelper.getInstance().logEvent(
                    "bill_query_failed",
                    extra);
        }
    }

    /**
     * Verifies the purchased items, then consumes the known consumable SKUs and acknowledges
     * the rest.
     *
     * @param purchases List of purchases to be processed.
     */
    private void processPurchases(Set<Purchase> purchases) {
        q.b(TAG, "processPurchases called");
        // Only PURCHASED items with a valid signature are kept. Invalid ones go to analytics with
        // the SKU and package name. PENDING ones are logged but are neither kept nor reported to
        // the listener.
        Set<Purchase>  validPurchases = new HashSet<>(purchases.size());
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (isPurchaseValid(purchase)) {
                    validPurchases.add(purchase);

                    // The acknowledgement state is not checked, so a purchase returned again by
                    // queryPurchases is reported to the listener each time.
                    if (listener != null) {
                        listener.onPurchased(purchase.getSku());
                    }
                } else {
                    Bundle extra = new Bundle();
                    extra.putString("sku", purchase.getSku());
                    extra.putString("pkgname", AppContext.getContext().getPackageName());

                    AnalyticsHelper.getInstance().logEvent(
                            "bill_purchase_invalid",
                            extra);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                q.d(TAG, "Received a pending purchase of SKU:" + purchase.getSku());
            }
        }
        List<Purchase> consumables = new ArrayList<>();
        List<Purchase> nonConsumables= new ArrayList<>();
        for (Purchase purchase : validPurchases) {
            // Consumable purchases
            boolean isConsumable = false;
            // Linear match against KnownSkus. The first equal entry marks the purchase as
            // consumable.
            for (String knownSku : KnownSkus.skus) {
                if (purchase.getSku().equals(knownSku)) {
                    isConsumable = true;
                    break;
                }
            }
            if (isConsumable) {
                consumables.add(purchase);
            }
            else {
                // Non-Consumable purchases
                nonConsumables.add(purchase);
            }
        }
        handleConsumables(consumables);
        acknowledgePurchases(nonConsumables);
    }

    /**
     * Queries the SKU details of the given type. SKU details are required to make a purchase.
     */
    private void querySkuDetails(String type, List skus) {

        // Builds a query for the given SKU list and type. The response arrives later on the
        // listener below.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(type)
                .build();

        q.b(TAG, "querySkuDetailsAsync for " + type);
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode,
                                         List<SkuDetails> skuDetailsList) {
                //process the result
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An OK response with a null or empty list leaves detailsReady closed, so
                    // waiters run to their 5000 ms timeout.
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        q.d(TAG, responseCode.getDebugMessage());
                    } else {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // type picks the target list. A type other than INAPP or SUBS stores
                            // nothing but still opens detailsReady.
                            if (type.equals(BillingClient.SkuType.INAPP)) {
                                inAppDetails.add(skuDetails);
                            } else if (type.equals(BillingClient.SkuType.SUBS)) {
                                subsDetails.add(skuDetails);
                            }
                        }

                        BillingManager.this.detailsReady.open();
                    }
                }
            }
        });
    }

    // Checks support for subscriptions.
    private boolean isSubscriptionSupported() {
        boolean ret = false;
        int responseCode = billingClient
                .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                ret = true;
                break;
            // After a disconnect it reconnects and falls through to default, so the method still
            // returns false for that call.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                connectToService();
            default:
        }

        return ret;
    }

    /**
     * Consumes the given purchases.
     *
     * @param purchases The purchases to be consumed.
     */
    private void handleConsumables(List<Purchase> purchases) {
        q.b(TAG, "handleConsumablePurchasesAsync called");
        for (Purchase purchase : purchases) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // Each consume is sent separately and asynchronously. Only a non-OK result is passed
            // to q.c.
            billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumeResult(billingResult, purchaseToken));
        }
    }

    /**
     * Logs a failed consume request.
     *
     * @param billingResult    The result of the consume request.
     * @param outToken
     */
    private static void onConsumeResult(BillingResult billingResult, String outToken) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            q.c(TAG, billingResult.getDebugMessage());
        }
    }


    private void acknowledgePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // Each acknowledgement is sent separately. On success the callback passes the SKU to
            // q.d.
            billingClient
                    .acknowledgePurchase(acknowledgePurchaseParams, billingResult -> onAcknowledgeResult(purchase, billingResult));
        }
    }

    private static void onAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            q.d(TAG, "购买了商品:"+purchase.getSku());
        }
    }
    /**
     * Checks whether one of the given SKUs is owned.
     *
     * @param skuList SKU list
     * @return true if one of the SKUs is owned.
     */
    public boolean isSkuOwned(List<String> skuList, String skuType) {
        // Returns false without querying when the client is not ready or either argument is empty.
        if (!billingClient.isReady() || skuList.isEmpty() || skuType.isEmpty()) {
            return false;
        }

        Purchase.PurchasesResult result = null;

        if (skuType.equals(BillingClient.SkuType.INAPP)) {
            result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        } else if (skuType.equals(BillingClient.SkuType.SUBS)) {
            // For SUBS, an unsupported feature leaves result null, so the answer is false.
            if (isSubscriptionSupported()) {
                result = billingClient.queryPurchases(
                        BillingClient.SkuType.SUBS);
            }
        }

        if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = result.getPurchasesList();
            for (Purchase purchase : purchases) {
                // Returns on the first purchase whose SKU is in skuList. For example, list [a, b]
                // with purchases [c, b] returns true at the second purchase.
                if (skuList.contains(purchase.getSku())) {
                    return true;
                } else {
                    Bundle extra = new Bundle();
                    extra.putString("checklist", skuList.toString());
                    extra.putString("sku", purchase.getSku());

                }
            }
        }

        return false;
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean isPurchaseValid(Purchase purchase) {
        // Checks the purchase's original JSON against its signature, using the public key from
        // SignatureVerifier.
        return SignatureVerifier.verifyPurchase(SignatureVerifier.BASE64_PUBLIC_KEY,
                purchase.getOriginalJson(), purchase.getSignature());
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, because purchase results reach this class through
        // onPurchasesUpdated.
        return false;
    }
}
