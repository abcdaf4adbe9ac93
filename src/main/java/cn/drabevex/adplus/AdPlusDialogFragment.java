/*
 * Shows a notice-style dialog with a title, content and up to two buttons, and fills it with a
 * native ad once one loads. The builder setters collect settings into the args bundle.
 * showAdDialog resolves resource ids into text, stores the ad ids, attaches the bundle as
 * arguments and adds the fragment at once. onCreateDialog then builds the view from those
 * arguments alone, forwards every ad callback to listener, and dismisses the dialog when the ad
 * closes or finishes. The static TAG names the instance shown last, and that is the one dismissAd
 * looks up.
 */
package cn.drabevex.adplus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.android.R;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

public class AdPlusDialogFragment extends AppCompatDialogFragment {
    /**
     * Replaced by a timestamp string on every show that reaches the fragment manager, so a lookup
     * by it finds only the instance shown last.
     */
    public static String TAG = "AdPlusDialogFragment";
    /**
     * Collects the builder settings until showAdDialog turns it into the fragment's arguments;
     * keys ending in Id or sId hold resource ids that are resolved there.
     */
    protected Bundle args = new Bundle();
    /**
     * Receives every ad callback; when it is unset, showAdDialog and onCreateDialog fall back to
     * AdConfig's default listener.
     */
    protected AdLoader.AdLoaderListener listener;
    protected String adSpace;
    protected String adCode;
    protected String adSource;
    protected String adExtra;
    protected View adView;
    /**
     * The button callbacks live only in fields, not in the arguments, so an instance the system
     * recreates has none and its buttons just dismiss.
     */
    protected ButtonClickListener positiveListener;
    protected ButtonClickListener negativeListener;

    /**
     * Does nothing for a null activity; otherwise it dismisses through the activity's own fragment
     * manager.
     */
    public static void dismissAd(EasyActivity activity) {
        if(activity != null) {
            dismissAdFromManager(activity, activity.getSupportFragmentManager());
        }
    }

    public static void dismissAdFromManager(EasyActivity activity, FragmentManager fragmentManager) {
        if(activity != null) {
            // Looks up by the current TAG, so only the dialog shown last can be found; it is
            // dismissed only while its dialog is actually showing, and state loss is allowed so
            // this also works after the state is saved.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment != null && fragment instanceof AdPlusDialogFragment) {
                AdPlusDialogFragment adDialogFragment = (AdPlusDialogFragment) fragment;
                if (adDialogFragment.getDialog() != null
                        && adDialogFragment.getDialog().isShowing()) {
                    adDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static AdPlusDialogFragment newInstance() {
        AdPlusDialogFragment adDialogFragment = new AdPlusDialogFragment();
        return adDialogFragment;
    }

    /**
     * Called with the dialog instance before the dialog dismisses itself.
     */
    public interface ButtonClickListener {
        void onClick2(AdPlusDialogFragment dm);
    }

    public AdPlusDialogFragment setListener(AdLoader.AdLoaderListener listener) {
        this.listener = listener;
        return this;
    }

    public AdPlusDialogFragment setCenter(boolean isCenter) {
        args.putBoolean("center", isCenter);
        return this;
    }

    /**
     * Stores a string resource id; showAdDialog resolves it into the content key, which overwrites
     * any text set with setContent.
     */
    public AdPlusDialogFragment setContentId(int contentId) {
        args.putInt("contentId", contentId);
        return this;
    }

    public AdPlusDialogFragment setContent(CharSequence content) {
        args.putCharSequence("content", content);
        return this;
    }

    public AdPlusDialogFragment setContentRes(int contentId) {
        return setContentId(contentId);
    }

    public AdPlusDialogFragment setContentText(CharSequence content) {
        return setContent(content);
    }

    /**
     * Each negative setter replaces the listener from an earlier call. At show time the id form
     * wins over setNegativeButtonText, because its resolved text overwrites negativeText.
     */
    public AdPlusDialogFragment setNegativeButton(int buttonId, ButtonClickListener listener) {
        args.putInt("negativeTextId", buttonId);
        this.negativeListener = listener;
        return this;
    }

    public AdPlusDialogFragment setNegativeButtonText(CharSequence buttonText, ButtonClickListener listener) {
        args.putCharSequence("negativeText", buttonText);
        this.negativeListener = listener;
        return this;
    }

    public AdPlusDialogFragment setPositiveButton(int buttonId, ButtonClickListener listener) {
        args.putInt("positiveTextId", buttonId);
        this.positiveListener = listener;
        return this;
    }

    public AdPlusDialogFragment setPositiveButtonText(CharSequence buttonText, ButtonClickListener listener) {
        args.putCharSequence("positiveText", buttonText);
        this.positiveListener = listener;
        return this;
    }

    /**
     * Uses an empty ad space and the ad code configured for native ads.
     */
    public void showAd(EasyActivity activity) {
        showNativeAd(activity, "");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onAdClose(adCode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog takes the view through setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_plus_dialog_ad_layout, null);
        // After recreation the fields are empty, so the ids come back from the arguments and the
        // default listener stands in for the one that was set.
        if (listener == null) {
            listener = AdConfig.getDefaultListener();
        }
        adSpace = getArguments().getString("adSpace", adSpace);
        adCode = getArguments().getString("adCode", adCode);
        adSource = getArguments().getString("adSource", adSource);
        adExtra = getArguments().getString("adExtra", adExtra);

        // An explicit setCenter wins. Otherwise centring follows the easy_dialog_gravity_center
        // config value and is on only when that value is exactly "1". Centring puts the title and
        // the horizontal buttons in the middle; without it the title sits left and the buttons
        // right.
        boolean isCenter = getArguments().getBoolean("center", TextUtils.equals(ConfigUtils.getConfig(getContext(), "easy_dialog_gravity_center"), "1"));
        CharSequence titleText = getArguments().getCharSequence("title", getString(R.string.dialog_notice));
        FrameLayout buttonLayoutTop = (FrameLayout) ViewFindUtils.findView(view, R.id.easy_dialog_button_layout);
        // The vertical button layout is always centred; isCenter only affects the horizontal one.
        if (getArguments().getBoolean("vertical", false)) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayoutTop);
            ViewFindUtils.setGravity(view, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayoutTop);
            ViewFindUtils.setGravity(view, R.id.easy_dialog_button_horizontal_layout, isCenter ? Gravity.CENTER : Gravity.RIGHT);
        }

        CharSequence positiveText = getArguments().getCharSequence("positiveText", "");
        // Each button is made visible only when its text is non-empty; a click calls its listener
        // first, then dismisses the fragment.
        if(!TextUtils.isEmpty(positiveText)) {
            ViewFindUtils.setVisible(view, R.id.easy_dialog_button_positive, true);
            ViewFindUtils.setText(view, R.id.easy_dialog_button_positive, positiveText);
            ViewFindUtils.setOnClickListener(view, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick2(AdPlusDialogFragment.this);
                    }
                    AdPlusDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }
        CharSequence negativeText = getArguments().getCharSequence("negativeText", "");
        if(!TextUtils.isEmpty(negativeText)) {
            ViewFindUtils.setVisible(view, R.id.easy_dialog_button_negative, true);
            ViewFindUtils.setText(view, R.id.easy_dialog_button_negative, negativeText);
            ViewFindUtils.setOnClickListener(view, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick2(AdPlusDialogFragment.this);
                    }
                    AdPlusDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }
        ViewFindUtils.setText(view, R.id.easy_dialog_title, titleText);
        ViewFindUtils.setGravity(view, R.id.easy_dialog_title, isCenter ? Gravity.CENTER : Gravity.LEFT);

        // 设置初始内容
        CharSequence content = getArguments().getCharSequence("content", "");
        if (!TextUtils.isEmpty(content)) {
            ViewFindUtils.setText(view, R.id.easy_dialog_content, content);
            // Spannable content gets LinkMovementMethod so that any link spans in it respond to
            // taps.
            if(content instanceof Spannable) {
                TextView contentView = (TextView) ViewFindUtils.findView(view, R.id.easy_dialog_content);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Content of 200 characters or more drops to a text size derived from 12dp; content of
            // 199 characters keeps the layout's size.
            if(content.length() >= 200) {
                ViewFindUtils.setTextSize(view, R.id.easy_dialog_content, 0, DimenUtils.dp2px(getContext(), 12));
            }
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
        // Taps outside don't cancel; the dialog closes through its buttons, the back press, or the
        // ad's close and finish callbacks.
        alertDialog.setCanceledOnTouchOutside(false);

        // Loading is on unless setShowAd(false) was called. The loader is told not to preload or
        // auto-show, and the view it returns is placed into the dialog by hand.
        if(getArguments().getBoolean("showAd", true)) {
            new AdLoader()
                    .setPreload(false)
                    .setAutoShow(false)
                    .loadNativeAd(getActivity(), adSpace, adCode, adSource, adExtra, new AdLoader.AdLoaderListener() {
                        @Override
                        public void onAdError(String adCode, int errCode, String errMsg) {
                            listener.onAdError(adCode, errCode, errMsg);
                        }

                        @Override
                        public void onAdLoaded(String adCode, View adView) {
                            // A load that arrives after the dialog has gone is dropped and is not
                            // reported to listener.
                            if(alertDialog.isShowing()) {
                                listener.onAdLoaded(adCode, adView);
                                AdPlusDialogFragment.this.adView = adView;
                                ViewGroup adLayout = (ViewGroup) ViewFindUtils.findView(view, R.id.easy_dialog_content_layout);
                                if (adLayout != null && adView != null) {
                                    // Once an ad arrives, non-empty content text moves into the
                                    // title slot and replaces the title.
                                    CharSequence content = getArguments().getCharSequence("content", "");
                                    if (!TextUtils.isEmpty(content)) {
                                        ViewFindUtils.setText(view, R.id.easy_dialog_title, content);
                                        ViewFindUtils.setGravity(view, R.id.easy_dialog_title, isCenter ? Gravity.CENTER : Gravity.LEFT);
                                    }
                                    adLayout.setVisibility(View.VISIBLE);
                                    // Clearing first keeps a second load from stacking two ads;
                                    // the ad is 260dp wide and as tall as it needs.
                                    adLayout.removeAllViews();
                                    adLayout.addView(adView, new ViewGroup.LayoutParams(DimenUtils.dp2px(getContext(), 260), ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                            }
                        }

                        @Override
                        public void onAdShow(String adCode) {
                            listener.onAdShow(adCode);
                        }

                        @Override
                        public void onAdProgress(String adCode, String shown, float adProgress) {
                            listener.onAdProgress(adCode, shown, adProgress);
                        }

                        @Override
                        public void onAdClose(String adCode) {
                            listener.onAdClose(adCode);
                            // Dismisses the AlertDialog directly rather than the fragment, and
                            // only while it is up, so a late close just reports to listener.
                            if(alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }

                        @Override
                        public void onAdFinish(String adCode) {
                            listener.onAdFinish(adCode);
                            if(alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }

                        @Override
                        public void onAdClick(String adCode) {
                            listener.onAdClick(adCode);
                        }

                        @Override
                        public void onAdRequest(String adCode) {
                            listener.onAdRequest(adCode);
                        }
                    });
        }
        return alertDialog;
    }

    /**
     * The ids are stored in the fields and also in the arguments, which onCreateDialog reads, so
     * setArguments must come before the add. If the activity is destroyed, nothing is shown and no
     * arguments are attached.
     */
    public void showAdDialog(EasyActivity activity, FragmentManager fragmentManager, String adSpace, String adCode, String adSource, String adExtra) {
        if(listener == null) {
            listener = AdConfig.getDefaultListener();
        }
        this.adSpace = adSpace;
        this.adCode = adCode;
        this.adSource = adSource;
        this.adExtra = adExtra;
        if (!ActivityUtils.isDestroyed(activity)) {
            // A dialog still showing under the old TAG is closed before this one takes over the
            // tag.
            dismissAdFromManager(activity, fragmentManager);
            TAG = System.currentTimeMillis() + "";
            // Iterates a copied key array because the loop adds new keys. The sId test comes
            // first, since such keys also end in Id: itemsId becomes items holding a string array,
            // while titleId becomes title holding the string. A resolved value overwrites any text
            // set directly under the same key.
            for (String key : args.keySet().toArray(new String[0])) {
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    String key2 = key.substring(0, key.length() - 2);
                    args.putCharSequenceArray(key2, activity.getResources().getStringArray(args.getInt(key, 0)));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    String key2 = key.substring(0, key.length() - 2);
                    args.putCharSequence(key2, activity.getString(args.getInt(key, 0)));
                }
            }
            args.putString("adSpace", adSpace);
            args.putString("adCode", adCode);
            args.putString("adSource", adSource);
            args.putString("adExtra", adExtra);
            setArguments(args);
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(this, TAG);
                // Commits synchronously, so the fragment is added before this method returns;
                // allowing state loss lets it run after the state is saved, and any failure is
                // only logged.
                fragmentTransaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public void showNativeAd(EasyActivity activity, String adSpace) {
        // The ad code is the one configured under native_ad; its source and extra are then looked
        // up from it.
        String adCode = AdConfig.getAdCode(activity, "native_ad");
        showAdWithIds(activity, adSpace, adCode, AdConfig.getAdSource(activity, adCode), AdConfig.getAdExtra(activity, adSpace, adCode));
    }

    public void showAdWithIds(EasyActivity activity, String adSpace, String adCode, String adSource, String adExtra) {
        showAdDialog(activity, activity.getSupportFragmentManager(), adSpace, adCode, adSource, adExtra);
    }

    public AdPlusDialogFragment setShowAd(boolean showAd) {
        args.putBoolean("showAd", showAd);
        return this;
    }

    public AdPlusDialogFragment setTitleId(int titleId) {
        args.putInt("titleId", titleId);
        return this;
    }

    public AdPlusDialogFragment setTitle(CharSequence title) {
        args.putCharSequence("title", title);
        return this;
    }

    public AdPlusDialogFragment setVertical(boolean isVertical) {
        args.putBoolean("vertical", isVertical);
        return this;
    }
}
