// Stand-in for Google Play Billing (not served here; a billing service is not rebuilt): see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A product as the catalog (billing-catalog.json) describes it. */
public class ProductDetails {

    /**
     * The getters read this object on each call, and the offer getters build new lists and
     * wrappers each time, where Play Billing parses the JSON once when it builds ProductDetails; a
     * later change to this object shows in the results.
     */
    final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** The price of an in-app product, null for a subscription. It has the members of a PricingPhase. */
    public PricingPhase getOneTimePurchaseOfferDetails() {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new PricingPhase(offer);
    }

    /** The offers of a subscription, null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) return null;
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        return list;
    }

    public static class SubscriptionOfferDetails {

        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getOfferToken() {
            return json.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(json.optJSONArray("pricingPhases"));
        }
    }

    public static class PricingPhases {

        private final JSONArray phases;

        PricingPhases(JSONArray phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            List<PricingPhase> list = new ArrayList<>();
            for (int i = 0; i < phases.length(); i++) list.add(new PricingPhase(phases.optJSONObject(i)));
            return list;
        }
    }

    public static class PricingPhase {

        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }
}
