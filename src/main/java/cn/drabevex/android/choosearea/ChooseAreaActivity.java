/*
 * Walks the user through picking a province, then a city, then a district from server-provided
 * lists. It returns the chosen names as the "province", "city" and "district" extras of a
 * RESULT_OK intent. The step field records which level is on screen. Each row click stores a name,
 * advances step and requests the children of the clicked id through AreaHttpClient.areaList.
 * Success and failure results both flow into onEventMainThread, which updates the breadcrumb title
 * and refills the adapter. mType decides whether the flow stops after the city or continues to the
 * district.
 */
package cn.drabevex.android.choosearea;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class ChooseAreaActivity extends EasyActivity {
    /**
     * Only REQUEST_CHOOSE_CITY is compared against mType. Any other value, including
     * REQUEST_CHOOSE_DISTRICT, continues down to district selection.
     */
    public static final int REQUEST_CHOOSE_CITY = 20021;
    public static final int REQUEST_CHOOSE_DISTRICT = 20022;
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    private AreaListAdapter mAdapter;
    private TextView mTitleText;
    private int mType;
    /**
     * 0 means the province list is shown, 1 the city list and 2 the district list. It is advanced
     * in the click handler before the child list arrives, so onEventMainThread reads the level the
     * new list belongs to.
     */
    private int step = 0;
    /**
     * These hold the names chosen so far and are copied into the result intent when the activity
     * finishes. The district stays "" when city mode ends early.
     */
    private String province = "";
    private String city = "";
    private String district = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the caller sets no EXTRA_TYPE, the default 20022 equals REQUEST_CHOOSE_DISTRICT, so
        // the full three-level flow runs.
        mType = BundleUtils.getExtra(getIntent(), EXTRA_TYPE, 20022);

        setContentView(R.layout.choose_area_activity);

        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.swipe_target);
        mTitleText = (TextView) ViewFindUtils.findView(view, R.id.choose_area_title);

        mTitleBar.setTitle(R.string.choose_city_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mAdapter = new AreaListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh is off, so the lists reload only through the retry click listeners.
        mRefreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void onInitData() {
        // When offline, no request is sent. The loading layout shows a retry text whose click runs
        // this method again.
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    /**
     * This always loads parentId 0, the top-level list. The destroyed-activity guard drops the
     * request if the screen is already gone.
     */
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) return;
        AreaHttpClient.areaList(activity, 0).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
            @Override
            public void accept(EasyListEvent<Area> event) throws Throwable {
                onEventMainThread(event);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Failures become a list event with code -1 and a null list, so errors and empty
                // responses share one display path.
                onEventMainThread(new EasyListEvent<Area>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Area> event) {
        if (ActivityUtils.isDestroyed(activity)) return;
        if (event.code == 0) {
            // The title is chosen from step. For example, at step 2 with city "A" and province "P"
            // it reads "P > A > " followed by the district prompt. With an empty city, the middle
            // part is omitted.
            if (event.list != null && event.list.size() > 0) {
                if (step == 0) {
                    ViewFindUtils.setText(mTitleText, -1, getString(R.string.choose_province));
                }
                if (step == 1) {
                    ViewFindUtils.setText(mTitleText, -1, province + " > " + getString(R.string.choose_city));
                }
                if (step == 2) {
                    ViewFindUtils.setText(mTitleText, -1, province + " > " + (TextUtils.isEmpty(city) ? "" : (city + " > ")) + getString(R.string.choose_district));
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        // Each new level starts scrolled to the top instead of keeping the previous list's offset.
        mRecyclerView.scrollToPosition(0);
        // The code, message and list are handed to the adapter. The retry click restarts from
        // onInitData.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    /**
     * Renders each area's name. Its click handler holds the level-advancing logic, reading and
     * writing the activity's step and name fields.
     */
    class AreaListAdapter extends CommonAdapter<Area> {
        public AreaListAdapter(EasyActivity activity) {
            super(activity, R.layout.choose_area_item);
        }

        @Override
        public void convert(ViewHolder holder, Area item, int position) {
            if (item != null) {
                holder.setText(R.id.choose_area_item_name, item.getAreaname() + "");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fast-click guard keeps a double tap from advancing step twice and
                        // sending duplicate child requests.
                        if (ClickUtils.isFastClick()) return;
                        if (step == 0) {
                            // These provinces have no city level: the province also serves as the city
                            if (item.getId() == 110000 || item.getId() == 120000 || item.getId() == 310000 || item.getId() == 500000) {
                                if (mType == REQUEST_CHOOSE_CITY) {
                                    province = item.getAreaname();
                                    city = item.getAreaname();
                                    district = "";
                                    setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                                    finish();
                                } else {
                                    // The city level is skipped by jumping step from 0 to 2.
                                    // Districts are requested with id + 100, for example 110000
                                    // leads to parentId 110100.
                                    step += 2;
                                    province = item.getAreaname();
                                    city = item.getAreaname();
                                    AreaHttpClient.areaList(activity, item.getId() + 100).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                        @Override
                                        public void accept(EasyListEvent<Area> event) throws Throwable {
                                            onEventMainThread(event);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Throwable {
                                            onEventMainThread(new EasyListEvent<Area>(-1, throwable.getMessage(), null, null));
                                        }
                                    });
                                }
                                return;
                            }
                            // This takes the same city-skipping path as above, but the children
                            // are requested with the item's own id, for example parentId 810000,
                            // not id + 100.
                            if (item.getId() == 810000 || item.getId() == 820000) {
                                if (mType == REQUEST_CHOOSE_CITY) {
                                    province = item.getAreaname();
                                    city = item.getAreaname();
                                    district = "";
                                    setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                                    finish();
                                } else {
                                    step += 2;
                                    province = item.getAreaname();
                                    city = item.getAreaname();
                                    AreaHttpClient.areaList(activity, item.getId()).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                        @Override
                                        public void accept(EasyListEvent<Area> event) throws Throwable {
                                            onEventMainThread(event);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Throwable {
                                            onEventMainThread(new EasyListEvent<Area>(-1, throwable.getMessage(), null, null));
                                        }
                                    });
                                }
                                return;
                            }
                            // An ordinary province moves to step 1 and loads the cities whose
                            // parent is its id.
                            ++step;
                            province = item.getAreaname();
                            AreaHttpClient.areaList(activity, item.getId()).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                @Override
                                public void accept(EasyListEvent<Area> event) throws Throwable {
                                    onEventMainThread(event);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    onEventMainThread(new EasyListEvent<Area>(-1, throwable.getMessage(), null, null));
                                }
                            });
                        } else if (step == 1) {
                            // In city mode, a city click finishes at once with district "".
                            if (mType == REQUEST_CHOOSE_CITY) {
                                ++step;
                                city = item.getAreaname();
                                district = "";
                                setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                                finish();
                            } else {
                                // In district mode, the city is stored, and step 2 shows the
                                // districts under the clicked city's id.
                                ++step;
                                city = item.getAreaname();
                                AreaHttpClient.areaList(activity, item.getId()).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                    @Override
                                    public void accept(EasyListEvent<Area> event) throws Throwable {
                                        onEventMainThread(event);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Throwable {
                                        onEventMainThread(new EasyListEvent<Area>(-1, throwable.getMessage(), null, null));
                                    }
                                });
                            }
                        } else if (step == 2) {
                            // At step 2, any click completes the selection and returns all three
                            // names.
                            district = item.getAreaname();
                            setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                            finish();
                        }
                    }
                });
            }
        }
    }

}
