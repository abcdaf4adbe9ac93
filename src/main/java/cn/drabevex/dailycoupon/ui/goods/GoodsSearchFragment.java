/*
 * Runs a goods search screen: a title-bar search field, a header of hot-word and history chips
 * above the goods list, and a suggestion list that takes the goods list's place while the user
 * types. onViewCreated wires the views, onInitData checks the network and calls onRefresh, and
 * onRefresh fetches hot words and then rebuilds both chip groups; onResume reloads saved history.
 * Each search path (suggestion tap, chip tap, title-bar button or keyboard search key) saves its
 * word to history and starts an action with request code 20071. Hot-action chips take their target
 * from the server data; the other paths open GoodsListActivity with "searchInfo=<word>". The
 * search field's tag under R.string.app_name is "1" while a suggestion request is pending and "0"
 * otherwise, so typing does not start overlapping requests.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class GoodsSearchFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher {
    protected TitleBar mTitleBar;
    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected GoodsListAdapter mAdapter;
    protected CommonAdapter<String> mSuggestListAdapter;
    protected RecyclerView mSuggestRecyclerView;
    protected LinearLayout historyLayout;
    protected FlowLayout historyFlowLayout;
    protected FlowLayout hotWordsFlowLayout;

    protected EditText searchView;
    protected String searchInfo;

    protected Disposable disposable;

    /**
     * Seeds defaults under the keys that onViewCreated reads from the arguments: layout mode "2",
     * an empty title and the list (non-grid) mode "0".
     */
    public GoodsSearchFragment() {
        super();
        this.put("searchLayoutMode", "2");
        this.put("searchInfo", "");
        this.put("goodsGridMode", "0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_search_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchInfo = BundleUtils.getExtra(getArguments(), "searchInfo", "");

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        mSuggestRecyclerView = ViewFindUtils.findView(view, R.id.goods_search_suggest_recyclerview);

        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                onSearchBtnClick();
            }
        });
        mTitleBar.setTitle(searchInfo);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The searchLayoutMode argument picks the title bar's search style, and the returned
        // EditText becomes the field the rest of the fragment reads and writes.
        searchView = mTitleBar.setSearchAction(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), null);
        searchView.setPadding(searchView.getPaddingLeft(), 0, searchView.getPaddingRight() * 2, 0);
        searchView.addTextChangedListener(this);
        // The hint starts empty so that updateHotWordsFlowLayout can fill it with the first hot
        // word, since it only sets the hint while it is still empty.
        searchView.setHint("");
        searchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchView.setCursorVisible(true);
        // This seeds the pending-request flag with "0" before any text change. afterTextChanged
        // calls toString() on this tag, so it must exist by then.
        searchView.setTag(R.string.app_name, "0");
        searchView.setSelection(searchView.getText().length());
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search key does the same as the title-bar search icon. Returning
                // true consumes the event; other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchBtnClick();
                    return true;
                }
                return false;
            }
        });

        mAdapter = new GoodsListAdapter(activity, BundleUtils.getExtra(getArguments(), "goodsGridMode", ""));
        // The chip groups live in a list header, so they scroll with the goods list rather than
        // staying fixed above it.
        View headView = LayoutInflater.from(activity).inflate(R.layout.goods_search_head_layout, null);
        ViewFindUtils.setOnClickListener(headView, R.id.goods_search_head_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // This clears both the stored history and the chips on screen. historyLayout's
                // visibility is only recomputed in onResume, so the empty section stays visible
                // until then.
                GoodsSearchHistoryUtils.historyClear(activity);
                historyFlowLayout.removeAllViews();
            }
        });
        hotWordsFlowLayout = ViewFindUtils.findView(headView, R.id.goods_search_head_hotwords_flowlayout);
        historyFlowLayout = ViewFindUtils.findView(headView, R.id.goods_search_head_history_flowlayout);
        historyLayout = ViewFindUtils.findView(headView, R.id.goods_search_head_history_layout);
        mAdapter.addHeaderView(headView);
        // Only goodsGridMode "1" gives a two-column grid. Any other value, including the default
        // "0", gives a single-column list.
        if (TextUtils.equals(BundleUtils.getExtra(getArguments(), "goodsGridMode", ""), "1")) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshEnabled(true);

        // Each suggestion row saves its text to history and opens the goods list for it. Rows with
        // a null item are left without text or a click handler.
        mSuggestListAdapter = new CommonAdapter<String>(activity, R.layout.goods_search_suggest_item) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                if (item != null) {
                    holder.setText(R.id.goods_search_suggest_item_name, item);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SUGGEST_ITEM");
                            GoodsSearchHistoryUtils.historyAdd(activity, item + "");
                            // 去商品搜索结果
                            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + item, "", "", 20071);
                        }
                    });
                }

            }
        };
        mSuggestRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mSuggestRecyclerView.setAdapter(mSuggestListAdapter);

        KeyboardUtils.hideKeyboardOnTouch(ViewFindUtils.findView(view, R.id.goods_search_main_layout));
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            // The retry button re-runs onInitData, so the network is checked again before any
            // request.
            mLoadingLayout.showText(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Nothing is requested once the host activity is destroyed, because the callbacks below
        // touch its views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Any earlier hot-words request is cancelled, so only the latest response updates the
        // views.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = GoodsHttpClient.hotWords(activity)
                .observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject result) throws Throwable {
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setLoading(false);
                        // A response without a "data" object clears the spinners but leaves both
                        // chip groups as they were. History is refreshed in the same pass as the
                        // hot words.
                        if (GsonUtils.hasJsonObject(result, "data")) {
                            // 更新搜索标签数据
                            updateHotWordsFlowLayout(GsonUtils.getJsonObject(result, "data"));

                            // 更新搜索历史数据
                            updateHistoryFlowLayout(GoodsSearchHistoryUtils.historyList(activity));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Throwable {
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setLoading(false);
                        // showText显示错误信息
                        mLoadingLayout.showText(error.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 重新初始化数据
                                onInitData();
                            }
                        });
                    }
                });
    }

    /**
     * Builds chips from two sources in order: the "hotActions" array and then the
     * semicolon-separated "hotWords" string. Each call empties the group first, so chips are not
     * duplicated on refresh. The first source to supply an index-0 entry while the hint is empty
     * sets the hint, so a valid hotActions[0] wins over the first hot word.
     */
    public void updateHotWordsFlowLayout(JsonObject data) {
        hotWordsFlowLayout.removeAllViews();
        if (GsonUtils.hasJsonArray(data, "hotActions")) {
            JsonArray list = GsonUtils.getJsonArray(data, "hotActions");
            for (int i = 0; list != null && i < list.size(); i++) {
                JsonObject item = list.get(i).getAsJsonObject();
                // Entries missing "text", "type" or "action" are skipped, but they still use up
                // their index. If entry 0 is skipped, hotActions sets no hint at all.
                if (GsonUtils.has(item, "text") && GsonUtils.has(item, "type") && GsonUtils.has(item, "action")) {
                    String text = GsonUtils.get(item, "text", "");
                    if (i == 0 && TextUtils.isEmpty(searchView.getHint())) {
                        searchView.setHint(text);
                    }

                    View flowlLayoutItenView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                    ViewFindUtils.setText(flowlLayoutItenView, R.id.goods_search_hotwords_item_text, text);
                    // Action chips get the action colour, while plain hot-word chips keep the
                    // layout's default colour.
                    ViewFindUtils.setTextColorRes(flowlLayoutItenView, R.id.goods_search_hotwords_item_text, R.color.easy_action_color);
                    flowlLayoutItenView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                            GoodsSearchHistoryUtils.historyAdd(activity, text + "");
                            // 去商品搜索结果
                            String type = GsonUtils.get(item, "type", "");
                            String action = GsonUtils.get(item, "action", "");
                            // Only "args" is checked for presence. "appid" and "ghid" fall back to
                            // "" through the getter's default.
                            String args = GsonUtils.has(item, "args") ? GsonUtils.get(item, "args", "") : "";
                            String appid = GsonUtils.get(item, "appid", "");
                            String ghid = GsonUtils.get(item, "ghid", "");
                            EasyTypeAction.startAction(activity, text, type, action, args, appid, ghid, 20071);
                        }
                    });
                    hotWordsFlowLayout.addView(flowlLayoutItenView);
                }
            }
        }

        if (GsonUtils.has(data, "hotWords")) {
            String hotWordsJson = GsonUtils.get(data, "hotWords", "");
            if (!TextUtils.isEmpty(hotWordsJson)) {
                // Each piece between semicolons becomes a chip. For example, "shoes;bags" gives
                // two chips and, if the hint is still empty, the hint "shoes"; "shoes;;bags" also
                // yields an empty middle chip.
                List<String> list = Arrays.asList(hotWordsJson.split(";"));
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String item = list.get(i);
                        if (i == 0 && TextUtils.isEmpty(searchView.getHint())) {
                            searchView.setHint(item);
                        }

                        View flowlLayoutItenView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                        ViewFindUtils.setText(flowlLayoutItenView, R.id.goods_search_hotwords_item_text, item);
                        flowlLayoutItenView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                                GoodsSearchHistoryUtils.historyAdd(activity, item + "");
                                // 去商品搜索结果
                                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + item, "", "", 20071);
                            }
                        });
                        hotWordsFlowLayout.addView(flowlLayoutItenView);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the history chips from the given list in its order, and leaves the group empty for
     * a null or empty list. It does not change historyLayout's visibility; onResume does that.
     */
    public void updateHistoryFlowLayout(List<String> list) {
        historyFlowLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                View flowlLayoutItenView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                ViewFindUtils.setText(flowlLayoutItenView, R.id.goods_search_hotwords_item_text, item);
                flowlLayoutItenView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HISTORY_ITEM");
                        GoodsSearchHistoryUtils.historyAdd(activity, item + "");
                        // 去商品搜索结果
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + item, "", "", 20071);
                    }
                });
                historyFlowLayout.addView(flowlLayoutItenView);
            }
        }
    }

    /**
     * With an empty field the hint is searched instead. For example, an empty field whose hint was
     * set to the first hot word "shoes" searches "shoes".
     */
    public void onSearchBtnClick() {
        if (searchView != null) {
            // This local shadows the searchInfo field, which keeps the title passed in the
            // arguments.
            String searchInfo = "";
            if (TextUtils.isEmpty(searchView.getText())) {
                searchInfo = searchView.getHint().toString();
            } else {
                searchInfo = searchView.getText().toString();
            }

            AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SEARCH_BTN");
            GoodsSearchHistoryUtils.historyAdd(activity, searchInfo + "");
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + searchInfo, "", "", 20071);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // historyLayout is null until onViewCreated has run, and the section is hidden whenever no
        // history is stored.
        if (historyLayout != null) {
            List<String> list = GoodsSearchHistoryUtils.historyList(activity);
            historyLayout.setVisibility(list != null && list.size() > 0 ? View.VISIBLE : View.GONE);
            updateHistoryFlowLayout(list);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the refresh spinner so that it does not stay visible after the fragment is
        // paused.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Suggestions are fetched only when online and the field is not empty. A flag of "1" means
        // a request is already in flight, so further keystrokes are ignored until it answers.
        if (NetworkUtils.isConnected(activity) && editable.length() > 0) {
            if (!TextUtils.equals(searchView.getTag(R.string.app_name).toString(), "1")) {
                searchView.setTag(R.string.app_name, "1");
                GoodsHttpClient.suggest(activity, editable.toString(), new Consumer<EasyListEvent<String>>() {
                    @Override
                    public void accept(EasyListEvent<String> result) throws Throwable {
                        if (result.code == 0 && result.list != null && result.list.size() > 0) {
                            mSuggestListAdapter.setItems(result.list);
                            mSuggestRecyclerView.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            // Both branches reset the flag to "0", so the next keystroke after a
                            // response can start a new request. A non-zero code or an empty list
                            // hides the suggestions and shows the goods list again.
                            searchView.setTag(R.string.app_name, "0");
                        } else {
                            mSuggestListAdapter.setItems(null);
                            mSuggestRecyclerView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            searchView.setTag(R.string.app_name, "0");
                        }
                    }
                });
            }
        }
        // Clearing the field resets the flag and brings back the goods list, even while offline.
        if (editable.length() <= 0) {
            searchView.setTag(R.string.app_name, "0");
            mSuggestRecyclerView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer from the screens started with request code 20071 that carries
        // "searchInfo" is handled. Its value replaces the field's text, with the cursor placed at
        // the end.
        if (requestCode == 20071 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("searchInfo")) {
                ViewFindUtils.setText(searchView, -1, BundleUtils.getExtra(data, "searchInfo", ""));
                searchView.setSelection(searchView.getText().length());
            }
        }
    }
}
