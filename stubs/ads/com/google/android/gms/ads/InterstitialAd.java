/*
 * Stand-in for Google Mobile Ads: a full-screen ad that never fills, so it is never loaded or
 * shown. Only a test may set fillForTests, to have the next loadAd fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public static boolean fillForTests = false;
    /** How many times show() found a loaded ad, for the tests. */
    public static int shown = 0;

    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = fillForTests;
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing; the user at once closes what a loaded ad would have shown. */
    public void show() {
        if (loaded) {
            shown++;
            loaded = false;
            adListener.onAdClosed();
        }
    }
}
