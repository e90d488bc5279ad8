// Stand-in for Google Play Billing (not served here; a billing service is not rebuilt): see BillingClient.
package com.android.billingclient.api;

/** Its own builder: newBuilder() gives a new one, build() gives it back. */
public class AcknowledgePurchaseParams {

    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
