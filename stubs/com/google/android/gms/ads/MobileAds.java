/*
 * Stand-in for Google Mobile Ads (not rebuilt here): there is no ad service, so starting it does
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
