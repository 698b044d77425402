// Stand-in for the AppsFlyer SDK's in-app purchase validation listener (com.appsflyer).
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
