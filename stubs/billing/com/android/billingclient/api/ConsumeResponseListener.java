// Stand-in for Google Play Billing (not served here; a billing service is not rebuilt): see BillingClient.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
