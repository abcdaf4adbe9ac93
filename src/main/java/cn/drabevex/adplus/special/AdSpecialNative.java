/*
 * Renders a server-supplied Special as a native ad view. The view is built once and cached, so
 * later getView calls return the same instance. One of two native layouts is chosen by whether
 * button text exists, and then the image, background color and texts are filled in. A tap on the
 * layout reports a click and each attach to a window reports an open, with the tag "SPECIAL". The
 * listener field is read when the event fires, so setting it after getView still takes effect.
 */
package cn.drabevex.adplus.special;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.R;
import cn.drabevex.android.special.Special;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

public class AdSpecialNative extends Special {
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
        // Without button text, the first layout shows the banner image. With button text, the
        // second layout is used and falls back to the logo when no banner is set.
        if (TextUtils.isEmpty(getBtnText())) {
            view = LayoutInflater.from(activity).inflate(R.layout.ad_plus_native_template_view_special1, null);
            imageUrl = getBanner();
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.ad_plus_native_template_view_special2, null);
            if (!TextUtils.isEmpty(getBanner())) {
                imageUrl = getBanner();
            } else {
                // no banner: show the logo in a narrow image slot
                imageUrl = getLogo();
                ImageView imageView = (ImageView) ViewFindUtils.getView(view, R.id.ad_plus_native_template_view_special_image);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // The narrow slot is 60dp, converted to pixels for the current screen density.
                layoutParams.width = DimenUtils.dp2px(activity, 60f);
                imageView.setLayoutParams(layoutParams);
            }
        }
        GlideUtils.with(activity).load(imageUrl).centerCrop().into((ImageView) ViewFindUtils.findView(view, R.id.ad_plus_native_template_view_special_image));
        // An empty color falls back to white; a value Color.parseColor cannot read, unlike
        // "#RRGGBB", throws IllegalArgumentException.
        ViewFindUtils.setBackgroundColor(view, R.id.ad_plus_banner_template_view_special_layout, !TextUtils.isEmpty(getBgColor()) ? Color.parseColor(getBgColor()) : Color.WHITE);
        ViewFindUtils.setText(view, R.id.ad_plus_native_template_view_special_title, getSpecialName());
        ViewFindUtils.setText(view, R.id.ad_plus_native_template_view_special_description, getDescription());
        ViewFindUtils.setText(view, R.id.ad_plus_native_template_view_special_btn, getBtnText());

        ViewFindUtils.setOnClickListener(view, R.id.ad_plus_native_template_view_special_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPlusUtils.onAdClicked(listener, "SPECIAL");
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
