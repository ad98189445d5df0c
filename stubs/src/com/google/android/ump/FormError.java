/*
 * Stand-in for Google's UMP consent library, which no registry here serves: only the members
 * this app calls. The consent-info update always succeeds, no form is needed, and from then on
 * (kept across starts, as the real library keeps it) ads may be requested.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
