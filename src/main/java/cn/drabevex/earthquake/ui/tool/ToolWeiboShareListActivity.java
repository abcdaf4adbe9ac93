/*
 * Opens the share-list screen only for a signed-in user whose share token can be refreshed. A
 * chain on the io scheduler first refreshes the token and stores it, then, on success, posts the
 * message templates. On the main thread it either places a map fragment chosen by the user's map
 * setting, or shows the server message and sends the user to the auth screen. A thrown error
 * finishes the activity unless it is already destroyed.
 */
package cn.drabevex.earthquake.ui.tool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.map.gmap.GMapToolWeiboShareListFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapToolWeiboShareListFragment;
import cn.drabevex.earthquake.ui.SettingWeiboAuthActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ToolWeiboShareListActivity extends EasyActivity {
    LoadingLayout mLoadingLayout;
    TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_weibo_share_list_activity);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.tool_share_weibo);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Without a current user the screen closes before any request is made.
        if (UserBaseUtils.getCurUser(activity) == null) {
            finish();
            return;
        }
        mLoadingLayout.showLoadingText("");
        // The single dummy value only starts the chain, so the blocking post calls run on the io
        // scheduler set below.
        Observable.just(1)
                .map(new Function<Integer, EasyObjectEvent<JsonObject>>() {
                    @Override
                    public EasyObjectEvent<JsonObject> apply(Integer integer) throws Throwable {
                        EasyObjectEvent<JsonObject> objectEvent = EasyHttp.post(activity)
                                .url("/api/earthquake/weiboRefreshAccessToken")
                                .encrypt(true)
                                .executeToEasyObject(JsonObject.class);
                        // A code of 0 counts as success. Both tokens are stored, with an empty
                        // string when the response lacks a field.
                        if (objectEvent.code == 0) {
                            PreferencesUtils.set(activity, "sina_access_token", GsonUtils.get(objectEvent.data, "accessToken", ""));
                            PreferencesUtils.set(activity, "sina_refresh_token", GsonUtils.get(objectEvent.data, "refreshToken", ""));
                            ViewFindUtils.setText(activity, R.id.setting_weibo_auth_sina, cn.drabevex.android.R.string.user_auth_setting_hint_authed);
                            ViewFindUtils.setSelected(activity, R.id.setting_weibo_auth_sina_layout, true);
                        }
                        return objectEvent;
                    }
                })
                .map(new Function<EasyObjectEvent<JsonObject>, EasyObjectEvent<JsonObject>>() {
                    @Override
                    public EasyObjectEvent<JsonObject> apply(EasyObjectEvent<JsonObject> easyObjectEvent) throws Throwable {
                        // Templates are posted only after a successful refresh. That post's result
                        // is not checked, and the refresh event is passed on unchanged, so the
                        // subscriber decides only on the refresh outcome.
                        if (easyObjectEvent.code == 0) {
                            ArrayMap<String, String> tpl = new ArrayMap<>();
                            // The two template values come from ConfigUtils under the same keys
                            // that are sent as parameters.
                            tpl.put("tpl_earthquake", ConfigUtils.getConfig(activity, "tpl_earthquake"));
                            tpl.put("tpl_rescue", ConfigUtils.getConfig(activity, "tpl_rescue"));
                            ((EasyHttpPost) EasyHttp.post(activity)
                                    .url("/api/earthquake/earthquakeTemplateAdd"))
                                    .params(tpl)
                                    .encrypt(true)
                                    .executeToEasyBase();
                        }
                        return easyObjectEvent;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyObjectEvent<JsonObject>>() {
                    @Override
                    public void accept(EasyObjectEvent<JsonObject> easyObjectEvent) throws Throwable {
                        if (easyObjectEvent.code == 0) {
                            // On success the title bar and loading layout are hidden, so the
                            // fragment takes over the screen. If the map type is neither "gmap"
                            // nor "tianmap", no fragment is placed.
                            mTitleBar.hide();
                            mLoadingLayout.hide();
                            String mapType = EarthquakeUtils.getMapTypeValue(activity);
                            if (TextUtils.equals(mapType, "gmap")) {
                                // commitNowAllowingStateLoss applies the replacement at once and
                                // does not throw if state was already saved. Nothing goes on the
                                // back stack, so Back leaves the activity.
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.tool_weibo_share_list_layout, new GMapToolWeiboShareListFragment())
                                        .disallowAddToBackStack()
                                        .commitNowAllowingStateLoss();
                            }
                            if (TextUtils.equals(mapType, "tianmap")) {
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.tool_weibo_share_list_layout, new TianMapToolWeiboShareListFragment())
                                        .disallowAddToBackStack()
                                        .commitNowAllowingStateLoss();
                            }
                        } else {
                            // A failed refresh shows the server message, opens the auth screen and
                            // closes this one.
                            ToastUtils.show(activity, easyObjectEvent.message);
                            startActivity(new Intent(activity, SettingWeiboAuthActivity.class));
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        // Calling finish is skipped when the activity is already destroyed; the
                        // error is still logged above.
                        if (ActivityUtils.isDestroyed(activity)) {
                            return;
                        }
                        finish();
                    }
                });
    }
}
