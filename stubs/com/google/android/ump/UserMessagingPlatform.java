// Stand-in for Google UMP's UserMessagingPlatform. Consent is not required (see
// ConsentInformation), so no form applies: "if required" ends at once without error, while an
// explicit load of the consent form or a privacy options form fails as there is none.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure) {
        failure.onConsentFormLoadFailure(new FormError(ConsentInformation.INVALID_OPERATION, "no consent form: consent is not required"));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(ConsentInformation.INVALID_OPERATION, "privacy options are not required"));
    }
}
