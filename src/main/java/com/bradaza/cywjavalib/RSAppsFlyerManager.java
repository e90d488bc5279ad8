package com.bradaza.cywjavalib;

import com.appsflyer.AppsFlyerLib;

public class RSAppsFlyerManager {

    /** Tells AppsFlyer that this build is installed from the Amazon store. */
    public static void SetAmazonChannel() {
        AppsFlyerLib.getInstance().setOutOfStore("amazon");
    }
}
