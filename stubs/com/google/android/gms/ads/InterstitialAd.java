// Stand-in for the Google Mobile Ads SDK (not served here). There is no ad network: loadAd loads
// at once on the main thread, and show() logs instead of showing a screen, then closes the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private AdListener adListener = new AdListener();

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No network, so the ad unit id is not used.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.i("AdMob", "interstitial loaded");
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("AdMob", "interstitial shown");
            // The ad closes at once, with no onAdOpened. The SDK closes it only when the user
            // does.
            adListener.onAdClosed();
        }
    }
}
