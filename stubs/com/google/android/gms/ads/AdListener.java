package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not rebuilt here): the events an ad tells its owner. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
