package com.bradaza.cywjavalib;

/**
 * A screen that can load a URL in a hidden view, ahead of showing it.
 */
public interface BackgroundLoader {

    void LoadURLInBackgroundImp(String url);

    void UnloadURLInBackgroundImp();
}
