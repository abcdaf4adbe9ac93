/*
 * Shows the user's followed cities as a paged list with pull-to-refresh and load-more, and lets
 * the user add a city through an area picker or delete one from a row. onResume calls onRefresh
 * when the network is up. onRefresh and onLoad share one Disposable, so only the newest list
 * request stays subscribed, and both pass their result and page number to onEventMainThread. The
 * add action opens ChooseAreaActivity for a result, and onActivityResult posts the picked province
 * and city and then refreshes. The inner adapter draws each row and, once the server confirms a
 * delete, removes that row locally.
 */
package cn.drabevex.earthquake.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.choosearea.ChooseAreaActivity;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Acts as its own refresh and load-more listener, so the list requests start from the
 * RefreshLayout callbacks as well as from onResume.
 */
public class UserFollowCityActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    private TitleBar mTitleBar;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadingLayout mLoadingLayout;

    /**
     * Holds the current list request; onRefresh and onLoad dispose it before starting a new one,
     * so a page from an older request is not delivered after a newer request starts.
     */
    private Disposable disposable;
    private UserFollowDistrictAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(cn.drabevex.android.R.layout.common_list_recyclerview_activity);

        // view and activity are not declared in this class, so they come from EasyActivity; the
        // IDs must exist in the shared common_list_recyclerview_activity layout.
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        mTitleBar.setTitle(R.string.user_mine_follow_city);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_add) {
            @Override
            public void performAction(View view) {
                // The request code 20021 must match the check in onActivityResult, or the picked
                // area is ignored; the same value is also sent as EXTRA_TYPE.
                startActivityForResult(new Intent(activity, ChooseAreaActivity.class).putExtra("EXTRA_TYPE", 20021), 20021);
            }
        });

        mAdapter = new UserFollowDistrictAdapter(activity);
        // getPageSize feeds this 100 into every followCityList call, for the first page and for
        // later pages.
        mAdapter.setPageSize(100);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Load-more is tied to the RecyclerView, so scrolling it ends up calling onLoad on this
        // activity.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the list reloads each time the screen comes back, including
        // after returning from the area picker; when offline, the retry tap calls onInitData
        // instead.
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The loading view is hidden before the request is sent; onEventMainThread shows the
        // result or the no-result text.
        if (mLoadingLayout != null) {
            mLoadingLayout.hide();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always asks for page 1 and reports page 1, so the adapter is told that this result is
        // the first page.
        disposable = EarthquakeHttpClient.followCityList(activity, mAdapter.getPageSize(), 1).observeToEasyList(UserFollowCity.class)
                .subscribe(new Consumer<EasyListEvent<UserFollowCity>>() {
                    @Override
                    public void accept(EasyListEvent<UserFollowCity> userFollowCityEasyListEvent) throws Throwable {
                        onEventMainThread(userFollowCityEasyListEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Asks for the page after the adapter's current page, e.g. current page 2 requests page 3;
        // the success callback reads getPage() again when the result arrives and adds one to that.
        disposable = EarthquakeHttpClient.followCityList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(UserFollowCity.class)
                .subscribe(new Consumer<EasyListEvent<UserFollowCity>>() {
                    @Override
                    public void accept(EasyListEvent<UserFollowCity> userFollowCityEasyListEvent) throws Throwable {
                        onEventMainThread(userFollowCityEasyListEvent, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * Passes the code, message and list to setPageItems together with the views it updates and a
     * retry action. It then checks the outcome itself for the empty case.
     */
    public void onEventMainThread(EasyListEvent<UserFollowCity> event, int page) {
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });

        // A code of 0 counts as success, so a successful response that leaves the adapter empty
        // replaces the view with the no-result text and a retry.
        if (event.code == 0 && mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker request is handled; a cancelled picker leaves
        // the list as it is.
        if (requestCode == 20021 && resultCode == Activity.RESULT_OK) {
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            // Both names are required for the add request; if either is missing or empty, the user
            // only gets a failure toast.
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                // Sends a fixed first argument followed by the picked province and city.
                EarthquakeHttpClient.followCityAdd(activity, "\u4e2d\u56fd", province, city).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        // On success the device also subscribes to a push topic tag named after
                        // the city; the delete path unsubscribes with item.getCity(), so both must
                        // use the same city string.
                        if (easyBaseEvent != null && easyBaseEvent.code == 0) {
                            PushAgentUtils.subscribeTopicTags(activity, city, null);
                            ToastUtils.show(activity, R.string.user_mine_follow_add_success);
                            onRefresh();
                        } else {
                            // A non-zero code shows the server's message, and a null event falls
                            // back to the generic failure text.
                            ToastUtils.show(activity, easyBaseEvent == null ? getString(R.string.user_mine_follow_add_fail) : easyBaseEvent.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
            } else {
                ToastUtils.show(activity, R.string.user_mine_follow_add_fail);
            }
        }
    }

    /**
     * Inner class, so it can reach the activity's getString for the row suffix.
     */
    public class UserFollowDistrictAdapter extends CommonHeaderFooterAdapter<UserFollowCity> {
        public UserFollowDistrictAdapter(EasyActivity activity) {
            super(activity, R.layout.user_follow_city_item);
        }

        @Override
        public void convert(ViewHolder holder, UserFollowCity item, int position) {
            holder.setTextFt(R.id.user_follow_city_item_text, item.getCity());
            // A uFlag of 1 appends a grey parenthesised label from user_mine_follow_user_city; any
            // other value appends an empty string.
            holder.appendFt(R.id.user_follow_city_item_text, item.getuFlag() == 1 ?
                    new Spanny("(" + UserFollowCityActivity.this.getString(R.string.user_mine_follow_user_city) + ")", new ForegroundColorSpan(Color.parseColor("#999999")))
                    : "");
            // Only rows with uFlag 0 show the delete button, so a row with uFlag 1 cannot be
            // removed from this screen.
            holder.setVisible(R.id.user_follow_city_item_delete, item.getuFlag() == 0);
            // A new listener is set on each bind, so a recycled holder always deletes the item it
            // currently shows.
            holder.setOnClickListener(R.id.user_follow_city_item_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EarthquakeHttpClient.followCityDelete(activity, item.getId()).observeToEasyObject(String.class)
                            .subscribe(new Consumer<EasyObjectEvent<String>>() {
                                @Override
                                public void accept(EasyObjectEvent<String> stringEasyObjectEvent) throws Throwable {
                                    if (stringEasyObjectEvent != null && stringEasyObjectEvent.code == 0) {
                                        // The unsubscribe flag comes from the event's extra JSON,
                                        // and the city's push tag is dropped only when that flag
                                        // equals "1"; the row itself is removed for any code of 0.
                                        if (stringEasyObjectEvent.extra instanceof JsonObject) {
                                            if (TextUtils.equals(GsonUtils.get((JsonObject) stringEasyObjectEvent.extra, "unsubscribe", ""), "1")) {
                                                PushAgentUtils.unsubscribeTopicTags(activity, item.getCity(), null);
                                            }
                                        }
                                        ToastUtils.show(activity, R.string.user_mine_follow_delete_success);
                                        // Removes the item locally instead of fetching the list
                                        // again, and notifyDataSetChanged redraws every row.
                                        getList().remove(item);
                                        notifyDataSetChanged();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {

                                }
                            });
                }
            });
        }
    }
}
