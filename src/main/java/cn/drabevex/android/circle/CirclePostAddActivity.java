/*
 * Lets the user write a circle post with a required title, optional text, up to 9 local pictures
 * and chosen goods, then submit it. Pictures come from ImageSelector and goods from the goods
 * chooser activity; both return through onActivityResult. mChoosenPicList is the single picture
 * selection shared by the selector calls, the image grid built in refreshImgItem, and the upload
 * in postAdd. On submit the pictures are uploaded first, the text, image and goods entries are
 * gathered into one post request, and a success reply closes the screen with RESULT_OK. Without a
 * logged-in user the screen closes as soon as it is created.
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CirclePostAddActivity extends EasyActivity implements View.OnClickListener {

    /**
     * Request code given to the goods chooser; onActivityResult matches on it to read the returned
     * goods.
     */
    public static final int REQUEST_GOODS_SELECTOR = 20031;
    private EditText mTitleEditView;
    private EditText mContentEditView;
    private RecyclerView chooseGoodsRecyclerView;
    private RecyclerView chooseImageRecyclerView;
    private TitleBar mTitleBar;
    private CirclePostAddGoodsListAdapter chooseGoodsAdapter;
    private CirclePostAddImageListAdapter chooseImageAdapter;
    /**
     * Local paths of the chosen pictures; it is replaced whole by each selector result and shrunk
     * by the grid's delete buttons.
     */
    private ArrayList<String> mChoosenPicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.circle_post_add_activity);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.circle_post_add_bottom_image, this);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.circle_post_add_bottom_goods, this);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.titlebar, this);
        mTitleBar = ViewFindUtils.findView(view, cn.drabevex.android.R.id.titlebar);
        mTitleEditView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.circle_post_add_title);
        mContentEditView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.circle_post_add_content);
        chooseGoodsRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.circle_post_add_goods_recyclerview);
        chooseImageRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.circle_post_add_img_recyclerview);
        chooseGoodsAdapter = new CirclePostAddGoodsListAdapter(activity);
        chooseGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is turned off on both lists so they scroll with the surrounding layout,
        // not on their own.
        chooseGoodsRecyclerView.setNestedScrollingEnabled(false);
        chooseGoodsRecyclerView.setAdapter(chooseGoodsAdapter);
        chooseImageAdapter = new CirclePostAddImageListAdapter(activity);
        // Pictures are shown three per row.
        chooseImageRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        chooseImageRecyclerView.setNestedScrollingEnabled(false);
        chooseImageRecyclerView.setAdapter(chooseImageAdapter);
        mTitleBar.setTitle(cn.drabevex.android.R.string.circle_post_add_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.string.button_submit) {
            @Override
            public void performAction(View view) {
                postAdd();
            }
        });
        // Only a logged-in user can post; otherwise any loading dialog is dismissed and the screen
        // is left by way of the back action.
        if (UserBaseUtils.getCurUser(activity) != null) {
            refreshImgItem();
        } else {
            LoadingDialogFragment.dismissCurrent(activity);
            onBackPressed();
        }
        activity.setNavigationBar(Color.parseColor("#F5F5F5"), null, null);
    }

    public void postAdd() {
        // The title is the only required field; an empty one shows a tip and nothing is sent.
        if (TextUtils.isEmpty(mTitleEditView.getText())) {
            ToastUtils.show(activity, cn.drabevex.android.R.string.circle_post_add_title_tips_empty);
            return;
        }
        AppAgentUtils.onEvent(activity, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_CONFIRM");
        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_submitting).show(activity);
        // Text content, if any, is added first, so it comes before the image entries that are
        // added after the upload.
        final ArrayList<ContentInfo> postContentList = new ArrayList<>();
        if (!TextUtils.isEmpty(mContentEditView.getText())) {
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setDataContent(mContentEditView.getText().toString());
            contentInfo.setDataType("text");
            postContentList.add(contentInfo);
        }
        // Chosen local pictures are uploaded first, and the post is built in the mapped step on
        // the io thread. The addresses returned by the upload are added as "image" content entries;
        // a failed upload gives an empty one, which is left out.
        OssHttpClient.uploadFileList(activity, "pics", mChoosenPicList).map(new Function<List<String>, EasyBaseEvent>() {
            @Override
            public EasyBaseEvent apply(List<String> strings) throws Throwable {
                if (strings != null) {
                    for (String url : strings) {
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        ContentInfo imageInfo = new ContentInfo();
                        imageInfo.setDataContent(url);
                        imageInfo.setDataType("image");
                        postContentList.add(imageInfo);
                    }
                }
                List<BizInfo> goodsList = new ArrayList<>();
                // Each chosen goods becomes a BizInfo of type "goods" whose id is the goods item
                // id as a string.
                for (int i = 0; i < chooseGoodsAdapter.getList().size(); i++) {
                    BizInfo bizInfo = new BizInfo();
                    bizInfo.setBizType("goods");
                    bizInfo.setBizId("" + chooseGoodsAdapter.getItem(i).getItemId());
                    goodsList.add(bizInfo);
                }
                return CircleHttpClient.postAdd(activity, "10001", mTitleEditView.getText().toString(), postContentList, goodsList, "", "", "").executeToEasyBase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyBaseEvent>() {
            @Override
            public void accept(EasyBaseEvent response) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                // Only code 0 counts as success and closes the screen with RESULT_OK; the server
                // message is shown in either case.
                if (response.code == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
                ToastUtils.show(activity, response.message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                // Any failure of the upload or the post request dismisses the dialog and shows the
                // error message, and the screen stays open.
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == cn.drabevex.android.R.id.circle_post_add_bottom_image) {
            AppAgentUtils.onEvent(activity, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_IMAGE");
            // Opens the selector with the current selection preselected and at most 9 pictures.
            ImageSelector.create().askAlertContentImage(activity.getString(cn.drabevex.android.R.string.circle_permission_media_image)).maxCount(9).selectList(mChoosenPicList).start(activity);
        }
        if (view.getId() == cn.drabevex.android.R.id.circle_post_add_bottom_goods) {
            AppAgentUtils.onEvent(activity, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_GOODS");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.circle.CircleGoodsChooseActivity", "", "", "", REQUEST_GOODS_SELECTOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10041: result of the image selector
        if (requestCode == 10041 && resultCode == RESULT_OK && data != null) {
            mChoosenPicList = ImageSelector.getSelectFilePathList(data);
            refreshImgItem();
        }
        if (requestCode == REQUEST_GOODS_SELECTOR && resultCode == RESULT_OK && data != null && data.hasExtra("goods")) {
            String goodsActionParam = BundleUtils.getExtra(data, "goods", "");
            if (!TextUtils.isEmpty(goodsActionParam)) {
                // The chooser returns the goods as a JSON string; a string that gives no Goods
                // object is ignored.
                Goods goods = GsonUtils.fromJson(goodsActionParam, Goods.class);
                if (goods != null) {
                    chooseGoodsAdapter.setItem(goods);
                }
            }
        }
    }

    class CirclePostAddGoodsListAdapter extends CommonAdapter<Goods> {

        public CirclePostAddGoodsListAdapter(final EasyActivity activity) {
            super(activity, cn.drabevex.android.R.layout.circle_post_biz_goods_layout);
        }

        @Override
        public void convert(ViewHolder vh, final Goods item, int pos) {
            if (item != null) {
                // The first image of the goods is used as its thumbnail.
                vh.setImageUrl(cn.drabevex.android.R.id.circle_post_biz_img, activity, item.getImg().get(0), cn.drabevex.android.R.drawable.image_default);
                // The state tip is shown only when GoodsUtils returns a non-empty text for this
                // goods.
                vh.setVisible(cn.drabevex.android.R.id.circle_post_biz_img_tips, !TextUtils.isEmpty(GoodsUtils.getGoodsStateTipsString(activity, item)));
                vh.setText(cn.drabevex.android.R.id.circle_post_biz_img_tips, GoodsUtils.getGoodsStateTipsString(activity, item));
                // The title is built in order: market type, pre-sale mark, activity mark, then the
                // goods name.
                vh.setText(cn.drabevex.android.R.id.circle_post_biz_title, GoodsUtils.getItemMarketTypeSpanny(activity, item));
                vh.append(cn.drabevex.android.R.id.circle_post_biz_title, GoodsUtils.getPreSaleSpanny(activity, item));
                vh.append(cn.drabevex.android.R.id.circle_post_biz_title, GoodsUtils.getActivitySpanny(activity, item));
                vh.append(cn.drabevex.android.R.id.circle_post_biz_title, item.getGoodsName());
                // The price line shows the price tips, a colored yen sign, the couponed price at
                // 1.5 size, and the coupon value formatted into the coupon-info string.
                vh.setText(cn.drabevex.android.R.id.circle_post_biz_desc, new Spanny(GoodsUtils.getPriceTips(activity, item)).append("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, cn.drabevex.android.R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPrice(item), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, cn.drabevex.android.R.color.goods_list_item_coupon_background))).append(" ").append(String.format(activity.getString(cn.drabevex.android.R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(item)), new ForegroundColorSpan(ContextCompat.getColor(activity, cn.drabevex.android.R.color.goods_list_item_coupon_background))));
                vh.setVisibility(cn.drabevex.android.R.id.circle_post_biz_delete, View.VISIBLE);
                vh.setOnClickListener(cn.drabevex.android.R.id.circle_post_biz_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Removes this goods from the list, so it is not sent with the post.
                        removeItem(item);
                    }
                });
            }
        }

    }

    /**
     * Rebuilds the image grid from mChoosenPicList on a copy, so the selection itself never holds
     * the extra empty entry.
     */
    public void refreshImgItem() {
        if (mChoosenPicList == null) {
            mChoosenPicList = new ArrayList<>();
        }
        final ArrayList<String> list = new ArrayList<>();
        list.addAll(mChoosenPicList);
        // An empty string is appended as the add-picture tile only when at least one picture is
        // chosen; for example 3 pictures give 4 tiles, and none gives an empty grid.
        if (mChoosenPicList.size() > 0) {
            list.add("");
        }
        chooseImageAdapter.setItems(list, 9);
    }

    class CirclePostAddImageListAdapter extends CommonAdapter<String> {

        public CirclePostAddImageListAdapter(final EasyActivity activity) {
            super(activity, cn.drabevex.android.R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(final ViewHolder vh, final String item, int pos) {
            if (item != null) {
                // Every tile, picture or add tile, opens the selector with the current selection.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        AppAgentUtils.onEvent(activity, "CIRCLE_POST_ADD_CLICK", "IMAGE_CHOOSE_CLICK");
                        ImageSelector.create().askAlertContentImage(activity.getString(cn.drabevex.android.R.string.circle_permission_media_image)).maxCount(9).selectList(mChoosenPicList).start(activity);
                    }
                });
                // The empty entry draws the add-picture icon and hides the delete button.
                if (TextUtils.isEmpty(item)) {
                    vh.setImageResource(cn.drabevex.android.R.id.circle_post_add_image_item, cn.drabevex.android.R.drawable.circle_post_add_image);
                    vh.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, false);
                } else {
                    vh.setImageUrl(cn.drabevex.android.R.id.circle_post_add_image_item, activity, item, cn.drabevex.android.R.drawable.image_default);
                    vh.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, true);
                    vh.setOnClickListener(cn.drabevex.android.R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // Removes the first path equal to this tile's path, then rebuilds the
                            // grid so the add tile stays last.
                            mChoosenPicList.remove(item);
                            refreshImgItem();
                        }
                    });
                }
            }
        }
    }

}
