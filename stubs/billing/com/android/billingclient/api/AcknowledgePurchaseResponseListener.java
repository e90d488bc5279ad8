// Stand-in for Google Play Billing (not served here; a billing service is not rebuilt): see BillingClient.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
