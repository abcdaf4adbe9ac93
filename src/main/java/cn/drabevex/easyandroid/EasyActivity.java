/*
 * Base activity that, on creation, expands an "args" extra into separate intent extras, resolves
 * seven colour strings from resources, preferences and intent extras, and hides the action bar.
 * setContentView caches the content view and styles the title bar, the status bar and, optionally,
 * the navigation bar with the resource colour. On the first resume, onInitData runs. Every resume
 * repeats the styling with the resolved themeColor when it starts with "#". The set* colour
 * helpers apply the resolved strings to views inside the cached content view, so they need
 * setContentView to have run. A back press on the last counted activity relaunches a main activity
 * in a fresh task.
 */
package cn.drabevex.easyandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.navigationbar.NavigationBarUtils;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.statusbar.StatusBarUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ConfigurationUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.util.Map;

/**
 * 基类Activity
 *
 */
public class EasyActivity extends AppCompatActivity {
    /**
     * Set true by onResume just before the first onInitData call; calling setInitialized(false)
     * makes the next resume run onInitData again.
     */
    protected       boolean                             initialized;
    /**
     * Points at this instance; assigned in onCreate.
     */
    protected       EasyActivity                        activity;
    /** The content view, set by setContentView. */
    protected       View                                view;
    /**
     * These seven strings are filled once in onCreate by resolveColor and parsed by the set*
     * helpers with Color.parseColor, so each must be a string parseColor accepts, such as
     * "#RRGGBB", or that helper throws IllegalArgumentException.
     */
    protected       String                              themeColor;
    protected       String                              buttonColor;
    protected       String                              buttonTextColor;
    protected       String                              viewBackground;
    protected       String                              viewTextColor;
    protected       String                              viewTextSecondColor;
    protected       String                              activityBackground;

    /**
     * finish comes first so the overridden enter and exit animations apply to the transition that
     * finish starts.
     */
    public void finish(int startAnim, int endAnim) {
        super.finish();
        overridePendingTransition(startAnim, endAnim);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Styles with the title-bar background resource colour, not the resolved themeColor. The
     * navigation bar is coloured only when the "navigation_bar_color_enable" config value is
     * exactly "1".
     */
    public void applyTitleBarStyle() {
        int defaultColor = ContextCompat.getColor(this, R.color.titlebar_background);
        applyBarColors(
                ColorUtils.isLightColor(defaultColor),
                TextUtils.equals(ConfigUtils.getConfig(this, "navigation_bar_color_enable"), "1"),
                defaultColor
        );
    }

    /**
     * A defaultColor of 0 skips both the title bar and the status bar. The navigation bar step
     * depends only on navigationBarColorEnabled, so it runs even when defaultColor is 0. Title
     * text uses the item-text resource colour on a light background and white otherwise.
     */
    public void applyBarColors(boolean isLightThemeColor, boolean navigationBarColorEnabled, int defaultColor) {
        // Null when the layout has no R.id.titlebar view; the bars are still coloured in that
        // case.
        TitleBar titleBar = ViewFindUtils.findView(this, R.id.titlebar);

        if (defaultColor != 0 && titleBar != null) {
            titleBar.setBackgroundColor(defaultColor);
            titleBar.setTitleColor(isLightThemeColor ? ContextCompat.getColor(this, R.color.easy_item_text) : Color.WHITE);
        }

        if (defaultColor != 0) {
            setStatusBar(defaultColor, titleBar);
        }

        if (navigationBarColorEnabled) {
            setNavigationBar(defaultColor, null, null);
        }
    }

    /** Colours the status bar; the bar view goes above the given view, or into the decor view. */
    public void setStatusBar(int color, View view) {
        StatusBarUtils.setStatusBarColor(this, color, view);
    }

    public void setNavigationBar(int color, View marginView, View paddingView) {
        NavigationBarUtils.setNavigationBarColor(this, color, marginView, paddingView);
    }

    /**
     * Each id is looked up under the cached content view, and themeColor is parsed again for every
     * id.
     */
    public void setThemeColor(@IdRes int... viewIdArrays) {
        for (int id : viewIdArrays) {
            ViewFindUtils.setBackgroundColor(view, id, Color.parseColor(themeColor));
        }
    }

    /**
     * Builds a new gradient drawable for each id from buttonColor; isRadius and radius go
     * unchanged to DrawableUtils.getRadiusGradientDrawable, as in setViewBackground.
     */
    public void setButtonColor(boolean isRadius, int radius, @IdRes int... viewIdArrays) {
        for (int id : viewIdArrays) {
            ViewFindUtils.setBackground(view, id, DrawableUtils.getRadiusGradientDrawable(this, Color.parseColor(buttonColor), isRadius, radius));
        }
    }

    public void setButtonTextColor(@IdRes int... viewIdArrays) {
        for (int id : viewIdArrays) {
            ViewFindUtils.setTextColor(view, id, Color.parseColor(buttonTextColor));
        }
    }

    public void setViewBackground(boolean isRadius, int radius, @IdRes int... viewIdArrays) {
        for (int id : viewIdArrays) {
            ViewFindUtils.setBackground(view, id, DrawableUtils.getRadiusGradientDrawable(this, Color.parseColor(viewBackground), isRadius, radius));
        }
    }

    public void setViewTextColor(@IdRes int... viewIdArrays) {
        for (int id : viewIdArrays) {
            ViewFindUtils.setTextColor(view, id, Color.parseColor(viewTextColor));
        }
    }

    public void setViewTextSecondColor(@IdRes int... viewIdArrays) {
        for (int id : viewIdArrays) {
            ViewFindUtils.setTextColor(view, id, Color.parseColor(viewTextSecondColor));
        }
    }

    public void setActivityBackground(@IdRes int... viewIdArrays) {
        for (int id : viewIdArrays) {
            ViewFindUtils.setBackgroundColor(view, id, Color.parseColor(activityBackground));
        }
    }

    /**
     * As in EasyFragment: the colour resource, then the stored preference, then the intent extra;
     * an empty value leaves the earlier one.
     */
    private String resolveColor(int colorResId, String preferenceKey, String extraKey) {
        // Example: a stored preference "#112233" with an extra "#445566" gives "#445566". The same
        // preference with no extra gives "#112233". With neither, the resource colour converted to
        // a string is returned.
        String color = ColorUtils.colorToString(ContextCompat.getColor(this, colorResId));
        // The preference is read twice, once to test it and once for its value; the "" default
        // makes a missing key count as empty.
        color = !TextUtils.isEmpty(PreferencesUtils.get(this, preferenceKey, "")) ? PreferencesUtils.get(this, preferenceKey, "") : color;
        // A null intent is handled like an absent extra.
        String extra = getIntent() != null ? getIntent().getStringExtra(extraKey) : null;
        return !TextUtils.isEmpty(extra) ? extra : color;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to each fragment in the support fragment manager, whatever its
        // request code. A subclass turns this off by overriding isFragmentDispatchEnabled.
        if (isFragmentDispatchEnabled() && getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                // Null entries are skipped. Once ActivityUtils.isDestroyed reports this activity,
                // each remaining fragment is skipped.
                if (getSupportFragmentManager().getFragments().get(i) != null && !ActivityUtils.isDestroyed(EasyActivity.this)) {
                    getSupportFragmentManager().getFragments().get(i).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The redirect applies only when EasyApplicationManager counts at most one activity and
        // reports the app resumed. Any other state gets the default back handling.
        if (shouldRedirectToMain() && EasyApplicationManager.get().getActivityCount() <= 1 && EasyApplicationManager.get().isAppResume()) {
            // First tries the package's MainActivity, for example "a.b" gives "a.b.MainActivity",
            // after EasyTypeAction.exchangeClassName maps the name. NEW_TASK with CLEAR_TASK makes
            // it the root of a fresh task, and this activity then finishes with the fade
            // animations.
            Intent intent = new Intent().setClassName(getPackageName(), EasyTypeAction.exchangeClassName(this, getPackageName() + ".MainActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (ActivityUtils.hasIntentActivity(this, intent)) {
                startActivity(intent);
                finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
            } else {
                // Falls back to the package's ui.MainActivity. If neither class resolves to an
                // activity, the default back handling runs.
                intent = new Intent().setClassName(getPackageName(), EasyTypeAction.exchangeClassName(this, getPackageName() + ".ui.MainActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (ActivityUtils.hasIntentActivity(this, intent)) {
                    startActivity(intent);
                    finish(R.anim.easy_fade_in, R.anim.easy_fade_out);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ConfigurationUtils.updateFontScale(this);

        // Must run before the colour lookups: each parsed entry becomes its own string extra, so a
        // "themeColor" packed inside "args" is seen below. An entry overwrites an existing extra
        // with the same key.
        if (getIntent() != null && getIntent().hasExtra("args")) {
            ArrayMap<String, String> map = ArgsParseUtils.parseArgs(getIntent().getStringExtra("args"));
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet())
                    getIntent().putExtra(entry.getKey(), entry.getValue());
            }
        }

        // Each call names the colour resource, the preference key and the intent extra key for one
        // colour.
        themeColor = resolveColor(R.color.titlebar_background, "theme_color", "themeColor");
        buttonColor = resolveColor(R.color.easy_button_color, "button_color", "buttonColor");
        buttonTextColor = resolveColor(R.color.easy_button_text_color, "button_text_color", "buttonTextColor");
        viewBackground = resolveColor(R.color.easy_view_background, "view_background", "viewBackground");
        viewTextColor = resolveColor(R.color.easy_view_text_color, "view_text_color", "viewTextColor");
        viewTextSecondColor = resolveColor(R.color.easy_view_text_second_color, "view_text_second_color", "viewTextSecondColor");
        activityBackground = resolveColor(R.color.easy_activity_background, "activity_background", "activityBackground");

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Return false to keep the default back handling even for the last activity.
     */
    public boolean shouldRedirectToMain() {
        return true;
    }

    /**
     * Return false to stop onActivityResult forwarding results to fragments.
     */
    public boolean isFragmentDispatchEnabled() {
        return true;
    }

    /**
     * When false, the home item goes to the superclass handling instead of acting as a back press.
     */
    protected boolean isHomeUpEnabled() {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item becomes a back press and is reported handled while isHomeUpEnabled is
        // true; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isHomeUpEnabled()) {
                    onBackPressed();
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Runs once, on the first resume, as in EasyFragment. */
    public void onInitData() {
    }

    @Override
    protected void onResume() {
        // Exceptions from super.onResume are swallowed, so the first-run and styling steps below
        // still run.
        try {
            super.onResume();
        } catch (Exception e) {
        }
        // Once ActivityUtils.isDestroyed reports this activity, nothing below runs, not even the
        // first onInitData.
        if (!ActivityUtils.isDestroyed(this)) {
            // The flag is set before onInitData is called, so onInitData runs at most once unless
            // setInitialized(false) resets it.
            if (!initialized) {
                initialized = true;
                onInitData();
            }
            TitleBar titleBar = ViewFindUtils.findView(this, R.id.titlebar);
            // themeColor is applied only to a visible title bar and only when the string starts
            // with "#". A value without that prefix leaves the setContentView styling in place.
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(themeColor) && themeColor.startsWith("#")) {
                int colorValue = Color.parseColor(themeColor);
                boolean isLightThemeColor = ColorUtils.isLightColor(colorValue);
                boolean enableNavigationBarColor = TextUtils.equals(ConfigUtils.getConfig(this, "navigation_bar_color_enable"), "1");

                titleBar.setBackgroundColor(colorValue);
                titleBar.setTitleColor(isLightThemeColor ? ContextCompat.getColor(this, R.color.easy_item_text) : Color.WHITE);
                // applyBarColors then colours the status bar and, when enabled, the navigation bar
                // with the same value.
                applyBarColors(isLightThemeColor, enableNavigationBarColor, colorValue);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Caches android.R.id.content for the set* helpers. The title bar then carries the
        // resource colour until onResume applies themeColor.
        super.setContentView(layoutResID);
        view = findViewById(android.R.id.content);
        applyTitleBarStyle();
    }

}
