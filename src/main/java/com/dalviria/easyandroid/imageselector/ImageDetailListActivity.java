/*
 * Shows full-screen images, one per page, in a looping banner. onCreate builds imageList from two
 * intent extras: "image" is a single URL and goes first, and "list" is a JSON array of URLs
 * appended after it. onCreate also clamps startIndex into range and wires the back and download
 * buttons. onFirstResume then sizes the banner and binds each URL to an ImageView. It hands over
 * the list and scrolls to startIndex, so it depends on onCreate having filled both fields. Tapping
 * an image or the back button closes the page with a fade-out.
 */
package com.dalviria.easyandroid.imageselector;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.IntentUtils;
import com.dalviria.easyandroid.helper.image.ImageLoader;
import com.dalviria.easyandroid.helper.json.JsonHelper;
import com.dalviria.easyandroid.helper.share.ShareUtils;
import com.dalviria.easyandroid.statusbar.StatusBarHelper;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.ArrayList;

/**
 * 图片详情列表页面
 */
public class ImageDetailListActivity extends EasyActivity {
    /**
     * Index into the combined list, read from the "index" extra. onCreate brings it into 0..size-1
     * before onFirstResume scrolls to it.
     */
    protected int startIndex;
    /**
     * Combined list of URLs, with the single "image" extra first. The download button passes all
     * of them, not only the one on screen.
     */
    protected ArrayList<String> imageList;

    @Override
    public void applyTitleBarStyle() {
        super.applyBarColors(false, true, Color.BLACK);
    }

    @Override
    public void onFirstResume() {
        super.onFirstResume();

        EasyBannerLayout imageBanner = (EasyBannerLayout) ViewBinder.findView(this, R.id.image_detail_list_image_banner);
        // Pages fill the screen below the status bar. For example, a 1080x1920 display with a 72
        // px status bar gives pages of 1080x1848.
        imageBanner.setSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels - StatusBarHelper.getStatusBarHeight(this));
        imageBanner.setEasyBannerAdapter(new CommonLoopAdapter<String>(this, R.layout.image_detail_list_item) {
            @Override
            public void convert(ViewHolder holder, String url, int position) {
                // A null URL leaves the item's ImageView as it was, without starting a load.
                if (url != null) {
                    ImageLoader.with(context)
                            .loadUrl(url)
                            .into((ImageView) holder.getView(R.id.image_detail_list_item_image));
                }

                // Tapping anywhere on an image closes the page, with the same animation as the
                // back button.
                holder.setOnClickListener(R.id.image_detail_list_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                });
            }
        });
        imageBanner.setItems(imageList);
        imageBanner.getEasyBannerView().scrollToPosition(startIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imageUrl = getIntent().getStringExtra("image");
        String imageListString = getIntent().getStringExtra("list");
        // The index defaults to 0 when the intent has no "index" extra.
        startIndex = IntentUtils.getIntExtra(getIntent(), "index", 0);
        // With neither extra present, the page closes before any layout is set.
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(imageListString)) {
            finish();
            return;
        }

        //列表兼容单图片.
        imageList = new ArrayList<>();
        // The single image comes first, so the index counts over the merged list. With image X and
        // list ["a","b"], the list is [X, a, b] and index 1 shows "a".
        if (!TextUtils.isEmpty(imageUrl)) {
            imageList.add(imageUrl);
        }

        if (!TextUtils.isEmpty(imageListString)) {
            ArrayList<String> imageArrayList = (ArrayList<String>) JsonHelper.parseList(imageListString, String.class);
            imageList.addAll(imageArrayList);
        }

        // A list extra such as "[]" with no single image passes the first check but still leaves
        // nothing to show, so the page closes here.
        if (imageList.isEmpty()) {
            finish();
            return;
        }

        // A negative index is reset to 0 rather than wrapped.
        if (startIndex < 0) {
            startIndex = 0;
        }
        // Wraps an out-of-range index into the list, e.g. index 7 with 3 images gives 1.
        if (startIndex >= imageList.size()) {
            startIndex = startIndex % imageList.size();
        }

        // The layout is set only after every early finish, so closed pages never inflate it.
        setContentView(R.layout.image_detail_list_activity);

        ViewBinder.setClick(this, R.id.image_detail_list_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        });
        ViewBinder.setClick(this, R.id.image_detail_list_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole list is handed to ShareUtils.download, whichever image is currently
                // shown.
                ShareUtils.download(ImageDetailListActivity.this, imageList);
            }
        });
    }
}
