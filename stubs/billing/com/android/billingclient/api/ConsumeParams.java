// Stand-in for Google Play Billing (not served here; a billing service is not rebuilt): see BillingClient.
package com.android.billingclient.api;

/** Its own builder: newBuilder() gives a new one, build() gives it back. */
public class ConsumeParams {

    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
