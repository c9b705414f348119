package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not rebuilt here): an ad request carries nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
