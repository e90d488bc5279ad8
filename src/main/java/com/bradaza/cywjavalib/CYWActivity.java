/*
 * Starts the program: onCreate stores the activity in the static _activity and as CYWUtil's
 * context, starts a background HandlerThread with a Handler on its looper, and sets up in-app
 * billing only when billing is enabled and the target store is GOOGLE. Resume, pause and
 * orientation changes go on to the static NativeWebGameScreen calls. runOnGLThread posts work to
 * the background thread until onDestroy quits it.
 */
package com.bradaza.cywjavalib;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The program's start: hands its context to CYWUtil, starts billing and passes its life cycle on to
 * the web game screen.
 */
public class CYWActivity extends Activity {

    /**
     * Set in onCreate, so it holds the most recently created activity.
     */
    public static CYWActivity _activity;

    /** The game's thread, on which runOnGLThread runs its tasks. */
    private final HandlerThread glThread = new HandlerThread("GLThread");
    private Handler glHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        CYWUtil.GetInstance().SetContext(this);
        glThread.start();
        // Must follow glThread.start(): HandlerThread.getLooper returns null for a thread that was
        // never started.
        glHandler = new Handler(glThread.getLooper());
        if (CYWUtil.GetInstance().IsBillingEnabled() && CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.GOOGLE) {
            CYWInAppBilling.getInstance().SetUpInappBilling();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeWebGameScreen.onResume();
    }

    @Override
    protected void onPause() {
        NativeWebGameScreen.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        glThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NativeWebGameScreen.OrientationChanged(newConfig, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
