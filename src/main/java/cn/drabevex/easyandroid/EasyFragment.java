/*
 * Base fragment that works out the theme colors and a divider flag when its view is created, then
 * uses them to paint views and the title bar. Each value is taken from the arguments first, then
 * from preferences, then from a resource or config default. The color setters need onViewCreated
 * to have run first, because view and the color strings are null until then. Visibility is driven
 * by the user-visible hint: onInitData runs once, and onPageStart and onPageEnd run in pairs.
 * Activity launches go through the host activity, and putExtra builds the arguments bundle.
 */
package cn.drabevex.easyandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.system.ConfigurationUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class EasyFragment extends Fragment {

    /**
     * Set to true just before the first onInitData, so that hook runs once per instance unless
     * hasInit(false) resets it.
     */
    protected boolean hasInit = false;

    /**
     * Cast from getActivity() in onViewCreated, so the host must be an EasyActivity or that cast
     * throws ClassCastException.
     */
    protected EasyActivity activity;
    protected View view;
    /**
     * Built lazily by putExtra and handed to setArguments on every call.
     */
    protected Bundle bundle;

    /**
     * The color fields hold strings that Color.parseColor reads, for example "#RRGGBB".
     */
    protected String themeColor;
    protected String buttonColor;
    protected String buttonTextColor;
    protected String viewBackground;
    protected String viewTextColor;
    protected String viewTextSecondColor;
    protected String activityBackground;
    /**
     * A value of "0" hides the title bar divider, and any other value, null included, shows it.
     */
    protected String showDividerLine;

    public boolean hasInit(){
        return hasInit;
    }

    public void hasInit(boolean bool){
        this.hasInit = bool;
    }

    /**
     * Paints a flat background on each listed view id, using view as the root for the lookups.
     */
    public void setThemeColor(@IdRes int... viewIdArrays) {
        for(int i=0;i<viewIdArrays.length; i++) {
            ViewFindUtils.setBackgroundColor(view, viewIdArrays[i], Color.parseColor(themeColor));
        }
    }

    /**
     * Builds a separate drawable for each id, with the same buttonColor, isRadius and radius.
     */
    public void setButtonColor(boolean isRadius, int radius, @IdRes int... viewIdArrays) {
        for(int i=0;i<viewIdArrays.length; i++) {
            ViewFindUtils.setBackground(view, viewIdArrays[i], DrawableUtils.getRadiusGradientDrawable(this.activity, Color.parseColor(buttonColor), isRadius, radius));
        }
    }

    public void setButtonTextColor(@IdRes int... viewIdArrays) {
        for(int i=0;i<viewIdArrays.length; i++) {
            ViewFindUtils.setTextColor(view, viewIdArrays[i], Color.parseColor(buttonTextColor));
        }
    }

    public void setViewBackground(boolean isRadius, int radius, @IdRes int... viewIdArrays) {
        for(int i=0;i<viewIdArrays.length; i++) {
            ViewFindUtils.setBackground(view, viewIdArrays[i], DrawableUtils.getRadiusGradientDrawable(this.activity, Color.parseColor(viewBackground), isRadius, radius));
        }
    }

    public void setViewTextColor(@IdRes int... viewIdArrays) {
        for(int i=0;i<viewIdArrays.length; i++) {
            ViewFindUtils.setTextColor(view, viewIdArrays[i], Color.parseColor(viewTextColor));
        }
    }

    public void setViewTextSecondColor(@IdRes int... viewIdArrays) {
        for(int i=0;i<viewIdArrays.length; i++) {
            ViewFindUtils.setTextColor(view, viewIdArrays[i], Color.parseColor(viewTextSecondColor));
        }
    }

    public void setActivityBackground(@IdRes int... viewIdArrays) {
        for(int i=0;i<viewIdArrays.length; i++) {
            ViewFindUtils.setBackgroundColor(view, viewIdArrays[i], Color.parseColor(activityBackground));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Updates the font scale for both the host activity and the fragment's context.
        ConfigurationUtils.updateFontScale(this.getActivity());
        ConfigurationUtils.updateFontScale(this.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (EasyActivity) this.getActivity();
        this.view = view;
        // Each color is resolved in three steps, and a later non-empty value wins. For example,
        // with preference "theme_color" = "#FF0000" and no "themeColor" argument, the result is
        // "#FF0000".
        themeColor = ColorUtils.colorToString(ContextCompat.getColor(activity, R.color.titlebar_background));
        themeColor = !TextUtils.isEmpty(PreferencesUtils.get(activity, "theme_color", "")) ? PreferencesUtils.get(activity, "theme_color", "") : themeColor;
        themeColor = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "themeColor", "")) ? BundleUtils.getExtra(this.getArguments(), "themeColor", "") : themeColor;

        buttonColor = ColorUtils.colorToString(ContextCompat.getColor(activity, R.color.easy_button_color));
        buttonColor = !TextUtils.isEmpty(PreferencesUtils.get(activity, "button_color", "")) ? PreferencesUtils.get(activity, "button_color", "") : buttonColor;
        buttonColor = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "buttonColor", "")) ? BundleUtils.getExtra(this.getArguments(), "buttonColor", "") : buttonColor;

        buttonTextColor = ColorUtils.colorToString(ContextCompat.getColor(activity, R.color.easy_button_text_color));
        buttonTextColor = !TextUtils.isEmpty(PreferencesUtils.get(activity, "button_text_color", "")) ? PreferencesUtils.get(activity, "button_text_color", "") : buttonTextColor;
        buttonTextColor = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "buttonTextColor", "")) ? BundleUtils.getExtra(this.getArguments(), "buttonTextColor", "") : buttonTextColor;

        viewBackground = ColorUtils.colorToString(ContextCompat.getColor(activity, R.color.easy_view_background));
        viewBackground = !TextUtils.isEmpty(PreferencesUtils.get(activity, "view_background", "")) ? PreferencesUtils.get(activity, "view_background", "") : viewBackground;
        viewBackground = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "viewBackground", "")) ? BundleUtils.getExtra(this.getArguments(), "viewBackground", "") : viewBackground;

        viewTextColor = ColorUtils.colorToString(ContextCompat.getColor(activity, R.color.easy_view_text_color));
        viewTextColor = !TextUtils.isEmpty(PreferencesUtils.get(activity, "view_text_color", "")) ? PreferencesUtils.get(activity, "view_text_color", "") : viewTextColor;
        viewTextColor = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "viewTextColor", "")) ? BundleUtils.getExtra(this.getArguments(), "viewTextColor", "") : viewTextColor;

        viewTextSecondColor = ColorUtils.colorToString(ContextCompat.getColor(activity, R.color.easy_view_text_second_color));
        viewTextSecondColor = !TextUtils.isEmpty(PreferencesUtils.get(activity, "view_text_second_color", "")) ? PreferencesUtils.get(activity, "view_text_second_color", "") : viewTextSecondColor;
        viewTextSecondColor = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "viewTextSecondColor", "")) ? BundleUtils.getExtra(this.getArguments(), "viewTextSecondColor", "") : viewTextSecondColor;

        activityBackground = ColorUtils.colorToString(ContextCompat.getColor(activity, R.color.easy_activity_background));
        activityBackground  = !TextUtils.isEmpty(PreferencesUtils.get(activity, "activity_background", "")) ? PreferencesUtils.get(activity, "activity_background", "") : activityBackground ;
        activityBackground  = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "activityBackground", "")) ? BundleUtils.getExtra(this.getArguments(), "activityBackground", "") : activityBackground ;

        // The divider default comes from a config value instead of a color resource, then goes
        // through the same preference and argument overrides.
        showDividerLine = ConfigUtils.getConfig(activity, "show_divider_line");
        showDividerLine = !TextUtils.isEmpty(PreferencesUtils.get(activity, "show_divider_line", "")) ? PreferencesUtils.get(activity, "show_divider_line", "") : showDividerLine;
        showDividerLine = !TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "showDividerLine", "")) ? BundleUtils.getExtra(this.getArguments(), "showDividerLine", "") : showDividerLine;

        // 沉浸式状态栏
        int color = Color.parseColor(themeColor);
        activity.setStatusBar(color, ViewFindUtils.findView(view, R.id.titlebar));
        // The navigation bar changes only when the "navigationBarColor" argument is given. It has
        // no preference or default layer.
        if (!TextUtils.isEmpty(BundleUtils.getExtra(this.getArguments(), "navigationBarColor", ""))) {
            int color3 = Color.parseColor(BundleUtils.getExtra(this.getArguments(), "navigationBarColor", ""));
            activity.setNavigationBar(color3, null, null);
        }
    }

    @Override
    public void onResume() {
        // Any exception from super.onResume is swallowed, so the visibility logic below still
        // runs.
        try {
            super.onResume();
        } catch (Exception e) {
        }

        // Only a page marked visible to the user initializes and starts here. A hidden page waits
        // until setUserVisibleHint(true) calls onResume again.
        if(getUserVisibleHint()) {
            if(!hasInit) {
                hasInit = true;
                onInitData();
            }

            onPageStart();

            // The title bar is restyled on every visible resume, using the themeColor resolved in
            // onViewCreated.
            TitleBar titleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                int color = Color.parseColor(themeColor);
                // A light background gets the easy_item_text color for the title, and a dark one
                // gets white.
                boolean isLightColor = ColorUtils.isLightColor(color);
                titleBar.setBackgroundColor(color);
                titleBar.setTitleColor(isLightColor ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
                if(TextUtils.equals(showDividerLine, "0")) {
                    titleBar.hideDividerLine();
                } else {
                    titleBar.showDividerLine();
                }
            }
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
        }

        // Ends the page only if it was visible, matching the onPageStart call in onResume.
        if(getUserVisibleHint()) {
            onPageEnd();
        }
    }

    /**
     * While resumed, a change of visibility replays onResume or onPause. On hide, super has
     * already set the hint to false, so onPause skips onPageEnd. The explicit call below ends the
     * page when it had been visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        if (isResumed()) {
            if (isVisibleToUser) {
                onResume();
            } else {
                onPause();
                if (wasVisible) {
                    onPageEnd();
                }
            }
        }
    }

    /**
     * Hook for subclasses that runs once, on the first visible resume.
     */
    public void onInitData() {
    }

    /**
     * Hook that runs on each resume or becoming visible while visible.
     */
    public void onPageStart() {
    }

    /**
     * Hook that runs on pause while visible, or when the page is hidden while resumed.
     */
    public void onPageEnd(){
    }

    /**
     * Returns null until onViewCreated has set activity.
     */
    public EasyActivity getEasyActivty() {
        return activity;
    }

    /**
     * When attached, the launch goes through the host activity, and super is used only when
     * getActivity() is null.
     */
    @Override
    public void startActivity(Intent intent) {
        if(this.getActivity()!= null) {
            this.getActivity().startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if(this.getActivity() != null) {
            this.getActivity().startActivity(intent, options);
        } else {
            super.startActivity(intent, options);
        }
    }

    /**
     * When attached, the launch goes through the host activity, so the result arrives in that
     * activity's onActivityResult rather than this fragment's.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(this.getActivity()!= null) {
            this.getActivity().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if(this.getActivity()!= null) {
            this.getActivity().startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Same as putExtra with isReplace false.
     */
    public EasyFragment put(String name, String value) {
        return putExtra(name, value, false);
    }

    public EasyFragment put(String name, String value, boolean isReplace) {
        return putExtra(name, value, isReplace);
    }

    public EasyFragment putExtra(String name, String value) {
        return putExtra(name, value, false);
    }

    /**
     * An empty or null name is ignored. A new key stores the value, with empty or null becoming
     * "". An existing key is overwritten by a non-empty value, or by an empty one only when
     * isReplace is true. For example, put("a","x") then put("a","") keeps "x", and
     * put("a","",true) stores "".
     */
    public EasyFragment putExtra(String name, String value, boolean isReplace) {
        if(bundle == null) {
            bundle = new Bundle();
        }
        if (!TextUtils.isEmpty(name)) {
            if (!bundle.containsKey(name)) {
                bundle.putString(name, TextUtils.isEmpty(value)?"":value);
            } else {
                if (!TextUtils.isEmpty(value)) {
                    bundle.remove(name);
                    bundle.putString(name, TextUtils.isEmpty(value)?"":value);
                } else {
                    if (isReplace) {
                        bundle.remove(name);
                        bundle.putString(name, TextUtils.isEmpty(value)?"":value);
                    }
                }
            }
        }
        // Runs even when name is empty, so any call attaches the bundle as arguments. Returning
        // this allows chained calls.
        this.setArguments(bundle);
        return this;
    }

}
