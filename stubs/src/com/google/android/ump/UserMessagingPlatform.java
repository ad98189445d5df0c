/*
 * Stand-in for Google's UMP consent library, which no registry here serves: only the members
 * this app calls. The consent-info update always succeeds, no form is needed, and from then on
 * (kept across starts, as the real library keeps it) ads may be requested.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final String PREFS = "consent_stand_in";
    private static final String CAN_REQUEST_ADS = "can_request_ads";

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    prefs.edit().putBoolean(CAN_REQUEST_ADS, true).apply();
                    onSuccess.onConsentInfoUpdateSuccess();
                });
            }

            @Override
            public boolean canRequestAds() {
                return prefs.getBoolean(CAN_REQUEST_ADS, false);
            }
        };
    }

    /** No consent form is required here, so the listener is told at once, with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
