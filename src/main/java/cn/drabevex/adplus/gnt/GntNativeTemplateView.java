/*
 * Hosts a native ad layout and fills it from a NativeAd. setTemplateLayout inflates a layout into
 * this view and caches its ad container and asset views. setNativeAd then fills those views,
 * registers them on the container and hands the ad over. setStyles applies fonts, sizes and colors
 * to the same cached views. setTemplateLayout must therefore run before setNativeAd and setStyles.
 * destroyNativeAd relies on the ad kept by setNativeAd.
 */
package cn.drabevex.adplus.gnt;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.drabevex.android.R;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Template view which renders a {@link NativeAd}.
 * <p>After its layout is inflated, it binds {@link NativeAd} properly and can apply
 * a custom {@link GntNativeTemplateStyle}.
 *
 * @see GntNativeTemplateStyle
 * @see #setNativeAd(NativeAd)
 * @see #setTemplateLayout(int)
 * @see #setStyles(GntNativeTemplateStyle)
 */
public class GntNativeTemplateView extends FrameLayout {
    /**
     * Asset views found by id in setTemplateLayout; each stays null until then, or when the
     * inflated layout has no view with that id.
     */
    private ConstraintLayout background;
    private TextView primaryView;
    private TextView secondaryView;
    private TextView tertiaryView;
    private Button callToActionView;
    private ImageView iconView;
    private MediaView mediaView;

    /**
     * Ad container found in the inflated layout; setNativeAd registers the asset views on it
     * before handing it the ad.
     */
    private NativeAdView nativeAdView;
    /**
     * Kept from setNativeAd so destroyNativeAd can release the same ad later.
     */
    private NativeAd nativeAd;
    /**
     * Last style passed to setStyles; applyStyles reads every setting from it.
     */
    private GntNativeTemplateStyle styles;

    public GntNativeTemplateView(Context context) {
        super(context);
        // Nothing is inflated by this call, so the asset views stay null until setTemplateLayout
        // is called.
        onFinishInflate();
    }

    public GntNativeTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GntNativeTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GntNativeTemplateView(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    /**
     * Applies font style, text size, text color and background color settings to the template.
     *
     * @param styles pass an instance of {@link GntNativeTemplateStyle}.
     */
    public void setStyles(GntNativeTemplateStyle styles) {
        // Styles are applied at once, so setTemplateLayout must run first: background is used
        // without a null check whenever a main background color is set.
        this.styles = styles;
        applyStyles();
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    /**
     * A setting is applied only when it is set (non-null drawable or typeface, nonzero color,
     * positive size) and its target view exists, so a partial style leaves the other attributes as
     * the layout defined them.
     */
    private void applyStyles() {
        ColorDrawable mainBackground = styles.getMainBackgroundColor();
        if (mainBackground != null) {
            // The main background goes behind the container and the three text views; the per-view
            // backgrounds near the end run later and so replace it on their view.
            background.setBackground(mainBackground);
            if (primaryView != null) {
                primaryView.setBackground(mainBackground);
            }
            if (secondaryView != null) {
                secondaryView.setBackground(mainBackground);
            }
            if (tertiaryView != null) {
                tertiaryView.setBackground(mainBackground);
            }
        }

        Typeface primary = styles.getPrimaryTextTypeface();
        if (primary != null && primaryView != null) {
            primaryView.setTypeface(primary);
        }

        Typeface secondary = styles.getSecondaryTextTypeface();
        if (secondary != null && secondaryView != null) {
            secondaryView.setTypeface(secondary);
        }

        Typeface tertiary = styles.getTertiaryTextTypeface();
        if (tertiary != null && tertiaryView != null) {
            tertiaryView.setTypeface(tertiary);
        }

        Typeface callToAction = styles.getCallToActionTextTypeface();
        if (callToAction != null && callToActionView != null) {
            callToActionView.setTypeface(callToAction);
        }

        // Only nonzero colors are applied; zero is treated as unset and skipped.
        int primaryTypefaceColor = styles.getPrimaryTextTypefaceColor();
        // Because of this, fully transparent text (color 0x00000000) cannot be requested through
        // the style.
        if (primaryTypefaceColor != 0 && primaryView != null) {
            primaryView.setTextColor(primaryTypefaceColor);
        }

        int secondaryTypefaceColor = styles.getSecondaryTextTypefaceColor();
        if (secondaryTypefaceColor != 0 && secondaryView != null) {
            secondaryView.setTextColor(secondaryTypefaceColor);
        }

        int tertiaryTypefaceColor = styles.getTertiaryTextTypefaceColor();
        if (tertiaryTypefaceColor != 0 && tertiaryView != null) {
            tertiaryView.setTextColor(tertiaryTypefaceColor);
        }

        int callToActionTypefaceColor = styles.getCallToActionTypefaceColor();
        if (callToActionTypefaceColor != 0 && callToActionView != null) {
            callToActionView.setTextColor(callToActionTypefaceColor);
        }

        float callToActionTextSize = styles.getCallToActionTextSize();
        if (callToActionTextSize > 0 && callToActionView != null) {
            // TextView.setTextSize(float) takes scaled pixels, so a size of 14 gives 14sp; zero or
            // negative sizes are skipped.
            callToActionView.setTextSize(callToActionTextSize);
        }

        float primaryTextSize = styles.getPrimaryTextSize();
        if (primaryTextSize > 0 && primaryView != null) {
            primaryView.setTextSize(primaryTextSize);
        }

        float secondaryTextSize = styles.getSecondaryTextSize();
        if (secondaryTextSize > 0 && secondaryView != null) {
            secondaryView.setTextSize(secondaryTextSize);
        }

        float tertiaryTextSize = styles.getTertiaryTextSize();
        if (tertiaryTextSize > 0 && tertiaryView != null) {
            tertiaryView.setTextSize(tertiaryTextSize);
        }

        ColorDrawable callToActionBackground = styles.getCallToActionBackgroundColor();
        if (callToActionBackground != null && callToActionView != null) {
            callToActionView.setBackground(callToActionBackground);
        }

        ColorDrawable primaryBackground = styles.getPrimaryTextBackgroundColor();
        if (primaryBackground != null && primaryView != null) {
            // Applied after the main background, so the per-view color wins: with a white main
            // background and a gray primary background, the headline ends up gray.
            primaryView.setBackground(primaryBackground);
        }

        ColorDrawable secondaryBackground = styles.getSecondaryTextBackgroundColor();
        if (secondaryBackground != null && secondaryView != null) {
            secondaryView.setBackground(secondaryBackground);
        }

        ColorDrawable tertiaryBackground = styles.getTertiaryTextBackgroundColor();
        if (tertiaryBackground != null && tertiaryView != null) {
            tertiaryView.setBackground(tertiaryBackground);
        }

        // Redraw and re-measure, since new typefaces and text sizes change the views' dimensions.
        invalidate();
        requestLayout();
    }

    /**
     * True only when a store name exists and no advertiser does. Store "S" with a null advertiser
     * gives true; store "S" with advertiser "A" gives false.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }


    /**
     * This method must be called after the template layout is inflated.
     * To inflate it, call {@link GntNativeTemplateView#setTemplateLayout(int)}.
     *
     * @param nativeAd nativeAd obj that you are trying to set to template
     */
    public void setNativeAd(NativeAd nativeAd) {
        // Requires setTemplateLayout first; every asset view except tertiaryView is used without a
        // null check, so the layout must contain them.
        this.nativeAd  = nativeAd;

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();

        // Registering the views tells the ad view which child shows the headline, the call to
        // action and the media.
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        nativeAdView.setMediaView(mediaView);

        // The secondary line shows the store only when there is no advertiser; otherwise it shows
        // the advertiser if present, else empty text with no view registered. Example: store "S"
        // and advertiser "A" give the text "A", registered as the advertiser view.
        secondaryView.setVisibility(View.VISIBLE);
        if (adHasOnlyStore(nativeAd)) {
            nativeAdView.setStoreView(secondaryView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryView);
            store = advertiser;
        } else {
            store = "";
        }

        primaryView.setText(headline);
        callToActionView.setText(cta);
        secondaryView.setText(store);
        secondaryView.setVisibility(View.VISIBLE);

        // Without an icon the icon view is hidden so it takes no space.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // The body view is optional in the layout; without it the body text is neither shown nor
        // registered.
        if (tertiaryView != null) {
            tertiaryView.setText(body);
            nativeAdView.setBodyView(tertiaryView);
        }

        // The ad is handed over last, after every asset view has been filled and registered.
        nativeAdView.setNativeAd(nativeAd);
    }

    public void destroyNativeAd() {
        // Works only after setNativeAd; before that the field is null.
        nativeAd.destroy();
    }

    /**
     * Inflates the given layout resource into this view and looks up the ad asset views in it.
     *
     * @param layoutId layout resource id
     */
    public void setTemplateLayout(int layoutId) {
        // Without an inflater nothing is inflated, and all view fields keep their previous values.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        // Passing this as the root attaches the inflated layout as a child of this view.
        inflater.inflate(layoutId, this);
        nativeAdView = (NativeAdView) findViewById(R.id.admob_native_ad_view);
        primaryView = findViewById(R.id.admob_ad_primary);
        secondaryView = findViewById(R.id.admob_ad_secondary);
        tertiaryView = findViewById(R.id.admob_ad_body);
        callToActionView = findViewById(R.id.admob_ad_cta);
        iconView = findViewById(R.id.admob_ad_icon);
        mediaView = findViewById(R.id.admob_ad_media);
        background = findViewById(R.id.admob_ad_background);
    }

}
