/*
 * Base fragment that tracks its own visibility from the user-visible hint and the resume and pause
 * lifecycle, and calls onFirstVisible, onVisible and onInvisible hooks. On each visible resume, a
 * fragment with no parent restyles a TitleBar in its root view and the host activity's bars with
 * the "themeColor" argument, which onViewCreated reads. putArgument gathers string arguments into
 * one Bundle. The startActivity overloads launch through the host activity whenever one is
 * attached.
 */
package com.dalviria.easyandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.util.res.ColorUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * 基类Fragment
 *
 */
public class EasyFragment extends Fragment {

    /**
     * Set before the first onFirstVisible call; setInitialized(false) makes the next visible
     * resume call it again.
     */
    protected boolean               initialized;
    /**
     * Assigned in onViewCreated by casting getActivity(), so the host must be an EasyActivity or a
     * ClassCastException is thrown. It is null until the view exists.
     */
    protected EasyActivity          activity;
    protected View                  rootView;
    /**
     * Shared across putArgument calls, so each call adds to the same Bundle that setArguments
     * receives.
     */
    protected Bundle                pendingArguments;
    protected String                themeColor;

    public EasyActivity getHostActivity() {
        return activity;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * An empty key or a null value adds nothing, but the Bundle is still set as the arguments.
     * Returns this for chaining, e.g. putArgument("themeColor", "#3366FF").putArgument("id", "7").
     */
    public EasyFragment putArgument(String key, String value) {
        if (pendingArguments == null)
            pendingArguments = new Bundle();
        if (!TextUtils.isEmpty(key) && value != null ) {
            pendingArguments.putString(key, TextUtils.isEmpty(value) ? "" : value);
        }
        setArguments(pendingArguments);
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.dalviria.easyandroid.helper.app.ActivitySetup.setupActivity(getActivity());
        com.dalviria.easyandroid.helper.app.ActivitySetup.setupContext(getContext());
    }

    @Override
    public void onPause() {
        // Exceptions from super.onPause are swallowed, so onInvisible still runs for a visible
        // fragment.
        try {
            super.onPause();
        } catch (Exception e) {
        }
        if (getUserVisibleHint())
            onInvisible();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
        // While the hint is false, a resume produces no visibility callbacks and no styling.
        if (getUserVisibleHint()) {
            if (!initialized) {
                initialized = true;
                onFirstVisible();
            }
            onVisible();
            // Looked up in rootView, set in onViewCreated, not in the activity layout.
            TitleBar titleBar = (TitleBar) ViewBinder.findView(rootView, R.id.titlebar);
            // Only a top-level fragment restyles, and only with a "#"-prefixed theme colour. A
            // string that Color.parseColor rejects ends the method without styling.
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(themeColor) && themeColor.startsWith("#") && getParentFragment() == null) {
                int colorValue;
                try {
                    colorValue = Color.parseColor(themeColor);
                } catch (IllegalArgumentException e) {
                    return;
                }
                boolean isDarkThemeColor = ColorUtils.isDarkColor(colorValue);
                // Reads the config through activity, which onViewCreated has assigned by the time
                // the fragment resumes.
                boolean enableNavigationBarColor = TextUtils.equals(AppConfig.getValue(activity, "navigation_bar_color_enable"), "1");

                titleBar.setBackgroundColor(colorValue);
                titleBar.setTitleColor(isDarkThemeColor ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
                activity.applyBarColors(isDarkThemeColor, enableNavigationBarColor, colorValue);
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResume's styling needs both this field and rootView; both are set here, before the
        // fragment resumes.
        activity = (EasyActivity) getActivity();
        rootView = view;

        if (getArguments() != null) {
            // A missing "themeColor" argument gives "", which onResume treats as no colour. With
            // no arguments at all, themeColor stays null and is skipped the same way.
            themeColor = getArguments().getString("themeColor", "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super stores the new hint, so wasVisible holds the previous state.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment resumes, the hint is only stored and later lifecycle calls read it.
        // Hiding a resumed fragment calls onPause, which skips onInvisible because the hint is
        // already false, so the wasVisible check supplies the single onInvisible call.
        if (isResumed()) {
            if (isVisibleToUser) {
                onResume();
            } else {
                onPause();
                if (wasVisible) {
                    onInvisible();
                }
            }
        }
    }

    /**
     * Called once, just before the first onVisible.
     */
    public void onFirstVisible() {

    }

    /**
     * Called on every resume while the hint is true, including replays from setUserVisibleHint.
     */
    public void onVisible() {

    }

    /**
     * Called when a visible fragment pauses, or when a resumed fragment's hint turns from true to
     * false.
     */
    public void onInvisible() {

    }

    /**
     * This and the other start overloads delegate to the host activity when attached, so results
     * arrive in the activity's onActivityResult with the request code unchanged. Without a host,
     * the Fragment implementation is used.
     */
    @Override
    public void startActivity(Intent intent) {
        if (getActivity() != null)
            getActivity().startActivity(intent);
        else
            super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null)
            getActivity().startActivityForResult(intent, requestCode);
        else
            super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (getActivity() != null)
            getActivity().startActivity(intent, options);
        else
            super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (getActivity() != null)
            getActivity().startActivityForResult(intent, requestCode, options);
        else
            super.startActivityForResult(intent, requestCode, options);
    }

}
