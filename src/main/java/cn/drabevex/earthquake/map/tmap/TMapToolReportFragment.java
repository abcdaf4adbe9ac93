/*
 * Lets a signed-in user file a shaking report about a chosen earthquake: pick a category, write
 * text, optionally attach images and the user's location, then post it. onViewCreated builds the
 * category buttons from resource names, shows any earthquake passed in as a JSON argument, and
 * sets up the image grid. onActivityResult stores a newly chosen earthquake or image list, and
 * refreshImgItem turns that list into grid items. On submit, onClick checks the inputs, uploads
 * the images through OssHttpClient and posts the report in the same background chain, then shows
 * the result on the main thread. mChooseImgList is shared by the grid, the selector, the delete
 * buttons and the upload.
 */
package cn.drabevex.earthquake.map.tmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeChooseActivity;
import cn.drabevex.earthquake.ui.tool.ToolReportUserListActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 震感上报
 */
public class TMapToolReportFragment extends TMapBaseFragment implements View.OnClickListener {
    /**
     * Holds one button per report category; each button's tag, stored under the R.string.app_name
     * key, is the resource name that submit sends as "tag".
     */
    private RadioGroup mRadioGroup;
    private ReportAddImageListAdapter mAdapter;
    /**
     * Local paths of selected images. A selector result replaces it wholesale, delete buttons
     * shrink it, and submit uploads it; the grid shows these plus an empty-string placeholder.
     */
    private ArrayList<String> mChooseImgList = new ArrayList<>();
    private EditText mContentEditText;
    private TextView mFromIdText;
    /**
     * Earthquake the report is about, set from the arguments or the chooser screen; submit does
     * nothing while it is null.
     */
    private Earthquake mChooeEarthquake;
    /**
     * Its selected state is the "use my location" flag, toggled by clicks on the surrounding
     * layout and read on submit.
     */
    private ImageView mUserLocationImage;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no current user, the activity is closed before any view is wired.
        if(UserBaseUtils.getCurUser(activity) == null) {
            activity.finish();
            return;
        }
        // The "earthquake" argument carries the whole earthquake as JSON, not just an id; an empty
        // value means none is preselected.
        String earthquakeId = BundleUtils.getExtra(getArguments(), "earthquake", "");
        if(!TextUtils.isEmpty(earthquakeId)) {
            mChooeEarthquake = (Earthquake) GsonUtils.fromJson(earthquakeId, Earthquake.class);
        }

        TitleBar titlebar = (TitleBar) ViewFindUtils.findView(activity, R.id.titlebar);
        titlebar.setTitle(R.string.tool_report);
        titlebar.setLeftAction(new TitleBar.BackAction(activity));
        // The history entry is added only when the push device token is non-empty.
        if(!TextUtils.isEmpty(PushAgentUtils.getDeviceToken(activity))) {
            titlebar.setRightAction(new TitleBar.AbstractAction(getString(R.string.tool_report_list_history)) {
                @Override
                public void performAction(View view) {
                    startActivity(new Intent(activity, ToolReportUserListActivity.class));
                }
            });
        }

        mRadioGroup = (RadioGroup) ViewFindUtils.findView(activity, R.id.tool_report_tag);
        mRadioGroup.setVisibility(View.VISIBLE);
        ViewFindUtils.setVisibility(activity, R.id.tool_report_tag_title,  View.VISIBLE);
        // Each name is used three ways: as a string resource for the label, as a drawable resource
        // for the icon, and as the tag value sent to the server. A new category therefore needs a
        // string and a drawable with the same name.
        List<String> mReportName = new ArrayList<>();
        mReportName.add("tool_report_feel");
        mReportName.add("tool_report_house");
        mReportName.add("tool_report_road");
        mReportName.add("tool_report_people");
        mReportName.add("tool_report_danger");
        for (int i = 0; i < mReportName.size(); i++) {
            int name = ResourceUtils.getStringId(activity, mReportName.get(i));
            RadioButton radioButton  = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tool_report_radio_button_layout, mRadioGroup, false);
            radioButton.setTag(R.string.app_name, mReportName.get(i));
            radioButton.setText(name);
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtils.getDrawableId(activity, mReportName.get(i)));
            // setCompoundDrawables draws with the bounds as given, so the icon is fixed here to a
            // 24dp square.
            drawable.setBounds(0, 0, DimenUtils.dp2px(activity, 24), DimenUtils.dp2px(activity, 24));
            radioButton.setCompoundDrawables(null, drawable, null, null);
            mRadioGroup.addView(radioButton);
            // Checking the first category by default lets the checked-id test on submit pass
            // without user action.
            if(i == 0) {
                radioButton.setChecked(true);
            }
        }
        mFromIdText = (TextView) ViewFindUtils.findView(activity, R.id.tool_report_from_id);
        mFromIdText.setOnClickListener(this);
        if(mChooeEarthquake != null) {
            // Builds a label such as "4.6 place time"; the "0.0" pattern always shows one decimal,
            // so magnitude 6 becomes "6.0" and 4.56 becomes "4.6".
            mFromIdText.setText(new Spanny(new DecimalFormat("0.0").format(mChooeEarthquake.getMag())).append(" ").append(EarthquakeUtils.getPlace(activity, mChooeEarthquake)).append(" ").append(mChooeEarthquake.getTime()));
        }
        mContentEditText = (EditText) ViewFindUtils.findView(activity, R.id.tool_report_content);
        mContentEditText.setText("");
        ViewFindUtils.setOnClickListener(activity, R.id.tool_report_submit, this);

        // When this second user lookup returns null, the image title and grid are hidden, but the
        // grid below still gets its adapter.
        if(UserBaseUtils.getCurUser(activity, false) == null) {
            ViewFindUtils.setVisibility(activity, R.id.tool_report_img_title,  View.GONE);
            ViewFindUtils.setVisibility(activity, R.id.tool_report_image_recyclerview,  View.GONE);
        }
        mAdapter = new ReportAddImageListAdapter(activity);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(activity, R.id.tool_report_image_recyclerview);
        // Four columns match the four-image limit used by the selector.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        mUserLocationImage = (ImageView) ViewFindUtils.findView(activity, R.id.tool_report_use_location_radio);
        ViewFindUtils.setOnClickListener(activity, R.id.tool_report_use_location_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserLocationImage.setSelected(!mUserLocationImage.isSelected());
            }
        });
        // The list starts empty, so the grid first shows only the add placeholder.
        refreshImgItem();
    }

    /**
     * Copies the selected paths and appends an empty string as an add tile while fewer than four
     * are chosen. For example, 2 paths give 3 items and 4 paths give 4 items with no add tile.
     * Working on a copy keeps the placeholder out of mChooseImgList, which is uploaded as is.
     */
    public void refreshImgItem() {
        // Guards against a null list, since mChooseImgList is replaced by whatever the selector
        // result returns.
        if(mChooseImgList == null) {
            mChooseImgList = new ArrayList<>();
        }
        ArrayList<String> imgList = new ArrayList<>();
        imgList.addAll(mChooseImgList);
        if(mChooseImgList.size() < 4) {
            imgList.add("");
        }
        mAdapter.setItems(imgList, 4);
    }

    @Override
    public void onClick(View v) {
        // Two separate checks, one for each view this fragment registered itself on.
        if (v.getId() == R.id.tool_report_from_id) {
            Intent intent = new Intent(activity, EarthquakeChooseActivity.class);
            // Request code 2001 is matched in onActivityResult to read the chosen earthquake.
            startActivityForResult(intent, 2001);
        }
        if (v.getId() == R.id.tool_report_submit) {
            // Missing user, category or earthquake return silently; only empty content shows a
            // message.
            if(UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            if(mRadioGroup.getCheckedRadioButtonId() < 0) {
                return;
            }
            if(mChooeEarthquake == null) {
                return;
            }
            if(TextUtils.isEmpty(mContentEditText.getText())) {
                ToastUtils.show(activity, R.string.tool_report_content_hint);
                return;
            }

            // Reads the resource-name tag of the checked category button.
            final String tag = ViewFindUtils.getTag(mRadioGroup, mRadioGroup.getCheckedRadioButtonId(), R.string.app_name).toString();
            LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_submitting).show(activity);
            String lng = "";
            String lat = "";
            // When location is not toggled, both values stay empty strings and are sent that way.
            if(mUserLocationImage.isSelected()) {
                lng = LocationUtils2.getUserLng(activity) + "";
                lat = LocationUtils2.getUserLat(activity) + "";
            }

            // Copied into locals that are never reassigned, because the anonymous Function below
            // can only capture effectively final variables.
            String finalLng = lng;
            String finalLat = lat;
            // Images are uploaded under "pics", and the resulting list is serialized to JSON as
            // "images". subscribeOn puts the upload and this map on the io scheduler, so the
            // blocking executeToEasyBase call stays off the main thread.
            OssHttpClient.uploadFileList(activity, "pics", mChooseImgList).map(new Function<List<String>, EasyBaseEvent>() {
                @Override
                public EasyBaseEvent apply(List<String> imgList) throws Throwable {
                    // Starts from the common parameters supplied by ArgsParseUtils, then adds the
                    // report fields.
                    ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
                    params.put("eid", mChooeEarthquake.getId());
                    params.put("fromid", mChooeEarthquake.getFromid());
                    params.put("lng", finalLng + "");
                    params.put("lat", finalLat + "");
                    params.put("content", TextUtils.isEmpty(mContentEditText.getText().toString()) ? "" :  mContentEditText.getText().toString());
                    params.put("images", GsonUtils.toJson(imgList));
                    params.put("tag", !TextUtils.isEmpty(tag) ? tag : "");
                    return ((EasyHttpPost) EasyHttp.post(activity).url("/api/earthquake/earthquakeReport")).params(params).executeToEasyBase();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent event) throws Throwable {
                    // The loading dialog is dismissed on both the success and the error path.
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Code 0 means success: a notice dialog shows the server message, and OK sets
                    // RESULT_OK and finishes the activity. Any other code only toasts the message,
                    // so the user can retry.
                    if(event.code == 0) {
                        EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice).content(event.message).positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }).show(activity);
                    }
                    if(event.code != 0) {
                        ToastUtils.show(activity, event.message);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // A failed upload or post ends here: the error is logged and its message is
                    // toasted.
                    LoadingDialogFragment.dismissCurrent(activity);
                    LogUtils.e(throwable, throwable.getMessage());
                    ToastUtils.show(activity, throwable.getMessage());
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10041 carries the selector's paths. The selector was opened with the current
        // list, so the result replaces the list entirely rather than adding to it.
        if(requestCode == 10041 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                mChooseImgList = ImageSelector.getSelectFilePathList(data);
                refreshImgItem();
            }
        }
        if(requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                // The chooser returns the earthquake as JSON under "earthquake"; the label is
                // rebuilt in the same format as in onViewCreated.
                mChooeEarthquake = GsonUtils.fromJson(data.getStringExtra("earthquake"), Earthquake.class);
                if(mChooeEarthquake != null) {
                    mFromIdText.setText(new Spanny(new DecimalFormat("0.0").format(mChooeEarthquake.getMag())).append(" ").append(EarthquakeUtils.getPlace(activity, mChooeEarthquake)).append(" ").append(mChooeEarthquake.getTime()));
                }
            }
        }
    }

    /**
     * Grid adapter whose items are image paths or the empty-string add placeholder.
     */
    class ReportAddImageListAdapter extends CommonAdapter<String> {
        public ReportAddImageListAdapter(EasyActivity activity) {
            super(activity, cn.drabevex.android.R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, final String item, int position) {
            // Every non-null item, image or placeholder, opens the selector preloaded with the
            // current list, capped at four images, with the camera allowed.
            if(item != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores rapid repeat taps so the selector is not started twice.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        ImageSelector.create()
                                .maxCount(4)
                                .showCamera(true)
                                .selectList(mChooseImgList)
                                .start(activity);

                    }
                });
                // An empty string marks the add tile: it shows the add drawable and hides the
                // delete button.
                if(TextUtils.isEmpty(item)) {
                    holder.setImageResource(cn.drabevex.android.R.id.circle_post_add_image_item,cn.drabevex.android.R.drawable.circle_post_add_image);
                    holder.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, false);
                } else {
                    GlideUtils.with(activity).load(item).into((ImageView) holder.getView(cn.drabevex.android.R.id.circle_post_add_image_item));
                    holder.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, true);
                    holder.setOnClickListener(cn.drabevex.android.R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // Removing by value drops the first matching path. The refresh then
                            // rebuilds the grid and brings back the add tile once fewer than four
                            // images remain.
                            mChooseImgList.remove(item);
                            refreshImgItem();
                        }
                    });
                }
            }
        }
    }
}
