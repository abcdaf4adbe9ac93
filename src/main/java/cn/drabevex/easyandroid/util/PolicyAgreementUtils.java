/*
 * Stores and asks for the user's agreement to the service terms and privacy policy. The answer is
 * kept in preferences as an int: 1 agreed, 2 declined, 0 never answered. It is keyed by the
 * policy_agreement_vercode value, so raising that number leaves earlier answers unread.
 * showPolicyAgreementAllowDialog builds the prompt with two tappable links, records the choice and
 * only then forwards it to the caller's listeners.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.Spanny;

public class PolicyAgreementUtils {
    
    /**
     * A stored vercode above 1 selects a per-version key. With vercode 3 the answer is read from
     * policy_agreement_allow_vercode_3, which reads 0 until the user answers for that version; a
     * vercode of 1 or an absent one uses the unversioned key.
     */
    public static int getPolicyAgreementAllow(Context context) {
        int policyAgreementVercode = PreferencesUtils.get(context, "policy_agreement_vercode", 1);
        if (policyAgreementVercode > 1) {
            return PreferencesUtils.get(context, "policy_agreement_allow_vercode_" + policyAgreementVercode, 0);
        }
        return PreferencesUtils.get(context, "policy_agreement_allow_vercode", 0);
    }
    
    /**
     * The unversioned key is always written as well, so it holds the latest answer whatever the
     * vercode. The getter reads it only while vercode is 1 or absent.
     */
    public static void setPolicyAgreementAllow(Context context, int allow) {
        int policyAgreementVercode = PreferencesUtils.get(context, "policy_agreement_vercode", 1);
        if (policyAgreementVercode > 1) {
            PreferencesUtils.set(context, "policy_agreement_allow_vercode_" + policyAgreementVercode, allow);
        }
        PreferencesUtils.set(context, "policy_agreement_allow_vercode", allow);
    }
    
    public static void showPolicyAgreementAllowDialog(final EasyActivity activity, final EasyAlertDialogFragment.OnClickListener positiveClickListener, final EasyAlertDialogFragment.OnClickListener negativeClickListener) {
        // The message text is a locale-specific override saved under policy_agreement_dialog_tips
        // if present, otherwise the resource message, passed through HanziFantiUtils.convert. The
        // agreement and policy titles are appended in the action color with click handlers.
        final Spanny tips = new Spanny(HanziFantiUtils.convert(activity, PreferencesUtils.getLocal(activity, "policy_agreement_dialog_tips", activity.getString(R.string.user_login_policy_dialog_message))))
                .append(activity.getString(R.string.user_login_policy_dialog_agree_tips)).append(activity.getString(R.string.about_agreement),
                        new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)),
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                // Opens the agreement page through EasyTypeAction with the type
                                // "url", the address EasyHttp.url builds from the url_agreement
                                // config value, and a pkgname argument carrying this app's
                                // package.
                                EasyTypeAction.startAction(activity, activity.getString(R.string.about_agreement), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_agreement")).toString(), "pkgname=" + activity.getPackageName());
                            }
                        }).
                        append(activity.getString(R.string.user_login_policy_agreement_tips_and)).
                        append(activity.getString(R.string.about_policy),
                                new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View view) {
                                        EasyTypeAction.startAction(activity, activity.getString(R.string.about_policy), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_policy")).toString(), "pkgname=" + activity.getPackageName());
                                    }
                                });
        EasyAlertDialogFragment.newInstance()
                .title(R.string.dialog_notice)
                .content(tips)
                .positiveButton(R.string.user_login_policy_dialog_agree, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(@NonNull EasyAlertDialogFragment dialog, int which) {
                        // The answer is stored before the caller's listener runs, so code it
                        // triggers, such as the NetworkUtils checks, already sees the value 1.
                        PolicyAgreementUtils.setPolicyAgreementAllow(activity, 1);
                        if (positiveClickListener != null) {
                            positiveClickListener.onClick(dialog, which);
                        }
                    }
                })
                .negativeButton(R.string.user_login_policy_dialog_not_agree, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(@NonNull EasyAlertDialogFragment dialog, int which) {
                        // 2 records a refusal; callers that test getPolicyAgreementAllow for 1
                        // treat it the same as never answered.
                        PolicyAgreementUtils.setPolicyAgreementAllow(activity, 2);
                        if (negativeClickListener != null) {
                            negativeClickListener.onClick(dialog, which);
                        }
                    }
                })
                .cancelable(false)
                .show(activity);
    }
}
