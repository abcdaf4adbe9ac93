/*
 * Full-screen image viewer that collects image paths from the launching Intent and shows them in a
 * looping banner. onCreate builds the list, with the "image" extra first and then the JSON array
 * from "list", clamps the start index and sets up the back and download buttons. It finishes early
 * when nothing is found. onInitData depends on list and index already being set. It sizes the
 * banner, binds each page and scrolls to the index. Tapping a page or the back button closes the
 * viewer.
 */
package cn.drabevex.easyandroid.imageselector;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.statusbar.StatusBarUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.ArrayList;

public class ImageDetailListActivity extends EasyActivity {
    protected ArrayList<String> list;
    protected int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "image" carries one path and "list" a JSON string array; both default to an empty
        // string.
        String image = BundleUtils.getExtra(getIntent(), "image", "");
        String imageList = BundleUtils.getExtra(getIntent(), "list", "");
        index = BundleUtils.getExtra(getIntent(), "index", 0);
        // With neither extra present the activity finishes before any layout is set.
        if (TextUtils.isEmpty(image) && TextUtils.isEmpty(imageList)) {
            finish();
            return;
        }
        list = new ArrayList<>();
        if (!TextUtils.isEmpty(image)) {
            list.add(image);
        }
        if (!TextUtils.isEmpty(imageList)) {
            // The parsed paths are appended after the single image, so that image, when given,
            // sits at position 0.
            ArrayList<String> imageListCut = GsonUtils.fromJsonArray(imageList, String.class);
            list.addAll(imageListCut);
        }
        // The list can still be empty, for example when "image" is empty and "list" is "[]".
        if (list.isEmpty()) {
            finish();
            return;
        }
        // Negative indexes start at 0; an index that is too large wraps, so 7 with 3 images gives
        // 7 % 3 = 1.
        if (index < 0) {
            index = 0;
        }
        if (index >= list.size()) {
            index = index % list.size();
        }

        setContentView(R.layout.image_detail_list_activity);
        ViewFindUtils.setOnClickListener(view, R.id.image_detail_list_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.image_detail_list_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole list, not only the page currently shown.
                ShareUtils.saveImageToPictures(activity, list);
            }
        });
        activity.setStatusBar(Color.BLACK, ViewFindUtils.findView(view, R.id.image_detail_list_back_layout));
        activity.setNavigationBar(Color.BLACK, null, null);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        EasyBannerLayout bannerBottomLayout = (EasyBannerLayout) ViewFindUtils.findView(view, R.id.image_detail_list_image_banner);
        // The height passed is the screen height minus the status bar height, so a page fills the
        // area below the status bar.
        bannerBottomLayout.setSquareWeight(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels - StatusBarUtils.getStatusBarHeight(activity));
        bannerBottomLayout.setEasyBannerAdapter(new CommonLoopAdapter<String>(activity, R.layout.image_detail_list_item) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                holder.setImageUrl(R.id.image_detail_list_item_image, activity, item, R.drawable.image_default);
                holder.setOnClickListener(R.id.image_detail_list_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any page closes the viewer, like the back button.
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                });
            }
        });
        bannerBottomLayout.setItems(list);
        bannerBottomLayout.getEasyBannerView().scrollToPosition(index);
    }
}
