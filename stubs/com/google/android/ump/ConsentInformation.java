// Stand-in for Google UMP's ConsentInformation, for a user whose consent is not required: until
// the first update the status is unknown; an update succeeds and from then on consent is not
// required, no form is available, no privacy options are needed and ads may be requested. reset()
// forgets the update.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    // Google UMP's error code for an operation that does not apply (no form to load or show).
    static final int INVALID_OPERATION = 3;

    private boolean updated;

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

    /**
     * Answers at once, always succeeds and ignores the parameters. The SDK asks its server
     * asynchronously and may call the failure listener.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        updated = true;
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return updated ? ConsentStatus.NOT_REQUIRED : ConsentStatus.UNKNOWN;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public boolean canRequestAds() {
        return updated;
    }

    public void reset() {
        updated = false;
    }
}
