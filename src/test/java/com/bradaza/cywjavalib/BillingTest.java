/*
 * Checks start-up, CYWUtil and Google billing under Robolectric. Each test gets a fresh
 * CYWActivity through Start, which clears the recorded game calls and, by reflection, the billing
 * singleton before it enables billing, so state does not carry from one test to the next.
 * Callbacks recorded in NativeGame are read only after Idle has run the main looper's queued
 * tasks. tearDown resets BillingClient.paid and the Amazon flag, the static switches that tests
 * change.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, CYWUtil and Google billing, with the game and the store as their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** "MIIBIjANBgkq" in hex, XORed with the salt. */
    static final String KEY = "1775137E13561B72185B314D";
    static final String SALT = "5A3C";

    private CYWActivity activity;

    /** Starts the program as Android does, with billing enabled for that store. */
    static CYWActivity Start(CYWUtil.BILLING_STORE store) throws Exception {
        NativeGame.calls.clear();
        // Nulling the private singleton field makes getInstance build a new billing object, so
        // each start has its own connection state.
        Field instance = CYWInAppBilling.class.getDeclaredField("cywInAppBilling_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Billing must be enabled before the activity is built, because onCreate reads
        // IsBillingEnabled and GetTargetStore.
        CYWUtil.GetInstance().EnableBilling(store, KEY, SALT);
        // setup() takes the activity through create, start and resume, as a launch does.
        CYWActivity activity = Robolectric.buildActivity(CYWActivity.class).setup().get();
        Idle();
        return activity;
    }

    static void Idle() {
        // Runs every task queued on the main looper, so posted callbacks reach NativeGame before
        // the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        activity = Start(CYWUtil.BILLING_STORE.GOOGLE);
    }

    @After
    public void tearDown() {
        BillingClient.paid = false;
        CYWUtil.SetAmazonApp(false);
    }

    @Test
    public void startHandsOnTheContextAndConnectsGoogleBillingOnly() throws Exception {
        assertSame(activity, CYWUtil.GetInstance().GetContext());
        assertSame(activity, CYWActivity._activity);
        assertNotNull(CYWInAppBilling.getInstance().billingClient);
        assertFalse(CYWInAppBilling.getInstance().isDisconnected);

        // A second start with AMAZON replaces the singleton; onCreate skips SetUpInappBilling, so
        // billingClient stays null, and IsAmazonApp is expected to be true.
        Start(CYWUtil.BILLING_STORE.AMAZON);
        assertNull(CYWInAppBilling.getInstance().billingClient);
        assertTrue(CYWUtil.IsAmazonApp());
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals("12", CYWUtil.GetVersionCode());
        assertEquals("2.3.1", CYWUtil.GetVersionName());
    }

    @Test
    public void storeKeyAndAmazonChannel() {
        CYWUtil util = CYWUtil.GetInstance();
        assertTrue(util.IsBillingEnabled());
        assertEquals(CYWUtil.BILLING_STORE.GOOGLE, util.GetTargetStore());
        // GetBase64EncodedPublicKey must turn KEY and SALT into the plain text asserted here.
        assertEquals("MIIBIjANBgkq", util.GetBase64EncodedPublicKey());

        CYWUtil.SetAmazonApp(true);
        // SetAmazonApp(true) is expected to set AppsFlyer's out-of-store channel to "amazon".
        assertEquals("amazon", AppsFlyerLib.getInstance().getOutOfStore(activity));
    }

    @Test
    public void productsLoadOnceForBothTypes() {
        // One in-app id, one subscription id and one unknown id; both product types are queried,
        // yet the loaded callback is expected only once.
        CYWInAppBilling.QueryProductDetails(new String[] {"coins_pack_small", "vip_sub_monthly", "no_such_pack"});
        Idle();
        assertEquals(1, NativeGame.Of("nativeProductsLoadedCallBack").size());

        assertTrue(CYWInAppBilling.ProductExist("coins_pack_small"));
        assertEquals("Small Coin Pack", CYWInAppBilling.GetTitle("coins_pack_small"));
        assertEquals("100,000 coins", CYWInAppBilling.GetDescription("coins_pack_small"));
        assertEquals("$1.99", CYWInAppBilling.GetPrice("coins_pack_small"));
        assertEquals("$1.99", CYWInAppBilling.GetPriceLocalSymbol("coins_pack_small"));
        // GetLocalPrice drops the symbol: "$1.99" becomes "1.99".
        assertEquals("1.99", CYWInAppBilling.GetLocalPrice("coins_pack_small"));
        assertEquals("USD", CYWInAppBilling.GetCurrencyCode("coins_pack_small"));

        assertEquals("VIP Club", CYWInAppBilling.GetTitle("vip_sub_monthly"));
        assertEquals("$4.99", CYWInAppBilling.GetPrice("vip_sub_monthly"));
        assertEquals("$4.99", CYWInAppBilling.GetPriceLocalSymbol("vip_sub_monthly"));
        assertEquals("4.99", CYWInAppBilling.GetLocalPrice("vip_sub_monthly"));
        assertEquals("USD", CYWInAppBilling.GetCurrencyCode("vip_sub_monthly"));

        assertFalse(CYWInAppBilling.ProductExist("no_such_pack"));
        for (String value : Arrays.asList(CYWInAppBilling.GetTitle("no_such_pack"), CYWInAppBilling.GetDescription("no_such_pack"),
                CYWInAppBilling.GetPrice("no_such_pack"), CYWInAppBilling.GetLocalPrice("no_such_pack"),
                CYWInAppBilling.GetPriceLocalSymbol("no_such_pack"), CYWInAppBilling.GetCurrencyCode("no_such_pack"))) {
            // Each getter answers "NOT AVAILABLE" for an id the store did not return.
            assertEquals("NOT AVAILABLE", value);
        }
    }

    @Test
    public void failedProductLoadIsReported() {
        // Calls the response handler directly with code 3 and no list; the debug message is
        // expected to be handed to the game unchanged.
        CYWInAppBilling.getInstance().onProductDetailsResponse(new BillingResult(3, "Billing unavailable"), null);
        Idle();
        assertEquals(Arrays.asList("Billing unavailable"), NativeGame.Of("nativeProductsLoadFailedCallBack").get(0));
        assertTrue(NativeGame.Of("nativeProductsLoadedCallBack").isEmpty());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        CYWInAppBilling.QueryProductDetails(new String[] {"coins_pack_small"});
        Idle();
        CYWInAppBilling.MakePurchase("coins_pack_small");
        Idle();
        // With BillingClient.paid unset, the purchase ends as a cancel, with no receipt and
        // nothing owned.
        assertEquals(1, NativeGame.Of("nativeProductPurchaseCancelledCallBack").size());
        assertTrue(NativeGame.Of("nativeProductReceiptAdapterCallBack").isEmpty());
        assertFalse(CYWInAppBilling.IsItemPurchased("coins_pack_small"));
    }

    @Test
    public void paidPurchaseGivesAReceiptThenIsOwnedThenConsumed() throws Exception {
        BillingClient.paid = true;
        CYWInAppBilling.QueryProductDetails(new String[] {"coins_pack_small"});
        Idle();
        CYWInAppBilling.MakePurchase("coins_pack_small");
        Idle();
        // Receipt arguments in order: product id, purchase JSON, a non-empty third value, and a
        // JSON block with the price.
        List<Object> receipt = NativeGame.Of("nativeProductReceiptAdapterCallBack").get(0);
        assertEquals("coins_pack_small", receipt.get(0));
        assertEquals("coins_pack_small", new JSONObject((String) receipt.get(1)).getString("productId"));
        assertFalse(((String) receipt.get(2)).isEmpty());
        JSONObject price = new JSONObject((String) receipt.get(3)).getJSONObject("receipt");
        assertEquals("USD", price.getString("Currency"));
        assertEquals("$1.99", price.getString("Price"));
        // PriceMicro is the price times one million: 1.99 gives 1990000.
        assertEquals(1990000L, price.getLong("PriceMicro"));
        assertTrue(CYWInAppBilling.IsItemPurchased("coins_pack_small"));

        // Buying an item that is already owned is expected to send the same receipt again.
        CYWInAppBilling.MakePurchase("coins_pack_small");
        Idle();
        assertEquals(receipt, NativeGame.Of("nativeProductReceiptAdapterCallBack").get(1));

        // Consuming reports nativeProductPurchasedCallBack with the id and clears ownership.
        CYWInAppBilling.ConsumePurchase("coins_pack_small");
        Idle();
        assertEquals(Arrays.asList("coins_pack_small"), NativeGame.Of("nativeProductPurchasedCallBack").get(0));
        assertFalse(CYWInAppBilling.IsItemPurchased("coins_pack_small"));
        assertTrue(NativeGame.Of("nativeProductPurchaseCancelledCallBack").isEmpty());
    }

    @Test
    public void pendingAndFailedPurchaseUpdates() throws Exception {
        // Purchase JSON with purchaseState 4; the test expects it to be reported as pending and
        // not owned.
        Purchase pending = new Purchase("{\"productId\":\"coins_pack_small\",\"purchaseState\":4}", "");
        CYWInAppBilling.getInstance().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Arrays.asList(pending));
        // Response code 6 with a message is expected to reach the game as a restore failure that
        // carries that message.
        CYWInAppBilling.getInstance().onPurchasesUpdated(new BillingResult(6, "Error"), null);
        Idle();
        assertEquals(Arrays.asList("coins_pack_small"), NativeGame.Of("nativeProductPurchasePendingCallBack").get(0));
        assertEquals(Arrays.asList("Error"), NativeGame.Of("nativeProductRestoreFailedCallBack").get(0));
        assertFalse(CYWInAppBilling.IsItemPurchased("coins_pack_small"));
    }

    @Test
    public void restoreReportsNothingOrTheOwnedSubscription() {
        // With nothing bought, the restore reports "No Item to restore".
        CYWInAppBilling.GetAndRestorePurchasedItems();
        Idle();
        assertEquals(Arrays.asList("No Item to restore"), NativeGame.Of("nativeProductRestoreFailedCallBack").get(0));

        BillingClient.paid = true;
        CYWInAppBilling.QueryProductDetails(new String[] {"vip_sub_monthly"});
        Idle();
        CYWInAppBilling.MakePurchase("vip_sub_monthly");
        Idle();
        // Cleared so that only the restore's own callbacks are checked below.
        NativeGame.calls.clear();
        CYWInAppBilling.GetAndRestorePurchasedItems();
        Idle();
        List<Object> receipt = NativeGame.Of("nativeProductReceiptAdapterCallBack").get(0);
        assertEquals("vip_sub_monthly", receipt.get(0));
        // The restored subscription's price block carries its $4.99 price.
        assertTrue(((String) receipt.get(3)).contains("$4.99"));
        assertTrue(NativeGame.Of("nativeProductRestoreFailedCallBack").isEmpty());
    }

    @Test
    public void disconnectionReconnectsUpToTheLimitThenOnRequest() {
        CYWInAppBilling billing = CYWInAppBilling.getInstance();
        // A disconnect below the limit reconnects at once, so isDisconnected stays false.
        billing.onBillingServiceDisconnected();
        Idle();
        assertFalse(billing.isDisconnected);

        // At reconnectCount 3 no retry is expected, and the disconnected state is kept.
        billing.reconnectCount = 3;
        billing.onBillingServiceDisconnected();
        Idle();
        assertTrue(billing.isDisconnected);

        // A reconnect that the game asks for clears the flag and resets the count to 0.
        CYWInAppBilling.ReconnectInappBilling();
        Idle();
        assertFalse(billing.isDisconnected);
        assertEquals(0, billing.reconnectCount);
    }
}
