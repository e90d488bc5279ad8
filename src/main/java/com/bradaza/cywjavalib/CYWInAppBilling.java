/*
 * Wraps the Play Billing client in a single process-wide instance that loads product details,
 * launches purchases, restores owned items and consumes them, and forwards every outcome to native
 * code. The same instance is registered as the listener for connection, product-detail,
 * purchase-query, purchase-update and acknowledge callbacks, so all results land on the shared
 * maps and counters below. SetUpInappBilling must have built the client before any query, purchase
 * or consume is posted. Product ids containing "sub" are treated as subscriptions everywhere; all
 * others are one-time products. Every report to native code is posted to the UI thread of the
 * current CYWActivity.
 */
package com.bradaza.cywjavalib;

import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing every listener lets getInstance() be passed to each async call, so results from
 * different requests share this object's state.
 */
public class CYWInAppBilling implements PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener, BillingClientStateListener, AcknowledgePurchaseResponseListener {

    /**
     * Built once by SetUpInappBilling and reused across reconnects.
     */
    BillingClient billingClient = null;
    private static CYWInAppBilling cywInAppBilling_instance;
    /**
     * Cache of loaded product details keyed by product id; filled by onProductDetailsResponse and
     * read by the price, title and purchase methods.
     */
    Map<String, ProductDetails> skuDetailsList = new HashMap<String, ProductDetails>();
    /**
     * Purchases seen in PURCHASED state, keyed by the first product id of each purchase; entries
     * leave only through ConsumePurchase.
     */
    Map<String, Purchase> purchasedItems = new HashMap<String, Purchase>();
    /**
     * Number of product-detail responses received in the current QueryProductDetails round.
     */
    int productTypesCount = 0;
    /**
     * Number of product-detail requests sent in the current round; when the response count reaches
     * it, native code is told the products are loaded.
     */
    int productTypesInitated = 0;
    /**
     * Set by GetAndRestorePurchasedItems so that an empty purchase query is reported as a failed
     * restore, and cleared once that report is sent.
     */
    boolean restorePurchase = false;
    /**
     * Id passed to the last MakePurchase call, used to find the owned purchase when the store
     * answers ITEM_ALREADY_OWNED.
     */
    String purchasingPack = "";

    public static synchronized CYWInAppBilling getInstance() {
        if (cywInAppBilling_instance == null) {
            cywInAppBilling_instance = new CYWInAppBilling();
        }
        return cywInAppBilling_instance;
    }

    public static void SetUserID(String userID) {

    }

    /**
     * Gives up once reconnectCount exceeds 3. Each disconnect adds one before retrying, and a
     * finished setup resets it to 0, so after four disconnects with no setup finishing in between
     * no further connection is started until ReconnectInappBilling resets the count.
     */
    void SetUpInappBilling() {
        if (reconnectCount > 3) return;
        // The client is created once with pending purchases enabled and this singleton as the
        // purchase listener; later calls only restart the connection.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(CYWUtil.GetInstance().GetContext())
                    .setListener(getInstance()).enablePendingPurchases().build();
        }
        billingClient.startConnection(getInstance());
    }

    int reconnectCount = 0;
    boolean isDisconnected = false;

    @Override
    public void onBillingServiceDisconnected() {
        // Counting before retrying is what lets SetUpInappBilling cap the retries.
        reconnectCount++;
        isDisconnected = true;
        SetUpInappBilling();
    }

    /**
     * Manual retry hook: it only acts after a disconnect, and clearing the count lifts the retry
     * cap so a fresh connection is attempted.
     */
    public static void ReconnectInappBilling() {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getInstance().isDisconnected) {
                    getInstance().reconnectCount = 0;
                    getInstance().SetUpInappBilling();
                }
            }
        });
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Resets the disconnect state whatever response code the setup returned.
        isDisconnected = false;
        reconnectCount = 0;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        // Becomes true when the batch holds subscription ids, so the one-time-product purchase
        // query runs only after the one-time batch returns; subscription purchases are queried by
        // GetAndRestorePurchasedItems.
        boolean shouldQueryPurchased = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails productDetails : list) {
                if (productDetails.getProductId().contains("sub")) shouldQueryPurchased = true;
                skuDetailsList.put(productDetails.getProductId(), productDetails);
            }
            if (!shouldQueryPurchased) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(), getInstance());
            }
            // One more request answered. For example, a round with one-time and subscription ids
            // sets the request count to 2, so the loaded callback fires on the second successful
            // response.
            productTypesCount++;
            if (productTypesCount == productTypesInitated) ProductsLoadedCallBack();
        } else ProductsLoadFailedCallBack(billingResult.getDebugMessage());
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Answers both the one-time query sent after product details load and the subscription
        // query sent by GetAndRestorePurchasedItems.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (purchases.size() == 0) {
                // An empty result only counts as a failure during a restore; the automatic
                // one-time query stays silent when nothing is owned.
                if (restorePurchase) {
                    restorePurchase = false;
                    ProductRestoreFailedCallBack("No Item to restore");
                }
            } else {
                for (Purchase purchase : purchases) {
                    // Owned purchases are cached, reported to native code with their JSON and
                    // signature, then acknowledged; the acknowledge result goes to
                    // onAcknowledgePurchaseResponse.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchasedItems.put(purchase.getProducts().get(0), purchase);
                        String purchaseData = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        ProductReceiptAdapterCallBack(purchase.getProducts().get(0), purchaseData, signature);
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, getInstance());
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        ProductPurchasePendingCallBack(purchase.getProducts().get(0));
                    } else ProductPurchaseCancelledCallBack(billingResult.getDebugMessage());
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchasedItems.put(purchase.getProducts().get(0), purchase);
                    String purchaseData = purchase.getOriginalJson();
                    String signature = purchase.getSignature();
                    ProductReceiptAdapterCallBack(purchase.getProducts().get(0), purchaseData, signature);
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, getInstance());
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    ProductPurchasePendingCallBack(purchase.getProducts().get(0));
                } else ProductPurchaseCancelledCallBack(billingResult.getDebugMessage());
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            ProductPurchaseCancelledCallBack(billingResult.getDebugMessage());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase ownedPurchase = null;
            if (purchasedItems.size() > 0)
                if (purchasedItems.containsKey(purchasingPack))
                    ownedPurchase = purchasedItems.get(purchasingPack);

            if (ownedPurchase != null) {
                String purchaseData = ownedPurchase.getOriginalJson();
                String signature = ownedPurchase.getSignature();
                ProductReceiptAdapterCallBack(ownedPurchase.getProducts().get(0), purchaseData, signature);
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(ownedPurchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, getInstance());
            } else ProductPurchaseCancelledCallBack(billingResult.getDebugMessage());
        } else {
            // Every other response code is reported through the restore-failed callback with the
            // store's debug message.
            ProductRestoreFailedCallBack(billingResult.getDebugMessage());
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }

    ////////////////////// ANDROID CALL BACK METHODS ///////////////////////////
    private static void ProductsLoadedCallBack() {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductsLoadedCallBack();
            }
        });
    }

    /**
     * Runs on the billing callback's thread and forwards the store's debug message to native code
     * on the UI thread.
     */
    private static void ProductsLoadFailedCallBack(String description) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductsLoadFailedCallBack(description);
            }
        });
    }

    /**
     * Called only after a consume succeeds, so native code learns of a completed consumable
     * purchase at that point.
     */
    private static void ProductPurchasedCallBack(String product) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductPurchasedCallBack(product);
            }
        });
    }

    /**
     * Fired for purchases in PENDING state; they are not cached, so IsItemPurchased stays false
     * until a later update reports them as purchased.
     */
    private static void ProductPurchasePendingCallBack(String product) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductPurchasePendingCallBack(product);
            }
        });
    }

    private static void ProductPurchaseFailedCallBack(String description) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductPurchaseFailedCallBack(description);
            }
        });
    }

    private static void ProductPurchaseCancelledCallBack(String description) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductPurchaseCancelledCallBack(description);
            }
        });
    }

    private static void ProductRestoreFailedCallBack(String description) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductRestoreFailedCallBack(description);
            }
        });
    }

    /**
     * Builds a JSON object of the form {"receipt":{"Currency":..,"Price":..,"PriceMicro":..}} from
     * the cached product details and sends it to native code together with the raw purchase JSON
     * and signature.
     */
    private static void ProductReceiptAdapterCallBack(String product, String reciept, String signature) {
        JSONObject purchaseReceipt = new JSONObject();
        JSONObject receiptInfo = new JSONObject();

        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(product);
            // Only JSONException is caught here, so the product's details must already be cached
            // by onProductDetailsResponse.
            try {
                if (product.contains("sub")) {
                    // Subscription prices come from the first pricing phase of the first offer;
                    // one-time products use their single offer.
                    purchaseReceipt.put("Currency", productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                    purchaseReceipt.put("Price", productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    purchaseReceipt.put("PriceMicro", productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
                } else {
                    purchaseReceipt.put("Currency", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    purchaseReceipt.put("Price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    purchaseReceipt.put("PriceMicro", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                }

                receiptInfo.put("receipt", purchaseReceipt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            try {
                purchaseReceipt.put("Currency", "Not Loaded");
                purchaseReceipt.put("Price", "Not Loaded");
                purchaseReceipt.put("PriceMicro", "Not Loaded");
                receiptInfo.put("receipt", purchaseReceipt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Serialised before posting so the runnable captures a finished string.
        String jsonData = receiptInfo.toString();

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeProductReceiptAdapterCallBack(product, reciept, signature, jsonData);
            }
        });
    }

    /// NATIVE CALL BACKS

    public static native void nativeProductsLoadedCallBack();

    public static native void nativeProductsLoadFailedCallBack(String description);

    public static native void nativeProductReceiptAdapterCallBack(String product, String reciept, String signature, String otherData);

    public static native void nativeProductPurchasedCallBack(String product);

    public static native void nativeProductPurchasePendingCallBack(String product);

    public static native void nativeProductPurchaseFailedCallBack(String description);

    public static native void nativeProductPurchaseCancelledCallBack(String description);

    public static native void nativeProductRestoreFailedCallBack(String description);

    /**
     * Always returns false; purchase results arrive through onPurchasesUpdated instead.
     */
    public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Queries owned subscriptions with the restore flag set, so an empty answer reaches native
     * code as a restore failure. One-time purchases are queried after product details load.
     */
    public static void GetAndRestorePurchasedItems() {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().restorePurchase = true;
                getInstance().billingClient.queryPurchasesAsync(QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(), getInstance());
            }
        });
    }

    /**
     * The counters are reset on the calling thread before the requests are posted, so a new round
     * ignores responses still expected from an older one.
     */
    public static void QueryProductDetails(String[] _productList) {
        getInstance().productTypesInitated = 0;
        getInstance().productTypesCount = 0;
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> inapps = new ArrayList();
                List<QueryProductDetailsParams.Product> subss = new ArrayList();
                for (int i = 0; i < _productList.length; i++) {
                    // Ids are split by the "sub" substring. For example, {"coins_100",
                    // "vip_sub_month"} gives one one-time request and one subscription request,
                    // and the request count ends at 2.
                    if (_productList[i].contains("sub")) {
                        subss.add(QueryProductDetailsParams.Product.newBuilder().setProductId(_productList[i]).setProductType(BillingClient.ProductType.SUBS).build()
                        );
                    } else {
                        inapps.add(QueryProductDetailsParams.Product.newBuilder().setProductId(_productList[i]).setProductType(BillingClient.ProductType.INAPP).build()
                        );
                    }
                }
                // The one-time request is always sent, even when every id is a subscription; the
                // subscription request is sent only when there is at least one subscription id.
                getInstance().productTypesInitated++;
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(inapps).build();
                getInstance().billingClient.queryProductDetailsAsync(queryProductDetailsParams, getInstance());
                if (subss.size() > 0) {
                    getInstance().productTypesInitated++;
                    QueryProductDetailsParams queryProductDetailsParamsSubs =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(subss).build();
                    getInstance().billingClient.queryProductDetailsAsync(queryProductDetailsParamsSubs, getInstance());
                }
            }
        });
    }

    /**
     * True only for ids whose details were returned by a successful QueryProductDetails round.
     */
    public static boolean ProductExist(String APP_ID) {
        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(APP_ID);
            return productDetails == null ? false : true;
        }
        return false;
    }

    /**
     * Returns the store's formatted price string, or "NOT AVAILABLE" when the id is not cached;
     * subscriptions use the first pricing phase of the first offer.
     */
    public static String GetPrice(String APP_ID) {
        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(APP_ID);
            if (productDetails != null) {
                if (APP_ID.contains("sub"))
                    return "" + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                else
                    return "" + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        }
        return "NOT AVAILABLE";
    }

    public static String GetDescription(String APP_ID) {
        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(APP_ID);
            if (productDetails != null)
                return productDetails.getDescription();
        }
        return "NOT AVAILABLE";
    }

    public static String GetTitle(String APP_ID) {
        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(APP_ID);
            if (productDetails != null)
                return productDetails.getTitle();
        }
        return "NOT AVAILABLE";
    }

    /**
     * Converts the micro-unit amount to a plain number: 990000 micros becomes "0.99". The float
     * division can show rounding in the printed digits.
     */
    public static String GetLocalPrice(String APP_ID) {
        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(APP_ID);
            if (productDetails != null) {
                if (APP_ID.contains("sub"))
                    return "" + (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0f);
                else
                    return "" + (productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0f);
            }
        }
        return "NOT AVAILABLE";
    }

    /**
     * Produces the same formatted price string as GetPrice.
     */
    public static String GetPriceLocalSymbol(String APP_ID) {
        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(APP_ID);
            if (productDetails != null) {
                if (APP_ID.contains("sub"))
                    return "" + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                else
                    return "" + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        }
        return "NOT AVAILABLE";
    }

    /**
     * Returns the ISO 4217 currency code reported for the product's price.
     */
    public static String GetCurrencyCode(String APP_ID) {
        if (getInstance().skuDetailsList != null) {
            ProductDetails productDetails = getInstance().skuDetailsList.get(APP_ID);
            if (productDetails != null) {
                if (APP_ID.contains("sub"))
                    return "" + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                else
                    return "" + productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }
        }
        return "NOT AVAILABLE";
    }

    /**
     * The id is recorded before the cache check, so an ALREADY_OWNED answer can find its purchase;
     * an id with no cached details launches nothing and sends no callback.
     */
    public static void MakePurchase(final String APP_ID) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().purchasingPack = APP_ID;
                if (getInstance().skuDetailsList.containsKey(APP_ID)) {
                    ProductDetails purchaseProduct = getInstance().skuDetailsList.get(APP_ID);

                    if (APP_ID.contains("sub")) {
                        // A subscription flow needs an offer token; the first offer is always
                        // chosen.
                        String offerId = purchaseProduct.getSubscriptionOfferDetails().get(0).getOfferToken();

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams
                                .newBuilder().setProductDetails(purchaseProduct)
                                .setOfferToken(offerId)
                                .build());

                        BillingFlowParams billingFlowParams = BillingFlowParams
                                .newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        // The outcome arrives later in onPurchasesUpdated.
                        getInstance().billingClient.launchBillingFlow( ((CYWActivity) CYWUtil.GetInstance().GetContext()), billingFlowParams);
                    } else {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams
                                .newBuilder().setProductDetails(purchaseProduct)
                                .build());

                        BillingFlowParams billingFlowParams = BillingFlowParams
                                .newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        getInstance().billingClient.launchBillingFlow(((CYWActivity) CYWUtil.GetInstance().GetContext()), billingFlowParams);
                    }
                }
            }
        });
    }

    /**
     * Reflects only purchases seen since the process started and not yet consumed.
     */
    public static boolean IsItemPurchased(String APP_ID) {
        if (getInstance().purchasedItems.containsKey(APP_ID))
            return true;
        return false;
    }

    /**
     * Consumes a cached purchase so a consumable can be bought again; ids that are not cached are
     * ignored.
     */
    public static void ConsumePurchase(final String APP_ID) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getInstance().purchasedItems.containsKey(APP_ID)) {
                    Purchase purchase = getInstance().purchasedItems.get(APP_ID);
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // On success the item leaves the cache and native code is told it
                                // was purchased, so delivery of a consumable happens after
                                // consumption.
                                getInstance().purchasedItems.remove(APP_ID);
                                ProductPurchasedCallBack(APP_ID);
                            } else {
                                // The entry is dropped on failure too, so IsItemPurchased returns
                                // false either way until the next purchase query adds it back.
                                getInstance().purchasedItems.remove(APP_ID);
                            }
                        }
                    };
                    getInstance().billingClient.consumeAsync(consumeParams, listener);
                }
            }
        });
    }
}
