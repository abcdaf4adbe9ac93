package com.dalviria.easyandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.statusbar.StatusBarHelper;
import com.dalviria.easyandroid.util.res.ColorUtils;
import com.dalviria.easyandroid.util.umeng.CustomActionHandler;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.util.Map;

/**
 * 基类Activity
 *
 */
public class EasyActivity extends AppCompatActivity {
    protected       boolean                             initialized;
    protected       String                              themeColor;

    public void finishWithAnimation(int startAnim, int endAnim) {
        super.finish();
        overridePendingTransition(startAnim, endAnim);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void applyTitleBarStyle() {
        int defaultColor = ContextCompat.getColor(this, R.color.titlebar_background);
        applyBarColors(
                ColorUtils.isDarkColor(defaultColor),
                TextUtils.equals(AppConfig.getValue(this, "navigation_bar_color_enable"), "1"),
                defaultColor
        );
    }

    public void applyBarColors(boolean isDarkThemeColor, boolean navigationBarColorEnabled, int defaultColor) {
        TitleBar titleBar = (TitleBar) ViewBinder.findView(this, R.id.titlebar);

        if (defaultColor != 0 && titleBar != null) {
            titleBar.setBackgroundColor(defaultColor);
            titleBar.setTitleColor(isDarkThemeColor ? ContextCompat.getColor(this, R.color.easy_item_text) : Color.WHITE);
        }

        if (defaultColor != 0) {
            StatusBarHelper.setStatusBarColor(this, defaultColor, 0);
        }

            if (isDarkThemeColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarHelper.setDarkStatusIcons(this);
            }

        if (!isDarkThemeColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setLightStatusIcons(this);
        }

        getWindow().setNavigationBarColor(defaultColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFragmentDispatchEnabled() && getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments().get(i) != null && !com.dalviria.easyandroid.helper.app.ActivityChecks.isUnavailable(EasyActivity.this)) {
                    getSupportFragmentManager().getFragments().get(i).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (shouldRedirectToMain() && ActivityTracker.getInstance().getActivityCount() <= 1 && ActivityTracker.getInstance().isAppInForeground()) {
            Intent intent = new Intent().setClassName(getPackageName(), EasyTypeAction.getLocalizedText(this, getPackageName() + ".MainActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (com.dalviria.easyandroid.helper.app.ActivityChecks.canResolve(this, intent)) {
                startActivity(intent);
                finishWithAnimation(R.anim.easy_fade_in, R.anim.easy_fade_out);
            } else {
                intent = new Intent().setClassName(getPackageName(), EasyTypeAction.getLocalizedText(this, getPackageName() + ".ui.MainActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (com.dalviria.easyandroid.helper.app.ActivityChecks.canResolve(this, intent)) {
                    startActivity(intent);
                    finishWithAnimation(R.anim.easy_fade_in, R.anim.easy_fade_out);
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
        com.dalviria.easyandroid.helper.app.ActivitySetup.setupActivity(this);

        CustomActionHandler.init(getApplicationContext());

        if (getIntent() != null && getIntent().hasExtra("args")) {
            ArrayMap<String, String> map = com.dalviria.easyandroid.helper.ParamsParser.parse(getIntent().getStringExtra("args"));
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet())
                    getIntent().putExtra(entry.getKey(), entry.getValue());
            }
        }

        if (getIntent() != null)
            themeColor = getIntent().getStringExtra("themeColor");

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public boolean shouldRedirectToMain() {
        return true;
    }

    public boolean isFragmentDispatchEnabled() {
        return true;
    }

    protected boolean isHomeUpEnabled() {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    public void onFirstResume() {

    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
        if (!com.dalviria.easyandroid.helper.app.ActivityChecks.isUnavailable(this)) {
            if (!initialized) {
                initialized = true;
                onFirstResume();
            }
            TitleBar titleBar = (TitleBar) ViewBinder.findView(this, R.id.titlebar);
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(themeColor) && themeColor.startsWith("#")) {
                int colorValue = Color.parseColor(themeColor);
                boolean isDarkThemeColor = ColorUtils.isDarkColor(colorValue);
                boolean enableNavigationBarColor = TextUtils.equals(AppConfig.getValue(this, "navigation_bar_color_enable"), "1");

                titleBar.setBackgroundColor(colorValue);
                titleBar.setTitleColor(isDarkThemeColor ? ContextCompat.getColor(this, R.color.easy_item_text) : Color.WHITE);
                applyBarColors(isDarkThemeColor, enableNavigationBarColor, colorValue);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyTitleBarStyle();
    }

}
