/*
 * Part of the native game's stand-in (see NativeGame): a short example that plays the game's part.
 * Android, here Robolectric, starts CYWActivity; the example then calls the entry points as the native
 * game would, and prints each native callback that came back and the last script the page got.
 * Run it with: mvn -q test -Dtest=GameHostExample
 */
package com.bradaza.cywjavalib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    private static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playTheGame() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "R7HTML/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html><body>slots</body></html>".getBytes(StandardCharsets.UTF_8));
        // A made-up key: "MIIBIjANBgkq" in hex, XORed with the salt "5A3C".
        CYWUtil.GetInstance().EnableBilling(CYWUtil.BILLING_STORE.GOOGLE, "1775137E13561B72185B314D", "5A3C");
        Robolectric.buildActivity(CYWActivity.class).setup();
        Idle();

        CYWInAppBilling.QueryProductDetails(new String[] {"coins_pack_small", "vip_sub_monthly"});
        Idle();
        for (String product : new String[] {"coins_pack_small", "vip_sub_monthly"}) {
            System.out.println("product " + product + ": " + CYWInAppBilling.GetTitle(product) + ", " + CYWInAppBilling.GetPrice(product));
        }
        CYWInAppBilling.MakePurchase("coins_pack_small");
        Idle();
        CYWInAppBilling.GetAndRestorePurchasedItems();
        Idle();

        NativeWebGameScreen.CreateView("com.bradaza.cywjavalib.ChromeWebGameView",
                "http://localhost:8080/R7HTML/index.html?user=42&lang=en", 1280, 720, 0, true);
        Idle();
        WebView webView = (WebView) NativeWebGameScreen.layout.getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        System.out.println("GET " + shadow.getLastLoadedUrl() + " -> " + connection.getResponseCode());
        connection.disconnect();

        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        ((NativeWebGameScreen.NativeWebViewJavaScriptInterface) shadow.getJavascriptInterface("Android")).Callback("{\"event\":\"spin\"}");
        Idle();
        NativeWebGameScreen.ViewInitialized();
        NativeWebGameScreen.SetVolume(1);
        System.out.println("last script the page got: " + shadow.getLastEvaluatedJavascript());
        NativeWebGameScreen.DestroyView();
        Idle();

        System.out.println("native callbacks, in order:");
        synchronized (NativeGame.calls) {
            for (List<Object> call : NativeGame.calls) System.out.println("  " + call);
        }
    }
}
