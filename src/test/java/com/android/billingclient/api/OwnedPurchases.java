package com.android.billingclient.api;

import org.json.JSONException;

/** Test-only: sets what the billing stand-in's user owns (the stand-in itself always answers unpaid). */
public final class OwnedPurchases {
    private OwnedPurchases() {
    }

    public static void add(String sku) {
        try {
            BillingClient.ownedPurchases.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}", ""));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
