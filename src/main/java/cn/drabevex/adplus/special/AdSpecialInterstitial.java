/*
 * Shows a Special as an image dialog that cannot be cancelled over the given activity. An open is
 * reported before the dialog is built. The positive button reports a click and the cancel listener
 * reports a close, all with the tag "SPECIAL". The listener field is read when each event fires.
 */
package cn.drabevex.adplus.special;

import android.app.Activity;
import android.text.TextUtils;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.special.Special;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyTypeImageDialogFragment;

public class AdSpecialInterstitial extends Special {
    private transient AdPlus.AdPlusListener listener;

    public void setAdPlusListener(AdPlus.AdPlusListener listener) {
        this.listener = listener;
    }

    /**
     * The activity must be an EasyActivity because show needs one; any other activity fails at the
     * cast with a ClassCastException.
     */
    public void showAd(Activity activity) {
        AdPlusUtils.onAdOpened(listener, "SPECIAL");
        String imgUrl;
        // The image comes from the first entry of the image list, else the banner, else the logo.
        if (getImg() != null && getImg().size() > 0) {
            imgUrl = (String) getImg().get(0);
        } else if (!TextUtils.isEmpty(getBanner())) {
            imgUrl = getBanner();
        } else {
            imgUrl = getLogo();
        }
        // The dialog is marked as an ad and cannot be cancelled; it reports a close only through
        // its cancel listener.
        EasyTypeImageDialogFragment.newInstance()
                .title(getTitle())
                .img(imgUrl)
                .ad(true)
                .cancelable(false)
                .positiveListener(new EasyTypeImageDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyTypeImageDialogFragment dialog, int which) {
                        AdPlusUtils.onAdClicked(listener, "SPECIAL");
                    }
                }).cancelListener(new EasyTypeImageDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyTypeImageDialogFragment dialog, int which) {
                        AdPlusUtils.onAdClosed(listener, "SPECIAL");
                    }
                }).show((EasyActivity) activity);
    }
}
