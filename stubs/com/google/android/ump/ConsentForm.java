package com.google.android.ump;

/** Stand-in for the user messaging platform (not rebuilt here): the end of a consent form. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
