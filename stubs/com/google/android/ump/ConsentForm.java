/* Stand-in for the user messaging platform (not rebuilt here): the end of a consent form. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
