package com.bradaza.cywjavalib;

public class RSGenericUtils {

    /** True while a web game screen is open: set in CreateView, cleared when the view is destroyed. */
    public static boolean isWebGameActive = false;
}
