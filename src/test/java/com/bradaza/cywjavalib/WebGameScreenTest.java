/*
 * Drives the web game screen through NativeWebGameScreen's static calls as the game would, with
 * ChromeWebGameView as the implementation. Robolectric's ShadowWebView shows what the view loaded
 * or ran. setUp stops and clears any SimpleWebServer left in the static mWebServer, resets the
 * static view flags, builds a resumed CYWActivity, and writes a small page under its files folder
 * for the local server to serve at PAGE. Most tests open the screen with Open, run the main looper
 * so the UI-thread work is done, then check the layout children, calls recorded in NativeGame, or
 * real HTTP requests to port 8080. tearDown unloads and destroys whatever a test left open.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The web game screen, opened through the static entry points as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebGameScreenTest {

    /**
     * The name of the screen class handed to CreateView.
     */
    static final String CLASS = "com.bradaza.cywjavalib.ChromeWebGameView";
    /**
     * Ends with "?" so that tests can append a query; the page lives under R7HTML in the
     * activity's files folder.
     */
    static final String PAGE = "http://localhost:8080/R7HTML/index.html?";

    private ActivityController<CYWActivity> controller;
    private CYWActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        NativeGame.calls.clear();
        Field server = NativeWebGameScreen.class.getDeclaredField("mWebServer");
        server.setAccessible(true);
        // A server left from an earlier test, which an activity's resume may have restarted.
        if (server.get(null) != null) ((SimpleWebServer) server.get(null)).stop();
        server.set(null, null);
        // These static flags outlive each test, so each is reset to its starting value.
        NativeWebGameScreen.hudVisible = true;
        NativeWebGameScreen.jackpotLoungeView = false;
        NativeWebGameScreen.loyaltyMallView = false;
        controller = Robolectric.buildActivity(CYWActivity.class).setup();
        activity = controller.get();
        File page = new File(activity.getFilesDir(), "R7HTML/index.html");
        page.getParentFile().mkdirs();
        // The first test expects a request for PAGE to return exactly these bytes with type
        // text/html.
        Files.write(page.toPath(), "<html>game</html>".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        NativeWebGameScreen.UnloadURLInBackground();
        // Followed by Idle so that the queued removal finishes before the next test.
        NativeWebGameScreen.DestroyView();
        Idle();
    }

    static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowWebView Open() {
        // Opens at 640 by 1136 with the query "user=7&room=2" appended to PAGE.
        NativeWebGameScreen.CreateView(CLASS, PAGE + "user=7&room=2", 640, 1136, 0, true);
        Idle();
        // The game view is child 0 of the shared layout; the loader image and progress bar follow
        // at 1 and 2.
        webView = (WebView) NativeWebGameScreen.layout.getChildAt(0);
        return shadowOf(webView);
    }

    private static int Status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request and throws when nothing listens on the port;
            // Served turns that into false.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static boolean Served() {
        try {
            // PAGE + "a" asks for index.html with the query "a", which the server drops, so 200
            // means the server is up and serving the page.
            return Status(PAGE + "a") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void openLoadsTheRewrittenUrlFromTheLocalServerWithLoaderAndHud() throws Exception {
        ShadowWebView shadow = Open();
        // The query on a localhost page is URL-encoded as one value: '=' becomes %3D and '&'
        // becomes %26.
        assertEquals(PAGE + "user%3D7%26room%3D2", shadow.getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("text/html", connection.getContentType());
        assertEquals("<html>game</html>", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // A file that does not exist under the folder answers 404.
        assertEquals(404, Status("http://localhost:8080/R7HTML/missing.js"));

        assertTrue(RSGenericUtils.isWebGameActive);
        assertNotNull(NativeWebGameScreen.layout.getParent());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(NativeWebGameScreen.layout.getChildAt(1) instanceof ImageView);
        assertTrue(NativeWebGameScreen.layout.getChildAt(2) instanceof ProgressBar);
        // Finding the CYWTextView with id PrimaryCurrency shows that the HUD layout was inflated
        // into the activity.
        assertTrue(activity.findViewById(R.id.PrimaryCurrency) instanceof CYWTextView);
    }

    @Test
    public void openInLinearLayoutKeepsOtherUrlsAndSizesTheView() {
        // Opens 300 wide and 200 high in the linear layout; a URL that is not on localhost is
        // expected to load unchanged, with no HUD made.
        NativeWebGameScreen.CreateView(CLASS, "https://example.test/game", 300, 200, false, 0, false, true,
                NativeWebGameScreen.eLinearViewLayout, false);
        Idle();
        webView = (WebView) NativeWebGameScreen.layout.getChildAt(0);
        assertEquals("https://example.test/game", shadowOf(webView).getLastLoadedUrl());
        assertEquals(300, webView.getLayoutParams().width);
        assertEquals(200, webView.getLayoutParams().height);
        assertNull(NativeWebGameScreen.hudView);

        // Resizing sets new layout params on the same view once the UI work has run.
        NativeWebGameScreen.UpdateWebviewSize(400, 250);
        Idle();
        assertEquals(400, webView.getLayoutParams().width);
        assertEquals(250, webView.getLayoutParams().height);
    }

    @Test
    public void pageLoadedAndRendererGoneReachTheGame() {
        ShadowWebView shadow = Open();
        // onPageFinished fires twice, first as the game and then with the lounge flag set; each
        // time is expected to reach a different callback once.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        NativeWebGameScreen.SetJackpotLoungeView(true);
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // A null detail is passed, which the handler never reads.
        shadow.getWebViewClient().onRenderProcessGone(webView, null);
        Idle();
        assertEquals(1, NativeGame.Of("nativeGameLoaded").size());
        assertEquals(1, NativeGame.Of("nativeLoungeLoaded").size());
        assertEquals(1, NativeGame.Of("nativeHandleRenderProcessGone").size());
    }

    @Test
    public void pageCallbacksAreRoutedByLoungeThenMall() {
        NativeWebGameScreen.NativeWebViewJavaScriptInterface page =
                (NativeWebGameScreen.NativeWebViewJavaScriptInterface) Open().getJavascriptInterface("Android");
        page.Callback("game");
        NativeWebGameScreen.SetLoyaltyMallView(true);
        // With only the mall flag set, Callback goes to the mall callback; once the lounge flag is
        // also set, the lounge wins, so the lounge is checked first.
        page.Callback("mall");
        NativeWebGameScreen.SetJackpotLoungeView(true);
        page.Callback("lounge");
        Idle();
        assertEquals(Arrays.asList(Arrays.asList("game")), NativeGame.Of("nativeJSCallBack"));
        assertEquals(Arrays.asList(Arrays.asList("mall")), NativeGame.Of("nativeLoyaltyMallJSCallBack"));
        assertEquals(Arrays.asList(Arrays.asList("lounge")), NativeGame.Of("nativeLoungeJSCallBack"));
    }

    @Test
    public void messagesAndConfigReachThePage() {
        ShadowWebView shadow = Open();
        NativeWebGameScreen.PostMessagesToRSMachine("{ event: 'spin' }");
        assertEquals("window.postMessage({ event: 'spin' }, '*');", shadow.getLastEvaluatedJavascript());
        // Volume ints become booleans: nonzero gives true, so 1 and 2 give true and 0 gives false.
        NativeWebGameScreen.SetVolume(1);
        assertEquals("window.postMessage({ event: 'volume', volume: true }, '*');", shadow.getLastEvaluatedJavascript());
        NativeWebGameScreen.SetMusicVolume(0);
        assertEquals("window.postMessage({ event: 'music_volume', volume: false }, '*');", shadow.getLastEvaluatedJavascript());
        NativeWebGameScreen.SetSFXVolume(2);
        assertEquals("window.postMessage({ event: 'sfx_volume', volume: true }, '*');", shadow.getLastEvaluatedJavascript());
        // A true second argument switches to the msgId form of the message.
        NativeWebGameScreen.SetMusicVolume(1, true);
        assertEquals("window.postMessage({ msgId: 'xc2rgMusicStatusChanged', status:true}, '*');", shadow.getLastEvaluatedJavascript());
        NativeWebGameScreen.SetSFXVolume(0, true);
        assertEquals("window.postMessage({ msgId: 'xc2rgSoundEffectsStatusChanged', status:false}, '*');", shadow.getLastEvaluatedJavascript());
        // In the four-argument form the sound level depends on both the volume and the last
        // argument; the three calls pin the mapping (1,5) to 0, (1,0) to 1 and (0,0) to 2.
        NativeWebGameScreen.SetSFXVolume(1, false, true, 5);
        assertEquals("window.postMessage({ switchSoundLevel:{ soundLevel: 0}}, '*');", shadow.getLastEvaluatedJavascript());
        NativeWebGameScreen.SetSFXVolume(1, false, true, 0);
        assertEquals("window.postMessage({ switchSoundLevel:{ soundLevel: 1}}, '*');", shadow.getLastEvaluatedJavascript());
        NativeWebGameScreen.SetSFXVolume(0, false, true, 0);
        assertEquals("window.postMessage({ switchSoundLevel:{ soundLevel: 2}}, '*');", shadow.getLastEvaluatedJavascript());
        // Config text runs as given, without the postMessage wrapper.
        NativeWebGameScreen.SetSlotMachineConfig("setConfig({ lines: 20 });");
        assertEquals("setConfig({ lines: 20 });", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void viewInitializedHidesTheLoaderAndShowsTheGameOnce() {
        Open();
        // The first report shows the game and drops the loader image and progress bar, leaving the
        // game view and the HUD.
        NativeWebGameScreen.ViewInitialized();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(2, NativeWebGameScreen.layout.getChildCount());

        webView.setVisibility(View.INVISIBLE);
        // A second report changes nothing, so the game is shown only once.
        NativeWebGameScreen.ViewInitialized();
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // A late report from a page whose screen is gone is dropped.
        NativeWebGameScreen.DestroyView();
        Idle();
        NativeWebGameScreen.ViewInitialized();
        Idle();
    }

    @Test
    public void showAndHideTheViewHudAndLogo() {
        Open();
        View hud = NativeWebGameScreen.hudView;
        // Hiding the view also hides the HUD.
        NativeWebGameScreen.HideView();
        assertEquals(View.GONE, NativeWebGameScreen.layout.getVisibility());
        assertEquals(View.GONE, hud.getVisibility());
        NativeWebGameScreen.HideHUD();
        NativeWebGameScreen.ShowView();
        assertEquals(View.VISIBLE, NativeWebGameScreen.layout.getVisibility());
        // ShowView leaves hidden a HUD that HideHUD hid.
        assertEquals(View.GONE, hud.getVisibility());
        NativeWebGameScreen.ShowHUD();
        assertEquals(View.VISIBLE, hud.getVisibility());
        // SetLoyaltyMallView(false) is expected to hide a HUD that is showing.
        NativeWebGameScreen.SetLoyaltyMallView(false);
        assertEquals(View.GONE, hud.getVisibility());

        NativeWebGameScreen.HideHUDWithTransition();
        // The transitions are animated; idling three seconds lets each one end, at -200 and then
        // back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-200f, hud.getTranslationY(), 0f);
        NativeWebGameScreen.ShowHUDWithTransition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, hud.getTranslationY(), 0f);

        // Child 1 is the logo image, which SetLogoVisible shows again.
        View logo = NativeWebGameScreen.layout.getChildAt(1);
        logo.setVisibility(View.GONE);
        NativeWebGameScreen.SetLogoVisible();
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    @Test
    public void reloadAndDestroy() {
        ShadowWebView shadow = Open();
        // Reload loads the given URL in the same view.
        NativeWebGameScreen.Reload("http://localhost:8080/R7HTML/other.html");
        assertEquals("http://localhost:8080/R7HTML/other.html", shadow.getLastLoadedUrl());

        View layout = NativeWebGameScreen.layout;
        // Destroying is expected to detach the layout and HUD, destroy the view, clear
        // isWebGameActive and stop the local server; opening again starts it.
        NativeWebGameScreen.DestroyView();
        Idle();
        assertNull(layout.getParent());
        assertTrue(shadow.wasDestroyCalled());
        assertNull(activity.findViewById(R.id.PrimaryCurrency));
        assertFalse(RSGenericUtils.isWebGameActive);
        assertFalse(Served());

        Open();
        assertTrue(Served());
    }

    @Test
    public void backgroundLoadAndUnload() {
        // A second preload while one is held is expected to be ignored, so one hidden view with
        // the first URL remains.
        NativeWebGameScreen.LoadURLInBackground("http://localhost:8080/R7HTML/next.html");
        NativeWebGameScreen.LoadURLInBackground("http://localhost:8080/R7HTML/ignored.html");
        assertEquals(1, NativeWebGameScreen.layoutBackgroundLoader.getChildCount());
        WebView hidden = (WebView) NativeWebGameScreen.layoutBackgroundLoader.getChildAt(0);
        assertEquals("http://localhost:8080/R7HTML/next.html", shadowOf(hidden).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, hidden.getVisibility());

        // Unloading destroys the hidden view but keeps the holder layout.
        NativeWebGameScreen.UnloadURLInBackground();
        assertEquals(0, NativeWebGameScreen.layoutBackgroundLoader.getChildCount());
        assertTrue(shadowOf(hidden).wasDestroyCalled());
    }

    @Test
    public void pauseStopsAndResumeRestartsServerAndPage() {
        ShadowWebView shadow = Open();
        // Pausing the activity pauses the view and stops the server; resuming brings both back.
        controller.pause();
        assertTrue(shadow.wasOnPauseCalled());
        assertFalse(Served());
        controller.resume();
        assertTrue(shadow.wasOnResumeCalled());
        assertTrue(Served());
    }

    @Test
    public void rotationReachesTheGameOnlyWithDualOrientation() throws Exception {
        // Opened with the settings under which rotation reaches the game; EnableAutoRotate then
        // asks for sensor orientation.
        NativeWebGameScreen.CreateView(CLASS, PAGE + "a=1", 640, 1136, true, 0, false, false,
                NativeWebGameScreen.eDefautViewLayout, true);
        Idle();
        NativeWebGameScreen.EnableAutoRotate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        // The orientation report arrives from another thread, so the test runs the looper, then
        // polls up to 100 times at 20 ms, about two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < 100 && NativeGame.Of("nativeOrientationChanged").isEmpty(); i++) Thread.sleep(20);
        // Portrait is reported as true.
        assertEquals(Collections.singletonList(Arrays.asList(true)), NativeGame.Of("nativeOrientationChanged"));
        assertEquals(1, NativeGame.Of("nativeHUDOrientationChanged").size());

        // With auto-rotate off the screen is held to landscape, and the landscape change that
        // follows is expected not to reach the game.
        NativeWebGameScreen.DisableAutoRotate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(portrait);
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // After the landscape change, EnableAutoRotate is expected to keep SENSOR_LANDSCAPE rather
        // than SENSOR as before.
        NativeWebGameScreen.EnableAutoRotate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        NativeWebGameScreen.DisableAutoRotateOnPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        // Gives any late report time to arrive; the count must stay at the single portrait report.
        Thread.sleep(100);
        assertEquals(1, NativeGame.Of("nativeOrientationChanged").size());
    }
}
