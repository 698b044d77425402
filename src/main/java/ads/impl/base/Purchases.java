/*
 * Chooses the purchase backend from the remote config long premium_pay_type and keeps it in
 * payType: 0 picks BillingManager, any other value picks PurchaseManager.
 */
package ads.impl.base;

import android.app.Activity;
import android.content.Intent;

public class Purchases {
    /**
     * -1 means not read yet; while it stays -1, including when the config itself returns -1, each
     * call reads the config again.
     */
    public static long payType = -1;

    public static Purchases.PurchaseProvider getProvider() {
        if (payType == -1) {
            payType = RemoteConfigManager.getInstance().getLong("premium_pay_type");
        }
        if (payType == 0) {
            return BillingManager.getInstance();
        } else {
            return PurchaseManager.getInstance();
        }
    }

    public interface PurchaseListener {
        public void onResult(boolean purchased);

        public void onPurchased(String subsId);
    }

    public interface PurchaseProvider {
        public void initBilling();

        public void setListener(PurchaseListener listener);

        void startPurchase(Activity activity, PurchaseListener listener);

        boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    }
}
