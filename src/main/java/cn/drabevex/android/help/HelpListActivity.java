/*
 * Shows a one-shot list of help documents and opens the chosen one as a web page. onInitData
 * checks the network, then onRefresh posts a single list request whose reply, or error, goes to
 * onEventMainThread and on to the adapter as page 1. Pull-to-refresh is turned off and no
 * load-more listener is set, so the list is fetched only through onInitData and its retry. An
 * intent extra decides whether titles are shown with sequence numbers.
 */
package cn.drabevex.android.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class HelpListActivity extends EasyActivity {

    private HelpListAdapter mAdapter;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;

    /**
     * "1" makes the adapter number each title; the value comes from the intent and defaults to
     * "0".
     */
    private String showNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showNumber = BundleUtils.getExtra(getIntent(),"showNumber","0");

        setContentView(R.layout.common_list_recyclerview_activity);

        mLoadingLayout = ViewFindUtils.findView(this.view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(this.view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(this.view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(this.view, R.id.swipe_target);

        mTitleBar.setTitle(R.string.help_list_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new HelpListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        // With refresh disabled and no load listener, the adapter only ever receives page 1.
        mRefreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void onInitData() {
        if(NetworkUtils.isConnected(activity)){
            mLoadingLayout.showLoadingText("");
            onRefresh();
        }else{
            mLoadingLayout.showText(getString(R.string.tips_no_network),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    /**
     * No disposable is kept, so each call starts an independent request and earlier ones are not
     * cancelled.
     */
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        ((EasyHttpPost) EasyHttp.post(activity)
                .url("/api/helpDocument/list"))
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(EasyListEvent<JsonObject> event) throws Throwable {
                        HelpListActivity.this.onEventMainThread(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors become a code -1 event with a null list and go down the same path
                        // as successful replies.
                        HelpListActivity.this.onEventMainThread(new EasyListEvent<JsonObject>(-1,throwable.getMessage(),null,null));
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<JsonObject> event){
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // Page is always 1 because the whole list arrives in one reply.
        mAdapter.setPageItems(activity,mLoadingLayout,mRefreshLayout, mRecyclerView,event.code,event.message,event.list, 1,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    /**
     * Inner rather than static so convert can read the activity's showNumber.
     */
    class HelpListAdapter extends CommonAdapter<JsonObject> {

        public HelpListAdapter(EasyActivity activity) {
            super(activity, R.layout.help_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final JsonObject item, int position) {
            if (item == null) {
                return;
            }

            // With showNumber "1", position 0 and title "Login" give "1、Login"; any other value
            // shows the bare title.
            if(TextUtils.equals(showNumber,"1")){
                holder.setText(R.id.help_list_item_name,(position+1)+"、"+GsonUtils.get(item,"title",""));
            }else{
                // A missing "title" field falls back to an empty string instead of failing.
                holder.setText(R.id.help_list_item_name,GsonUtils.get(item,"title",""));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are ignored so the page isn't opened twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // Opens the help page with the item's "id" appended as a query value; a
                    // missing id appends an empty string.
                    EasyTypeAction.startAction(activity,"","url","https://docs.example/help?id="+GsonUtils.get(item,"id",""));
                }
            });
        }
    }
}
