/*
 * Stand-in for Google Play Billing's client. The library is not served here, and the store is a billing
 * service, which is not rebuilt. Only the members that CYWInAppBilling calls are here.
 *
 * It answers on the main thread, after the call, as the store would: connecting succeeds; product details
 * come from billing-catalog.json (ids not in it are left out); the user pays nothing, so a purchase is
 * cancelled and nothing is owned. Test code alone sets paid: a purchase is then recorded as owned, and
 * owned purchases are queried, consumed and acknowledged.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owned purchases live only in this object's map, so a new client finds none, while the store
 * keeps them for the user's account.
 */
public class BillingClient {

    /** False: the user pays nothing. Only test code sets it. */
    public static boolean paid = false;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Owned purchases by product id. */
    private final Map<String, Purchase> owned = new LinkedHashMap<>();

    private BillingClient(Builder builder) {
        packageName = builder.context.getPackageName();
        listener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while the library records that pending purchases are supported.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    private static BillingResult Result(int responseCode) {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "Response code " + responseCode);
    }

    private static JSONArray catalog = null;

    private static synchronized JSONArray Catalog() {
        if (catalog == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalog.json")) {
                catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("billing-catalog.json can't be read", e);
            }
        }
        return catalog;
    }

    private static JSONObject CatalogEntry(String productId) {
        JSONArray products = Catalog();
        for (int i = 0; i < products.length(); i++) {
            if (products.optJSONObject(i).optString("productId").equals(productId)) return products.optJSONObject(i);
        }
        return null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Never calls onBillingServiceDisconnected, which the library calls when its connection to
        // the store drops.
        main.post(() -> stateListener.onBillingSetupFinished(Result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            JSONObject entry = CatalogEntry(product.productId);
            if (entry != null && entry.optString("type").equals(product.productType)) found.add(new ProductDetails(entry));
        }
        main.post(() -> detailsListener.onProductDetailsResponse(Result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first entry is read, and the activity and offer token are ignored, while the
        // library shows its purchase screen over that activity and uses the token to pick a
        // subscription offer.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(Result(BillingResponseCode.USER_CANCELED), null));
        } else if (owned.containsKey(productId)) {
            main.post(() -> listener.onPurchasesUpdated(Result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
        } else {
            Purchase purchase = NewPurchase(productId);
            owned.put(productId, purchase);
            main.post(() -> listener.onPurchasesUpdated(Result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return Result(BillingResponseCode.OK);
    }

    /** The signature is a SHA-256 digest of the JSON: the stand-in holds no store key to sign with. */
    private Purchase NewPurchase(String productId) {
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (CatalogEntry(purchase.getProducts().get(0)).optString("type").equals(params.productType)) purchases.add(purchase);
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(Result(BillingResponseCode.OK), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        // Ignores the token and records nothing, while the store marks the purchase acknowledged
        // and refunds one left unacknowledged for three days.
        main.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(Result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean consumed = owned.values().removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        int responseCode = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(Result(responseCode), params.purchaseToken));
    }
}
