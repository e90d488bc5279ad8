/*
 * Part of the native game's stand-in (see NativeGame): the native callbacks of NativeWebGameScreen.
 */
package com.bradaza.cywjavalib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these instead of NativeWebGameScreen's native methods; each only records its
 * name and arguments in NativeGame, reaching no native code.
 */
@Implements(NativeWebGameScreen.class)
public class ShadowNativeWebGameScreen {

    @Implementation
    protected static void nativeGameLoaded() {
        NativeGame.Received("nativeGameLoaded");
    }

    @Implementation
    protected static void nativeJSCallBack(String jsResult) {
        NativeGame.Received("nativeJSCallBack", jsResult);
    }

    @Implementation
    protected static void nativeHandleRenderProcessGone() {
        NativeGame.Received("nativeHandleRenderProcessGone");
    }

    @Implementation
    protected static void nativeLoyaltyMallJSCallBack(String jsResult) {
        NativeGame.Received("nativeLoyaltyMallJSCallBack", jsResult);
    }

    @Implementation
    protected static void nativeLoungeJSCallBack(String jsResult) {
        NativeGame.Received("nativeLoungeJSCallBack", jsResult);
    }

    @Implementation
    protected static void nativeLoungeLoaded() {
        NativeGame.Received("nativeLoungeLoaded");
    }

    @Implementation
    protected static void nativeOrientationChanged(boolean isPortrait) {
        NativeGame.Received("nativeOrientationChanged", isPortrait);
    }

    @Implementation
    protected static void nativeHUDOrientationChanged() {
        NativeGame.Received("nativeHUDOrientationChanged");
    }
}
