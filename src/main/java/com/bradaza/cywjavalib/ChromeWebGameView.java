/*
 * Implements the web game screen with android.webkit.WebView by filling the hooks that
 * NativeWebGameScreen calls. LoadGameImp builds the main view on the UI thread and hides it. It
 * adds the view, the loader and an optional inflated HUD to the shared layout, then loads URL.
 * onPageFinished reports GameLoaded, and a lost renderer goes to nativeHandleRenderProcessGone.
 * Every later hook uses the same webView field, so it needs LoadGameImp to have run and
 * RemoveGameImp not yet. A second, invisible view in layoutBackgroundLoader preloads a URL until
 * UnloadURLInBackgroundImp destroys it.
 */
package com.bradaza.cywjavalib;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * A web game screen on android.webkit.WebView. Pages call the game through the JavaScript interface
 * named "Android": Android.Callback(text).
 */
public class ChromeWebGameView extends NativeWebGameScreen
{
    private WebView webView = null;
    /**
     * Holds one preloading view at a time: set by LoadURLInBackgroundImp and cleared by
     * UnloadURLInBackgroundImp.
     */
    private WebView backgroundWebView = null;

    /**
     * Both the game view and the background view get JavaScript and DOM storage, with CYWUtil's
     * activity as context.
     */
    private static WebView NewWebView()
    {
        WebView view = new WebView(CYWUtil.GetInstance().GetContext());
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        return view;
    }

    @Override
    protected void LoadGameImp()
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                webView = NewWebView();
                webView.addJavascriptInterface(new NativeWebViewJavaScriptInterface(), "Android");
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        GameLoaded();
                    }

                    @Override
                    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
                    {
                        nativeHandleRenderProcessGone();
                        // Returning true tells WebView that the crash was handled, so the app
                        // process is not killed along with the renderer.
                        return true;
                    }
                });
                // Hidden until ViewInitialized calls ShowGame.
                webView.setVisibility(View.INVISIBLE);
                layout.addView(webView, childParams);
                ShowLoader();

                // A HUD is inflated only when the game asked for one and GetHUDId gives a nonzero
                // layout id; it starts shown or GONE according to hudVisible.
                int hudId = GetHUDId();
                if (nativeHudNeeded && hudId != 0)
                {
                    hudView = LayoutInflater.from(CYWUtil.GetInstance().GetContext()).inflate(hudId, layout, false);
                    hudView.setVisibility(hudVisible ? View.VISIBLE : View.GONE);
                    layout.addView(hudView);
                }
                webView.loadUrl(URL);
            }
        });
    }

    @Override
    protected void ShowGame()
    {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void ReloadGameImp(final String url)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    protected void RemoveGameImp()
    {
        // Runs on the caller's thread, unlike load and reload, which post to the UI thread; the
        // view is detached before it is destroyed.
        layout.removeView(webView);
        webView.destroy();
        webView = null;
        if (hudView != null)
        {
            layout.removeView(hudView);
            hudView = null;
        }
    }

    @Override
    protected void PostMessage(String json)
    {
        // The JSON text is placed as is inside the call, so it must already be a JavaScript
        // expression: "{ event: 'spin' }" becomes window.postMessage({ event: 'spin' }, '*');.
        webView.evaluateJavascript("window.postMessage(" + json + ", '*');", null);
    }

    @Override
    protected void PostConfig(String js_qury)
    {
        webView.evaluateJavascript(js_qury, null);
    }

    @Override
    protected void onResumeImp()
    {
        webView.onResume();
    }

    @Override
    protected void onPauseImp()
    {
        webView.onPause();
    }

    @Override
    protected void UpdateWebviewSizeImp()
    {
        webView.setLayoutParams(childParams);
    }

    @Override
    public void LoadURLInBackgroundImp(String url)
    {
        // The holder layout is made once and laid over the activity content at full size; later
        // preloads reuse it.
        if (layoutBackgroundLoader == null)
        {
            layoutBackgroundLoader = new RelativeLayout(CYWUtil.GetInstance().GetContext());
            ((CYWActivity)CYWUtil.GetInstance().GetContext()).addContentView(layoutBackgroundLoader,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        backgroundWebView = NewWebView();
        backgroundWebView.setVisibility(View.INVISIBLE);
        layoutBackgroundLoader.addView(backgroundWebView);
        backgroundWebView.loadUrl(url);
    }

    @Override
    public void UnloadURLInBackgroundImp()
    {
        layoutBackgroundLoader.removeView(backgroundWebView);
        backgroundWebView.destroy();
        backgroundWebView = null;
    }
}
