/*
 * Builds a single-item banner from values saved in preferences and adds it to a container view on
 * the given activity. Nothing is added when the container is missing or already has children, or
 * when the saved banner, type or action is empty.
 */
package cn.drabevex.android.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.android.special.Special;
import cn.drabevex.android.special.SpecialSmallBannerAdapter;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;

import java.util.ArrayList;
import java.util.List;

public class UserSmallBannerUtils {

    /**
     * The click listener is handed to the banner adapter. Calling again on the same screen does
     * nothing once the banner has been added, since the container then has a child.
     */
    public static void addUserSmallBannerLayout(final EasyActivity activity, int viewId, View.OnClickListener onClickListener) {
        ViewGroup layout = (ViewGroup) ViewFindUtils.findView(activity, viewId);
        if (layout != null && layout.getChildCount() <= 0) {
            String viewType = PreferencesUtils.get(activity, "user_small_banner_view_type", "");
            String title = PreferencesUtils.get(activity, "user_small_banner_title", "");
            String banner = PreferencesUtils.get(activity, "user_small_banner_banner", "");
            String type = PreferencesUtils.get(activity, "user_small_banner_type", "");
            String action = PreferencesUtils.get(activity, "user_small_banner_action", "");
            String args = PreferencesUtils.get(activity, "user_small_banner_args", "");
            String appid = PreferencesUtils.get(activity, "user_small_banner_appid", "");
            String ghid = PreferencesUtils.get(activity, "user_small_banner_ghid", "");
            // viewType, title, args, appid and ghid may be empty, but these three must be present.
            // Otherwise the container stays as it was and no banner is built.
            if (TextUtils.isEmpty(banner) || TextUtils.isEmpty(type) || TextUtils.isEmpty(action)) {
                return;
            }
            EasyBannerLayout bannerLayout = new EasyBannerLayout(activity);
            bannerLayout.setSquareWeight(9, 2);
            bannerLayout.setEasyBannerAdapter(new SpecialSmallBannerAdapter(activity, onClickListener));
            Special special = new Special();
            special.setViewType(viewType);
            special.setTitle(title);
            special.setBanner(banner);
            special.setType(type);
            special.setAction(action);
            special.setArgs(args);
            special.setAppid(appid);
            special.setGhid(ghid);
            List<Special> special1List = new ArrayList<>();
            special1List.add(special);
            bannerLayout.setItems(special1List);
            bannerLayout.hideBannerIndicator();
            bannerLayout.startLoopWhenMultiple(3000);
            layout.addView(bannerLayout);
            // The container is made visible only after the banner is attached, so an early return
            // leaves its visibility unchanged.
            layout.setVisibility(View.VISIBLE);
        }
    }
}
