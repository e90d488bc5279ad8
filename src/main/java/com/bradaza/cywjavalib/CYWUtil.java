/*
 * Process-wide holder for the app Context that the billing code casts to its activity, plus
 * package version lookups, the chosen billing store and the stored billing key. The key is kept
 * encoded and decoded on request by XORing its hex digits with a salt.
 */
package com.bradaza.cywjavalib;

import android.content.Context;
import android.content.pm.PackageInfo;

public class CYWUtil {

    public static String userAgentData = "";
    private static CYWUtil instance;

    /**
     * Static, so the Context set through any instance is shared by all callers.
     */
    private static Context context;

    public static CYWUtil GetInstance() {
        if (instance == null) instance = new CYWUtil();
        return instance;
    }

    public void SetContext(Context _ctx) {
        context = _ctx;
    }

    public Context GetContext() {
        return context;
    }

    /**
     * Falls back to "1" when the package lookup fails.
     */
    public static String GetVersionCode() {
        int versionCode;
        PackageInfo pkgInfo;
        try {
            pkgInfo = GetInstance().GetContext().getPackageManager()
                    .getPackageInfo(GetInstance().GetContext().getPackageName(), 0);
            versionCode = pkgInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 1;
        }
        return versionCode + "";
    }

    /**
     * Falls back to "1.0" when the package lookup fails.
     */
    public static String GetVersionName() {
        String versionName;
        PackageInfo pkgInfo;
        try {
            pkgInfo = GetInstance().GetContext().getPackageManager()
                    .getPackageInfo(GetInstance().GetContext().getPackageName(), 0);
            versionName = pkgInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        return versionName;
    }

    private static boolean isAmazonApp = false;

    public static boolean IsAmazonApp() {
        return isAmazonApp;
    }

    public static void SetAmazonApp(boolean value) {
        isAmazonApp = value;
        // Choosing the AMAZON store also calls the manager's SetAmazonChannel hook.
        if (isAmazonApp) {
            RSAppsFlyerManager.SetAmazonChannel();
        }
    }

    public enum BILLING_STORE {
        GOOGLE, AMAZON
    }

    private BILLING_STORE billing_store = BILLING_STORE.GOOGLE;

    /**
     * Set Billing Store Target
     *
     * @param store Target Store
     */
    public void SetTargetStore(BILLING_STORE store) {
        this.billing_store = store;
    }

    public BILLING_STORE GetTargetStore() {
        return billing_store;
    }

    private static boolean isBillingEnabled = false;
    private static String publicKey;

    private static String salt;

    /**
     * Selecting AMAZON sets the Amazon flag before the store is recorded, so that hook runs as
     * part of enabling billing.
     */
    public void EnableBilling(BILLING_STORE store, String _key, String _salt) {
        if (store == BILLING_STORE.AMAZON) SetAmazonApp(true);
        isBillingEnabled = true;
        SetTargetStore(store);
        publicKey = _key;
        salt = _salt;
    }

    public boolean IsBillingEnabled() {
        return isBillingEnabled;
    }

    public String GetBase64EncodedPublicKey() {
        return XOR(publicKey, salt);
    }

    /**
     * XORs each hex digit of data with the key digit at the same position modulo the key length,
     * then turns the resulting hex into bytes. Example: data "4A" with key "0F" gives 4^0=4 and
     * A^F=5, so "45", which becomes the single byte 0x45.
     */
    private String XOR(String data, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            sb.append(CharToHex(HexToChar(data.charAt(i)) ^ HexToChar(key.charAt(i % key.length()))));
        }
        return HexToString(sb.toString());
    }

    private char CharToHex(int a) {
        if (a < 0 || a > 15) {
            throw new IllegalArgumentException();
        }
        return "0123456789ABCDEF".charAt(a);
    }

    /**
     * Accepts upper and lower case hex digits and throws IllegalArgumentException on any other
     * character.
     */
    private int HexToChar(char a) {
        if (a >= '0' && a <= '9') {
            return a - '0';
        } else if (a >= 'A' && a <= 'F') {
            return a - 'A' + 10;
        } else if (a >= 'a' && a <= 'f') {
            return a - 'a' + 10;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Each pair of hex digits becomes one byte, so the input length should be even. Byte.parseByte
     * accepts only 00 to 7F, so a larger pair throws NumberFormatException.
     */
    private String HexToString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) Byte.parseByte(hex.substring(i, i + 2), 16);
        }
        // Decoded with the platform's default charset.
        return new String(bytes);
    }
}
