/* Stand-in for the user messaging platform (not rebuilt here): why a form did not show. */
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
