/*
 * Part of the native game's stand-in (see NativeGame): the native callbacks of CYWInAppBilling.
 */
package com.bradaza.cywjavalib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these instead of CYWInAppBilling's native methods, so each callback reaches no
 * native code and only records its name and arguments in NativeGame.
 */
@Implements(CYWInAppBilling.class)
public class ShadowCYWInAppBilling {

    @Implementation
    protected static void nativeProductsLoadedCallBack() {
        NativeGame.Received("nativeProductsLoadedCallBack");
    }

    @Implementation
    protected static void nativeProductsLoadFailedCallBack(String description) {
        NativeGame.Received("nativeProductsLoadFailedCallBack", description);
    }

    @Implementation
    protected static void nativeProductReceiptAdapterCallBack(String product, String reciept, String signature, String otherData) {
        NativeGame.Received("nativeProductReceiptAdapterCallBack", product, reciept, signature, otherData);
    }

    @Implementation
    protected static void nativeProductPurchasedCallBack(String product) {
        NativeGame.Received("nativeProductPurchasedCallBack", product);
    }

    @Implementation
    protected static void nativeProductPurchasePendingCallBack(String product) {
        NativeGame.Received("nativeProductPurchasePendingCallBack", product);
    }

    @Implementation
    protected static void nativeProductPurchaseFailedCallBack(String description) {
        NativeGame.Received("nativeProductPurchaseFailedCallBack", description);
    }

    @Implementation
    protected static void nativeProductPurchaseCancelledCallBack(String description) {
        NativeGame.Received("nativeProductPurchaseCancelledCallBack", description);
    }

    @Implementation
    protected static void nativeProductRestoreFailedCallBack(String description) {
        NativeGame.Received("nativeProductRestoreFailedCallBack", description);
    }
}
