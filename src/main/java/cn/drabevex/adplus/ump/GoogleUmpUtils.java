/*
 * Wraps the Google User Messaging Platform consent flow so ad code can read a stored consent flag.
 * Every public method first returns quietly when the UMP ConsentInformation class is absent, then
 * goes through requestConsentInfoUpdate. That method builds the ConsentInformation and request
 * parameters, saves canRequestAds as "1" or "0" under ad_plus_gdpr_can_request_ads, and calls back
 * only when a consent form is available. The three show methods then choose which form to present;
 * unless the caller passes its own dismiss listener, a default one refreshes the same flag and
 * logs any FormError. A non-empty ad_plus_test_device_hashed_id config turns on debug mode.
 */
package cn.drabevex.adplus.ump;

import android.app.Activity;
import android.text.TextUtils;

import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Google Ump类
 */
public class GoogleUmpUtils {
    /**
     * 授权接口
     */
    public interface OnConsentInfoUpdateSuccess {
        /**
         * 授权成功回调
         */
        void onSuccess(ConsentInformation consentInformation);
    }

    /**
     * Returns null when the UMP class is missing. When a test device hashed id is configured,
     * stored consent is reset on every call, so each request in a debug run starts from no consent
     * and the form can be shown again.
     */
    private static ConsentInformation getConsentInformation(Activity activity){
        if(!ClassUtils.hasClass("com.google.android.ump.ConsentInformation")){
            return null;
        }
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        if(!TextUtils.isEmpty(ConfigUtils.getConfig(activity, "ad_plus_test_device_hashed_id"))){
            consentInformation.reset();
        }
        return consentInformation;
    }

    /**
     * The under-age tag is always false. With a test device id the parameters also carry debug
     * settings that treat the device as being in the EEA and register that id as a test device;
     * without one, only the under-age tag is set.
     */
    private static ConsentRequestParameters getConsentRequestParameters(Activity activity){
        if(!ClassUtils.hasClass("com.google.android.ump.ConsentInformation")){
            return null;
        }
        String deviceHashedId = ConfigUtils.getConfig(activity, "ad_plus_test_device_hashed_id");
        return !TextUtils.isEmpty(deviceHashedId) ?
                new ConsentRequestParameters
                        .Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .setConsentDebugSettings(new ConsentDebugSettings.Builder(activity)
                                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                                .addTestDeviceHashedId(deviceHashedId)
                                .build())
                        .build() :
                new ConsentRequestParameters
                        .Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
    }

    /**
     * 请求授权信息更新
     */
    public static void requestConsentInfoUpdate(Activity activity, OnConsentInfoUpdateSuccess success){
        // Starts the asynchronous update that all three show methods depend on. The callback runs
        // only when the update succeeds and a form is available; otherwise only the preference is
        // written. A null callback is allowed.
        if(!ClassUtils.hasClass("com.google.android.ump.ConsentInformation")){
            return;
        }
        // The class guard above means neither helper returns null here, and both read the same
        // debug config, so the reset and the debug settings always go together.
        ConsentInformation consentInformation = getConsentInformation(activity);
        ConsentRequestParameters params = getConsentRequestParameters(activity);
        consentInformation.requestConsentInfoUpdate(activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The flag is written before the form check, so it is refreshed on every
                        // successful update even when no form follows.
                        PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                        if (consentInformation.isConsentFormAvailable()) {
                            if(success != null){
                                success.onSuccess(consentInformation);
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // On failure the flag is still written from whatever consent state the SDK
                        // holds, and the error code and message are logged when an error is given.
                        PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                        if (formError != null) {
                            AdPlusUtils.debugLog(activity, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        }
                    }
                });
    }

    /**
     * 自动请求并显示用户授权的表单，如果已显示，则不会再次显示<br/>
     * <blockquote><pre>{@code
     *  loadAndShowConsentFormIfRequired(this, null);
     * }</pre></blockquote>
     *
     * @param activity activity
     * @param listener listener
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Shows the consent form only when the updated status is REQUIRED; for any other status it
        // just refreshes the stored flag and logs. A caller-supplied listener fully replaces the
        // default one, so in that case refreshing ad_plus_gdpr_can_request_ads after dismissal is
        // left to the caller.
        if(!ClassUtils.hasClass("com.google.android.ump.ConsentInformation")){
            return;
        }
        GoogleUmpUtils.requestConsentInfoUpdate(activity, new GoogleUmpUtils.OnConsentInfoUpdateSuccess() {
            @Override
            public void onSuccess(ConsentInformation consentInformation) {
                if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    if(listener != null) {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
                    }else{
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                                        if (formError != null) {
                                            AdPlusUtils.debugLog(activity, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                        }
                                    }
                                });
                    }
                }else{
                    // Status is not REQUIRED, for example already obtained or not required, so no
                    // form is loaded but the flag is still refreshed.
                    PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                    AdPlusUtils.debugLog(activity, "showPrivacyOptionsForm NOT_REQUIRED");
                }
            }
        });
    }

    /**
     * 手动显示用户授权的表单<br/>
     * <blockquote><pre>{@code
     *  loadAndShowConsentForm(this, null);
     * }</pre></blockquote>
     *
     * @param activity activity
     * @param listener listener
     */
    public static void loadAndShowConsentForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Loads and shows the consent form whatever the consent status, once the update reports
        // that a form is available. A load failure refreshes the flag and logs the error;
        // otherwise the form is shown with the caller's listener if one is passed, else with the
        // default flag-refreshing listener.
        if(!ClassUtils.hasClass("com.google.android.ump.ConsentInformation")){
            return;
        }
        GoogleUmpUtils.requestConsentInfoUpdate(activity, new GoogleUmpUtils.OnConsentInfoUpdateSuccess() {
            @Override
            public void onSuccess(ConsentInformation consentInformation) {
                UserMessagingPlatform.loadConsentForm(activity,
                        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                if(listener != null) {
                                    consentForm.show(activity, listener);
                                }else{
                                    consentForm.show(activity,
                                            new ConsentForm.OnConsentFormDismissedListener() {
                                                @Override
                                                public void onConsentFormDismissed(FormError formError) {
                                                    PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                                                    if (formError != null) {
                                                        AdPlusUtils.debugLog(activity, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                                    }
                                                }
                                            });
                                }
                            }
                        },
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(FormError formError) {
                                PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                                if (formError != null) {
                                    AdPlusUtils.debugLog(activity, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                }
                            }
                        });
            }
        });
    }
    /**
     * 手动显示隐私选项表单<br/>
     * <blockquote><pre>{@code
     *  showPrivacyOptionsForm(this, null);
     * }</pre></blockquote>
     *
     * @param activity activity
     * @param listener listener
     */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener){
        // Shows the privacy options form, where a user can change an earlier choice, only when the
        // privacy options requirement status is REQUIRED; otherwise it refreshes the flag and
        // logs. Like the other entry points it does nothing without the UMP class or when the
        // update reports no available form.
        if(!ClassUtils.hasClass("com.google.android.ump.ConsentInformation")){
            return;
        }
        GoogleUmpUtils.requestConsentInfoUpdate(activity, new GoogleUmpUtils.OnConsentInfoUpdateSuccess() {
            @Override
            public void onSuccess(ConsentInformation consentInformation) {
                if(consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    if(listener != null) {
                        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
                    }else{
                        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                                        if (formError != null) {
                                            AdPlusUtils.debugLog(activity, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                        }
                                    }
                                });
                    }
                }else{
                    PreferencesUtils.set(activity, "ad_plus_gdpr_can_request_ads", consentInformation.canRequestAds() ? "1" : "0");
                    AdPlusUtils.debugLog(activity, "showPrivacyOptionsForm NOT_REQUIRED");
                }
            }
        });
    }
}
