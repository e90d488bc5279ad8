package com.bradaza.cywjavalib;

import android.view.View;

public class RSNativeTransitionAdapter {

    /** The view a native transition shows, or null when none is shown. */
    static View customView = null;

    /** Keeps the transition above a layout that was added after it. */
    public static void PushCustomViewToFront() {
        if (customView != null && customView.getParent() != null) {
            customView.bringToFront();
        }
    }
}
