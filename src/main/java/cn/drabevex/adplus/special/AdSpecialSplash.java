/*
 * Renders a Special as a full-image splash view with a skip control. The view is built once and
 * cached, so repeated getView calls return the same instance. A tap on the image reports a click,
 * the skip control reports a close and each attach to a window reports an open, all with the tag
 * "SPECIAL".
 */
package cn.drabevex.adplus.special;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.R;
import cn.drabevex.android.special.Special;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;

public class AdSpecialSplash extends Special {
    /**
     * Transient keeps the cached view and the listener out of serialization of this object.
     */
    private transient View view;
    private transient AdPlus.AdPlusListener listener;

    public void setAdPlusListener(AdPlus.AdPlusListener listener) {
        this.listener = listener;
    }


    public View getView(Activity activity) {
        if (view != null) {
            return view;
        }
        String imageUrl;
        view = LayoutInflater.from(activity).inflate(R.layout.ad_plus_splash_template_view_special, null);
        // The image comes from the first entry of the image list, else the banner, else the logo.
        if (getImg() != null && getImg().size() > 0) {
            imageUrl = (String) getImg().get(0);
        } else if (!TextUtils.isEmpty(getBanner())) {
            imageUrl = getBanner();
        } else {
            imageUrl = getLogo();
        }
        GlideUtils.with(activity).load(imageUrl).centerCrop().into((ImageView) ViewFindUtils.findView(view, R.id.ad_plus_splash_template_view_special_image));
        ViewFindUtils.setOnClickListener(view, R.id.ad_plus_splash_template_view_special_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPlusUtils.onAdClicked(listener, "SPECIAL");
            }
        });
        // Skipping only reports the close; this class does not remove or hide the view itself.
        ViewFindUtils.setOnClickListener(view, R.id.ad_plus_splash_template_view_special_skip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPlusUtils.onAdClosed(listener, "SPECIAL");
            }
        });
        // Fires on every attach, so re-adding the cached view reports another open.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                AdPlusUtils.onAdOpened(listener, "SPECIAL");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        return view;
    }

}
