package com.Renrivo.android.slitte.ad;

/**
 * The app's handle on one ad: the host forwards its Activity lifecycle to it, loads it and shows it.
 */
public interface IAdView {

    void onPause();

    void onResume();

    /**
     * MainActivity calls this once, from its own onDestroy.
     */
    void onDestroy();

    void load();

    void show();
}
