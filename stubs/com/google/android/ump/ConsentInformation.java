// Stand-in for Google UMP's ConsentInformation. The consent service cannot be reached from this
// device, so an update fails and the status stays unknown: no form, no privacy options, and ads
// may not be requested.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    // Google UMP's error code for a request that could not reach the network service.
    static final int INTERNET_ERROR = 2;

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        failure.onConsentInfoUpdateFailure(new FormError(INTERNET_ERROR, "consent service not reachable"));
    }

    public int getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public boolean canRequestAds() {
        return false;
    }

    // Nothing is stored, so there is nothing to clear.
    public void reset() {
    }
}
