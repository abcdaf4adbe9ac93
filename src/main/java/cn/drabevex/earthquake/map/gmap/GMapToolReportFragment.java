/*
 * Lets a logged-in user send an on-site report about one earthquake: a category tag chosen from
 * radio buttons, free text, up to four photos and, optionally, their own coordinates.
 * onViewCreated builds the form and takes the earthquake from the "earthquake" JSON argument. The
 * earthquake can also come back from EarthquakeChooseActivity (request 2001), and photo paths come
 * back from the image selector (request 10041); both are handled in onActivityResult.
 * mChooseImgList is shared by the grid adapter, the selector and submit, and refreshImgItem must
 * run after every change to it. On submit, the photos are uploaded first, their URLs go into a
 * form POST, and the reply is shown on the main thread.
 */
package cn.drabevex.earthquake.map.gmap;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class GMapToolReportFragment extends GMapBaseFragment implements View.OnClickListener {

    /**
     * Holds only real image paths; the empty placeholder cell is added to a copy in
     * refreshImgItem, so this list can be uploaded as it is.
     */
    private ArrayList<String> mChooseImgList = new ArrayList<>();// 相册选择图片
    private ReportAddImageListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Stays null until set from the arguments or from the choose result; submit does nothing while
     * it is null.
     */
    private Earthquake mChooeEarthquake;
    private TextView mFromIdText;
    private ImageView mUserLocationImage;
    private EditText mContentEditText;
    private RadioGroup mRadioGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current user the activity closes before any view is set up, so the rest of
        // this method and the submit path can assume a user.
        if (UserBaseUtils.getCurUser(activity) == null) {
            activity.finish();
            return;
        }

        // An empty or missing argument leaves the earthquake unset, so the user has to pick one by
        // tapping mFromIdText.
        String earthquakeJson = BundleUtils.getExtra(getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(earthquakeJson)) {
            mChooeEarthquake = GsonUtils.fromJson(earthquakeJson, Earthquake.class);
        }

        TitleBar titleBar = (TitleBar) ViewFindUtils.findView(activity, R.id.titlebar);
        titleBar.setTitle(R.string.tool_report);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The history action is added only when a push device token is available.
        if (!TextUtils.isEmpty(PushAgentUtils.getDeviceToken(activity))) {
            titleBar.setRightAction(new TitleBar.AbstractAction(getString(R.string.tool_report_list_history)) {
                @Override
                public void performAction(View view) {
                    Intent intent = new Intent(activity, ToolReportUserListActivity.class);
                    startActivity(intent);
                }
            });
        }

        mRadioGroup = (RadioGroup) ViewFindUtils.findView(activity, R.id.tool_report_tag);
        mRadioGroup.setVisibility(View.VISIBLE);
        ViewFindUtils.setVisibility(activity, R.id.tool_report_tag_title, View.VISIBLE);
        // Each name is used three ways: as a string resource name for the label, as a drawable
        // resource name for the icon, and as the "tag" value sent on submit.
        List<String> tagList = new ArrayList<>();
        tagList.add("tool_report_feel");
        tagList.add("tool_report_house");
        tagList.add("tool_report_road");
        tagList.add("tool_report_people");
        tagList.add("tool_report_danger");
        for (int i = 0; i < tagList.size(); i++) {
            int stringResId = ResourceUtils.getStringId(activity, tagList.get(i));

            RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tool_report_radio_button_layout, mRadioGroup, false);
            // R.string.app_name serves only as the tag key; submit reads the name back with the
            // same key.
            radioButton.setTag(R.string.app_name, tagList.get(i));
            radioButton.setText(stringResId);
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtils.getDrawableId(activity, tagList.get(i)));
            // setCompoundDrawables draws with the drawable's own bounds, so without this 24dp
            // square the icon would have empty bounds and not show.
            drawable.setBounds(0, 0, DimenUtils.dp2px(activity, 24), DimenUtils.dp2px(activity, 24));
            radioButton.setCompoundDrawables(null, drawable, null, null);
            mRadioGroup.addView(radioButton);
            // Checking the first button gives the group a selection from the start, so submit's
            // check for no selection passes unless this is undone.
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }

        mFromIdText = (TextView) ViewFindUtils.findView(activity, R.id.tool_report_from_id);
        mFromIdText.setOnClickListener(this);
        if (mChooeEarthquake != null) {
            // DecimalFormat("0.0") keeps one decimal place, e.g. magnitude 5 gives "5.0" and 4.56
            // gives "4.6", followed by the place and the time, separated by spaces.
            mFromIdText.setText(new Spanny(new DecimalFormat("0.0").format(mChooeEarthquake.getMag())).append(" ").append(EarthquakeUtils.getPlace(activity, mChooeEarthquake)).append(" ").append(mChooeEarthquake.getTime()));
        }

        mContentEditText = (EditText) ViewFindUtils.findView(activity, R.id.tool_report_content);
        mContentEditText.setText("");
        ViewFindUtils.setOnClickListener(activity, R.id.tool_report_submit, this);

        // This hides only the photo title and grid; the adapter is still created below, so
        // refreshImgItem keeps working.
        if (UserBaseUtils.getCurUser(activity, false) == null) {
            ViewFindUtils.setVisibility(activity, R.id.tool_report_img_title, View.GONE);
            ViewFindUtils.setVisibility(activity, R.id.tool_report_image_recyclerview, View.GONE);
        }
        mAdapter = new ReportAddImageListAdapter(activity);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(activity, R.id.tool_report_image_recyclerview);
        // Four columns match the four-image limit, so all cells fit on one row.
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
        // With no images yet, this shows a single add cell.
        refreshImgItem();
    }

    /**
     * Copies the selection and appends "" as the add cell while there are fewer than four images,
     * e.g. two paths give [a, b, ""] and four paths give four thumbnails with no add cell.
     */
    public void refreshImgItem() {
        if (mChooseImgList == null) {
            mChooseImgList = new ArrayList<>();
        }
        ArrayList<String> list = new ArrayList<>();
        list.addAll(mChooseImgList);
        if (mChooseImgList.size() < 4) {
            list.add("");
        }
        mAdapter.setItems(list, 4);
    }

    /**
     * An empty string item draws the add icon with no delete button; any other item is a local
     * path, drawn as a thumbnail with a delete button.
     */
    class ReportAddImageListAdapter extends CommonAdapter<String> {
        public ReportAddImageListAdapter(EasyActivity activity) {
            super(activity, cn.drabevex.android.R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, String item, int pos) {
            if (item != null) {
                // Every cell, thumbnail or add cell, opens the selector; ClickUtils.isFastClick
                // drops quick repeated taps.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }

                        // The selector gets the current list as its existing selection and a cap
                        // of four; the picked paths come back in onActivityResult under request
                        // 10041.
                        ImageSelector.create()
                                .maxCount(4)
                                .showCamera(true)
                                .selectList(mChooseImgList)
                                .askAlertShowOnce(true)
                                .askAlertContentImage(activity.getString(R.string.earthquake_easypermission_media_image_to_report))
                                .askAlertContentCamera(activity.getString(R.string.earthquake_easypermission_camera_to_report))
                                .start(activity);
                    }
                });

                if (TextUtils.isEmpty(item)) {
                    holder.setImageResource(cn.drabevex.android.R.id.circle_post_add_image_item, cn.drabevex.android.R.drawable.circle_post_add_image);
                    holder.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, false);
                } else {
                    GlideUtils.with(activity).load(item).into(((ImageView) holder.getView(cn.drabevex.android.R.id.circle_post_add_image_item)));
                    holder.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, true);
                    holder.setOnClickListener(cn.drabevex.android.R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // remove(Object) drops only the first equal path, then the refresh
                            // shows the add cell again because the count is now below four.
                            mChooseImgList.remove(item);
                            refreshImgItem();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids differ, so at most one of these branches runs for a click.
        if (v.getId() == R.id.tool_report_from_id) {
            Intent intent = new Intent(activity, EarthquakeChooseActivity.class);
            startActivityForResult(intent, 2001);
        }
        if (v.getId() == R.id.tool_report_submit) {
            // Missing user, tag or earthquake make submit return without feedback; only empty
            // content shows a toast.
            if (UserBaseUtils.getCurUser(activity) == null) {
                return;
            }
            if (mRadioGroup.getCheckedRadioButtonId() < 0) {
                return;
            }
            if (mChooeEarthquake == null) {
                return;
            }
            if (TextUtils.isEmpty(mContentEditText.getText())) {
                ToastUtils.show(activity, R.string.tool_report_content_hint);
                return;
            }
            String tag = ViewFindUtils.getTag(mRadioGroup, mRadioGroup.getCheckedRadioButtonId(), R.string.app_name).toString();

            // The loading dialog is closed in both the success and the error consumer.
            LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_submitting).show(activity);
            // Coordinates are sent only when the location toggle is selected; otherwise lng and
            // lat go out as empty strings.
            String finalLng = "";
            String finalLat = "";
            if (mUserLocationImage.isSelected()) {
                finalLng = LocationUtils2.getUserLng(activity) + "";
                finalLat = LocationUtils2.getUserLat(activity) + "";
            }
            // finalLng and finalLat are reassigned above, so these copies exist to be captured by
            // the anonymous Function.
            String finalLng1 = finalLng;
            String finalLat1 = finalLat;
            // The upload emits the list of uploaded URLs, and map turns it into the blocking
            // report POST; subscribeOn(Schedulers.io()) keeps the chain off the main thread, and
            // observeOn moves the result back for the dialog and toast calls.
            OssHttpClient.uploadFileList(activity, "pics", mChooseImgList).map(new Function<List<String>, EasyBaseEvent>() {
                @Override
                public EasyBaseEvent apply(List<String> ossUrlList) throws Throwable {
                    // ArgsParseUtils supplies the base parameter map; the report fields are added
                    // on top of it.
                    ArrayMap<String, String> params = ArgsParseUtils.parseArgs(activity);
                    params.put("eid", mChooeEarthquake.getId());
                    params.put("fromid", mChooeEarthquake.getFromid());
                    params.put("lng", finalLng1 + "");
                    params.put("lat", finalLat1 + "");
                    params.put("content", TextUtils.isEmpty(mContentEditText.getText().toString()) ? "" : mContentEditText.getText().toString());
                    // The uploaded URLs are sent as one JSON array string, not as separate
                    // parameters.
                    params.put("images", GsonUtils.toJson(ossUrlList));
                    params.put("tag", tag == null ? "" : tag);
                    return ((EasyHttpPost) EasyHttp.post(activity).url("/api/earthquake/earthquakeReport")).params(params).executeToEasyBase();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent event) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Code 0 means success: an alert shows the server message, and its OK button
                    // returns RESULT_OK to the caller and closes the activity.
                    if (event.code == 0) {
                        EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice).content(event.message).positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }).show(activity);
                    }
                    // Any other code leaves the form open and shows the server message, so the
                    // user can retry.
                    if (event.code != 0) {
                        ToastUtils.show(activity, event.message);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Throwable {
                    // Upload or network errors end here: the dialog is closed, the error is logged
                    // and its message is shown as a toast.
                    LoadingDialogFragment.dismissCurrent(activity);
                    LogUtils.e(e, e.getMessage());
                    ToastUtils.show(activity, e.getMessage());
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A selector result replaces the whole list, not adding to it, because the selector
        // started with the current list as its selection.
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mChooseImgList = ImageSelector.getSelectFilePathList(data);
                refreshImgItem();
            }
        }

        // The chosen earthquake arrives as JSON in the "earthquake" extra, in the same format as
        // the fragment argument.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mChooeEarthquake = GsonUtils.fromJson(data.getStringExtra("earthquake"), Earthquake.class);
                // If the JSON does not parse, the method returns before the label is updated.
                if (mChooeEarthquake == null) {
                    return;
                }
                // The label is built the same way as in onViewCreated, so a new choice shows the
                // same magnitude, place and time layout.
                mFromIdText.setText(new Spanny(new DecimalFormat("0.0").format(mChooeEarthquake.getMag())).append(" ").append(EarthquakeUtils.getPlace(activity, mChooeEarthquake)).append(" ").append(mChooeEarthquake.getTime()));
            }
        }
    }
}
