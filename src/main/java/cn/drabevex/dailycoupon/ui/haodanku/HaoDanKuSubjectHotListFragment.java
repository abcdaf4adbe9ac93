/*
 * Shows a paged, single-column list of shareable posts loaded from the
 * "/api/daogouCommon/subjectHot" endpoint. onRefresh and onLoad build the request with
 * buildRequest and keep at most one request alive through the inherited disposable. Each response
 * goes through onPageLoaded, which turns the raw JSON into posts with convertItems and hands them
 * to the adapter with the requested page number. The adapter binds each post: a poster name and
 * avatar, the post time, the copyable text, and up to nine goods thumbnails that open a detail or
 * image screen.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.google.gson.JsonObject;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.HtmlUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Uses activity, mRecyclerView, mRefreshLayout, mLoadingLayout and disposable, which it inherits
 * from GoodsListFragment.
 */
public class HaoDanKuSubjectHotListFragment extends GoodsListFragment {
    /**
     * Created in onViewCreated. buildRequest and onLoad read its page size and page number, so
     * they need the view to exist first.
     */
    protected HaoDanKuSubjectHotAdapter adapter;

    public HaoDanKuSubjectHotListFragment() {
        super();

        put("rightAction", "");
    }

    /**
     * A null input gives an empty list, and each JSON object becomes one post. The copy text is
     * built in three parts: the bracketed name plus a blank line (only when name is non-empty),
     * then copy_content parsed as HTML and passed twice through HanziFantiUtils.convert, then the
     * fixed ordering instructions.
     */
    public static List<HaoDanKuSubjectHot> convertItems(Context context, List<JsonObject> items){
        List<HaoDanKuSubjectHot> hots = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            JsonObject itemObj = items.get(i);
            HaoDanKuSubjectHot subjectHot = new HaoDanKuSubjectHot();
            // addtime is in epoch seconds and falls back to the current time. It is formatted in
            // the device zone, so 0 shows as "1970-01-01 00:00:00" on a device set to UTC.
            long addtime = GsonUtils.get(itemObj, "addtime", System.currentTimeMillis()/1000L);
            subjectHot.setAddTime(Instant.ofEpochSecond(addtime).atZone(ZoneId.systemDefault()).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            subjectHot.setShareTimes(GsonUtils.get(itemObj, "share_times", ""));
            Spanny str = new Spanny();
            str.append(TextUtils.isEmpty(GsonUtils.get(itemObj, "name", "")) ? "" : "【"+ GsonUtils.get(itemObj, "name", "") +"】\n\n");
            str.append(HanziFantiUtils.convert(context, HanziFantiUtils.convert(context, HtmlUtils.fromHtml(GsonUtils.get(itemObj, "copy_content", ""))).toString()));
            str.append(HtmlUtils.fromHtml("\n\n【下单方法】识别图中二维码，\n複制里面信息，进入【Tao宝】即可抢购"));
            subjectHot.setCopyText(str);
            // Without item_data the goods list is left unset. The adapter then hides all nine
            // goods cells.
            if (GsonUtils.has(itemObj, "item_data")) {
                subjectHot.setItemData(HaoDanKuGoods.toGoodsList(context, GsonUtils.fromJsonArray(itemObj.get("item_data"), JsonObject.class)));
            }
            hots.add(subjectHot);
        }
        return hots;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new HaoDanKuSubjectHotAdapter(activity);
        // One span, so the staggered grid acts as a plain vertical list.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setBackgroundResource(R.color.easy_activity_background);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // State 0 is RecyclerView.SCROLL_STATE_IDLE. Image loading is paused while the
                // list is dragged or flung and resumed once it settles.
                if (newState == 0) {
                    GlideUtils.resumeRequests(activity);
                }

                if (newState != 0) {
                    GlideUtils.pauseRequests(activity);
                }
            }
        });

        // 禁用预加载
        mRefreshLayout.setPreloadEnable(false);
        // 下拉刷新
        mRefreshLayout.setOnRefreshListener(this);
        // 监听加载更多
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onRefresh() {
        // A refresh can be triggered after the activity has gone, and no request is started then.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // Cancelling the earlier request stops a late, older response from overwriting the page
        // that this one loads.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // A refresh always asks for page 1.
        disposable = buildRequest(activity, 1)
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<JsonObject> pager) throws Throwable {
                        onPageLoaded(pager, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // A failure becomes an event with code -1, the error message and a null
                        // list. convertItems turns that into an empty list, so setPageItems still
                        // runs and can show the error state.
                        onPageLoaded(new EasyListEvent<JsonObject>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The next page is the adapter's current page plus one, so after page 2 has been shown
        // this asks for page 3. The callbacks compute the same value again when the response
        // arrives.
        disposable = buildRequest(activity, adapter.getPage() + 1)
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<JsonObject> pager) throws Throwable {
                        onPageLoaded(pager, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        onPageLoaded(new EasyListEvent<>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    public void onPageLoaded(EasyListEvent<JsonObject> pager, int page) {
        // The response can arrive after the fragment has been detached, and then it is dropped.
        if (!isAdded()) {
            return;
        }

        // The click listener is the retry action offered by the loading layout. It restarts with
        // onInitData.
        adapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView,
                pager.code, pager.message, convertItems(activity, pager.list), page, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onInitData();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each bind reads the avatar preference and the title argument again, so rebinding on
        // resume picks up changes made elsewhere. The adapter is null before the view exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Parameters start from ArgsParseUtils.parseArgs, then count and page are set on top. A page
     * below 1 is sent as "1", so page 0 becomes "1".
     */
    public EasyHttpPost buildRequest(Context context, int page){
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("count", adapter.getPageSize() +"");
        params.put("page", page < 1 ? "1" : page + "");
        return ((EasyHttpPost) EasyHttp.post(context)
                .url("/api/daogouCommon/subjectHot"))
                .params(params);
    }

    /**
     * An inner class, because binding reads the fragment's arguments and activity.
     */
    class HaoDanKuSubjectHotAdapter extends CommonHeaderFooterAdapter<HaoDanKuSubjectHot> {

        /**
         * Set when a row's share button is tapped and returned by getClickedItem. Nothing here
         * clears it.
         */
        protected HaoDanKuSubjectHot clickedItem;

        public HaoDanKuSubjectHotAdapter(EasyActivity context) {
            super(context, R.layout.haodanku_subject_hot_list_item);
        }

        @Override
        public void convert(ViewHolder holder, HaoDanKuSubjectHot item, int position) {
            if (item == null) {
                return;
            }

            // Every row shows the same poster name: the "title" argument, or the fixed label when
            // that is empty.
            String userName = TextUtils.isEmpty(getArguments().getString("title")) ? "优惠券精选" : getArguments().getString("title");
            // When no avatar URL is stored, the launcher icon is loaded instead, cropped to a
            // circle.
            String imageUrl = PreferencesUtils.get(activity, "haodanku_user_avatar", "");
            GlideUtils.with(activity).load(TextUtils.isEmpty(imageUrl) ? R.mipmap.ic_launcher : imageUrl).circleCrop()
                    .into((ImageView) holder.getView(R.id.haodanku_subject_hot_list_item_image));

            holder.setText(R.id.haodanku_subject_hot_list_item_name, userName);
            holder.setText(R.id.haodanku_subject_hot_list_item_time, item.getAddTime());
            holder.setText(R.id.haodanku_subject_hot_list_item_content, item.getCopyText());
            holder.setOnClickListener(R.id.haodanku_subject_hot_list_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedItem = item;
                    // toString drops the spans, so the share text is sent as plain text along with
                    // the post's goods list.
                    AliMamaUtils.shareGoodsList(activity, item.getCopyText().toString(), "", item.getItemData());
                }
            });
            holder.setOnClickListener(R.id.haodanku_subject_hot_list_item_content, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.show(activity, R.string.social_copy_success);
                    // Copies the text the TextView shows at the time of the tap, not the stored
                    // item.
                    ClipboardUtils.copyToClipboard(activity, ((TextView)holder.getView(R.id.haodanku_subject_hot_list_item_content)).getText().toString(), null);
                }
            });


            List<String> imageList = new ArrayList<>();
            // When the item has no goods at all, all nine cells are hidden, so a recycled holder
            // does not keep the images and prices it showed before.
            if (item.getItemData() != null && item.getItemData().size() > 0) {
                // The nine cells are looked up by resource name with suffixes 0 to 8. The layout
                // must define both the image and the price id for each suffix.
                for (int i = 0; i < 9; i++) {
                    final int tagImageId = ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_image_" + i);
                    final int tagPriceId = ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_price_" + i);

                    if (i < item.getItemData().size()) {
                        HaoDanKuGoods goods = item.getItemData().get(i);
                        // Only the first image of each goods entry is shown and opened.
                        GlideUtils.with(activity).load(goods.getImg().get(0))
                                .centerCrop()
                                .into((ImageView) holder.getView(tagImageId));

                        // 塞入价格
                        if (!TextUtils.isEmpty(goods.getItemId())) {
                            // A price appears only for entries with an item id. The price comes
                            // from GoodsUtils.getCouponedPrice.
                            holder.setVisibility(tagPriceId, View.VISIBLE);
                            holder.setText(tagPriceId, "￥"+ GoodsUtils.getCouponedPrice(goods));
                        } else {
                            holder.setVisibility(tagPriceId, View.GONE);
                        }
                        holder.setVisibility(tagImageId, View.VISIBLE);

                        holder.setOnClickListener(tagImageId, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ignores a tap that follows another too quickly, so the target
                                // screen does not open twice.
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                // Entries with an item id open the goods detail screen. Entries
                                // without one open their first image in the image viewer.
                                if (!TextUtils.isEmpty(goods.getItemId())) {
                                    AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                                    EasyTypeAction.startAction(activity,
                                            "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity",
                                            "itemId=" + goods.getItemId());
                                } else {
                                    EasyTypeAction.startAction(activity,
                                            "", "class", "cn.drabevex.easyandroid.imageselector.ImageDetailListActivity",
                                            "image=" + goods.getImg().get(0));
                                }
                            }
                        });
                    } else {
                        // Cells past the goods count are made INVISIBLE, not GONE, so the grid
                        // keeps its shape. With 4 goods, cells 4 to 8 keep their space but show
                        // nothing.
                        holder.setVisibility(tagPriceId, View.GONE);
                        holder.setVisibility(tagImageId, View.INVISIBLE);
                    }
                }
            } else {
                for (int i = 0; i < 9; i++) {
                    holder.setVisibility(ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_price_" + i), View.GONE);
                    holder.setVisibility(ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_image_" + i), View.GONE);
                }
            }
        }

        /**
         * Returns the post whose share button was tapped last, or null if none has been tapped
         * yet.
         */
        public HaoDanKuSubjectHot getClickedItem() {
            return clickedItem;
        }

    }

}
