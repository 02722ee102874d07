/*
 * Stand-in for Google Mobile Ads' InterstitialAd: an ad service is not rebuilt here. It never
 * loads an ad, so isLoaded stays false and callers go on at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
