/*
 * Shows a sideways-scrolling row of invite posters and shares the one in view together with the
 * app's share link. onInitData does its work on an io thread. It builds the share link and tries
 * to shorten it, then turns each stored template into a poster file with
 * DaogouPartnerUtils.getShareInviteImage. It hands the file paths to the adapter on the main
 * thread. The scroll listener keeps `current` at the first fully visible poster, and onClick
 * copies the title and link to the clipboard and shares the poster at `current`. shareUrl is
 * written by the background load and read by onClick.
 */
package cn.drabevex.dailycoupon.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DaogouPartnerInviteActivity extends EasyActivity implements View.OnClickListener {
    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    private TextView savePathTextView;
    private CommonLoopAdapter<String> mAdapter;
    /**
     * Index of the poster to share; it starts at 0, so sharing without scrolling uses the first
     * poster.
     */
    private int current;
    /**
     * The app share link, replaced by its shortened form only when the shortening call returns
     * code 0.
     */
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daogou_partner_invite_activity);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        savePathTextView = ViewFindUtils.findView(view, R.id.daogou_partner_invite_bottom_save_path);
        mRecyclerView = ViewFindUtils.findView(view, R.id.daogou_partner_invite_recyclerview);

        ViewFindUtils.setOnClickListener(view, R.id.daogou_partner_invite_bottom_share, this);

        mTitleBar.setTitle(R.string.daogou_partner_info_invite);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // Tells the user the folder posters are cached in, which is the same cache image directory
        // getShareInviteImage writes to.
        ViewFindUtils.setText(savePathTextView, -1, getString(R.string.daogou_partner_invite_bottom_save_path) + CacheUtils.getCacheImgDir(activity));
        // Each item is the local path of a rendered poster, loaded into the item image with a
        // default placeholder until it is ready.
        mAdapter = new CommonLoopAdapter<String>(activity, R.layout.daogou_partner_invite_item_layout) {
            @Override
            public void convert(ViewHolder vh, String item, int position) {
                vh.setImageUrl(R.id.daogou_partner_invite_item_image, activity, item, R.drawable.image_default);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                    int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    // findFirstCompletelyVisibleItemPosition returns -1 when no poster is fully on
                    // screen, as happens between two wide posters, so the last good index is kept
                    // instead.
                    if(position > -1) {
                        current = position;
                    }
                }
            }
        });
    }

    @Override
    public void onInitData() {
        // Without a connection nothing is loaded; the message offers a tap that runs onInitData
        // again.
        if(NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            // just(1) only triggers the map on the io scheduler, which is needed because
            // shortening, downloading and bitmap drawing are all slow and must stay off the main
            // thread.
            Observable.just(1).map(new Function<Integer, EasyListEvent<String>>() {
                @Override
                public EasyListEvent<String> apply(Integer integer) throws Throwable {
                    shareUrl = SocialUtils.getShareAppUrl(activity);
                    EasyObjectEvent<ShortUrl> shortUrlEasyObjectEvent = ShortUrlUtils.shorten(activity, shareUrl).executeToEasyObject(ShortUrl.class);
                    if(shortUrlEasyObjectEvent.code == 0) {
                        shareUrl = shortUrlEasyObjectEvent.data.getShortUrl();
                    }
                    List<String> inviteImageList = new ArrayList<>();
                    // The stored list holds entries split by ';', each
                    // "imageUrl,startX_startY,endX_endY"; e.g. "a.png,100_200,300_400" gives start
                    // {"100","200"} and end {"300","400"}. Entries with fewer than three comma
                    // fields are skipped, and fields past the third are ignored.
                    String tempList = DaogouPartnerUtils.getSpDaogouPartnerInviteTemplateList(activity);
                    if(!TextUtils.isEmpty(tempList)) {
                        String[] tempArray = tempList.split(";");
                        for(int i = 0; tempArray.length > 0 && i < tempArray.length; i++) {
                            String item = tempArray[i];
                            if(!TextUtils.isEmpty(item)) {
                                DaogouPartnerInviteTemplate template = new DaogouPartnerInviteTemplate();
                                String[] imageInfoArray = item.split(",");
                                if(imageInfoArray.length >= 3) {
                                    template.setImageUrl(imageInfoArray[0]);
                                    template.setPointStart(imageInfoArray[1].split("_"));
                                    template.setPointEnd(imageInfoArray[2].split("_"));
                                    // 720 is the imageSize handed to the renderer. A template
                                    // whose render fails yields "" and is left out, so the list
                                    // can be shorter than the template count, or empty.
                                    String shareImage = DaogouPartnerUtils.getShareInviteImage(activity, template, shareUrl, 720);
                                    if(!TextUtils.isEmpty(shareImage)) {
                                        inviteImageList.add(shareImage);
                                    }
                                }
                            }
                        }
                    }
                    // Always reports success here; failures thrown inside map go to the error
                    // consumer instead.
                    return new EasyListEvent<>(0, "", inviteImageList, null);
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<EasyListEvent<String>>() {
                @Override
                public void accept(EasyListEvent<String> stringEasyListEvent) throws Throwable {
                    mLoadingLayout.hide();
                    mAdapter.setItems(stringEasyListEvent.list);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // Shows the error message with a tap that retries the whole load.
                    mLoadingLayout.showText(throwable.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onInitData();
                        }
                    });
                }
            });
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so one press does not copy and share twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if(v.getId() == R.id.daogou_partner_invite_bottom_share) {
            // Copies the title and link separated by a newline; the toast shows only when the
            // listener reports code 1 with non-empty data.
            ClipboardUtils.copyToClipboard(activity, SocialUtils.getShareTitle(activity) + "\n" + shareUrl, new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int code, CharSequence data) {
                    if(code == 1 && !TextUtils.isEmpty(data)) {
                        ToastUtils.show(activity, R.string.social_copy_text_success);
                    }
                }
            });
            String title = SocialUtils.getShareTitle(activity);
            // Shares the title, link and the poster file at the tracked scroll position.
            SocialUtils.shareDisplayList(activity, title, "", shareUrl, mAdapter.getItem(current), null, null, null);
        }
    }
}
