/*
 * Runs one rewarded ad and reports the outcome to its caller through setResult before finishing
 * with a hold animation. Reward type, amount and template come from intent extras, defaulting to
 * "no_ad", 100 and an empty string. onReward and onAdClosed each set a flag, and whichever fires
 * second writes the result, so the outcome is the same in either order. Each failure excludes the
 * failed ad source, and the screen ends once no source remains.
 */
package cn.drabevex.adplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;

public class AdPlusRewardActivity extends EasyActivity {
    public final static int REQUEST_SHOW_REWARD_AD = 20092;

    private String rewardType;
    private float rewardAmount;
    private String adBaseType;
    private AdPlus adPlus;
    private boolean onClose;
    private boolean onReward;
    private String template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardType = BundleUtils.getExtra(this.getIntent(), "rewardType", "no_ad");
        rewardAmount = BundleUtils.getExtra(this.getIntent(), "rewardAmount", 100);
        template = BundleUtils.getExtra(this.getIntent(), "template", "");
        // On a Huawei device with no reward unit configured for this template, the screen cancels
        // straight away with a message.
        if(DeviceUtils.isHuaweiDevice(activity)) {
            if(TextUtils.isEmpty(AdPlusUtils.getUnitId(activity, template, "huawei", "reward_ad"))) {
                this.setResult(RESULT_CANCELED, new Intent().putExtra("message", "huawei no reward"));
                finish(R.anim.easy_hold, R.anim.easy_hold);
            }
        }
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            adPlus = new AdPlus();
            adPlus.loadRewardAd(activity, rewardType, rewardAmount, false, template, new AdPlus.AdPlusListener() {
                @Override
                public void onAdFailed(String adBaseType, int errorCode, String message) {
                    adPlus.excludeAdBaseType(adBaseType);
                    if (TextUtils.isEmpty(AdPlusUtils.randAdBaseType(activity, "reward_ad", adPlus.excludeAdBaseTypeList()))) {
                        AdPlusRewardActivity.this.setResult(RESULT_OK, new Intent().putExtra("adBaseType", "").putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        finish(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }

                @Override
                public void onAdClosed(String adId) {
                    onClose = true;
                    // Example: onReward arrives first with id "x" and only sets its flag; this
                    // close then finds onReward true and adBaseType "x", so RESULT_OK is set. The
                    // extra carries this callback's adId, while the check uses the id stored by
                    // onReward.
                    if (onReward) {
                        if (!TextUtils.isEmpty(adBaseType)) {
                            AdPlusRewardActivity.this.setResult(RESULT_OK, new Intent().putExtra("adBaseType", adId).putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        } else {
                            AdPlusRewardActivity.this.setResult(RESULT_CANCELED, new Intent().putExtra("message", "reward fail"));
                        }
                        finish(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }

                @Override
                public void onReward(final String adId, final String rewardType, final float rewardAmount) {
                    // The callback's values overwrite the fields so a later onAdClosed reports
                    // them; adBaseType below therefore reads the id just stored.
                    AdPlusRewardActivity.this.adBaseType = adId;
                    AdPlusRewardActivity.this.rewardType = rewardType;
                    AdPlusRewardActivity.this.rewardAmount = rewardAmount;
                    onReward = true;
                    if (onClose) {
                        if (!TextUtils.isEmpty(adBaseType)) {
                            AdPlusRewardActivity.this.setResult(RESULT_OK, new Intent().putExtra("adBaseType", adId).putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        } else {
                            AdPlusRewardActivity.this.setResult(RESULT_CANCELED, new Intent().putExtra("message", "reward fail"));
                        }
                        finish(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }
            });
        } else {
            ToastUtils.show(activity, R.string.tips_no_network);
            this.setResult(RESULT_CANCELED, new Intent().putExtra("message", getString(R.string.tips_no_network)));
            finish(R.anim.easy_hold, R.anim.easy_hold);
        }
    }

}
