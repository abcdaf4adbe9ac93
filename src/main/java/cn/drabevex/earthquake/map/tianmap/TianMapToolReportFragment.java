/*
 * Builds the earthquake report form: the user picks one of five report categories, links an
 * earthquake chosen on another screen, writes text, and can add up to four images and the current
 * location before submitting. onViewCreated builds the form. refreshImgItem keeps the image grid
 * in step with mChooseImgList, which both the picker result and the delete buttons change. The
 * chosen earthquake and picked images come back through onActivityResult. On submit the images are
 * uploaded first, and the list that upload returns is posted together with the other fields.
 */
package cn.drabevex.earthquake.map.tianmap;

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

/**
 * 上报地震
 */
public class TianMapToolReportFragment extends TianMapBaseFragment implements View.OnClickListener {

    /**
     * The earthquake the report is about, set from the "earthquake" argument or from the chooser
     * result; submit does nothing while it is null.
     */
    private Earthquake mChooeEarthquake;
    private RadioGroup mRadioGroup;
    private TextView mFromIdText;
    private EditText mContentEditText;
    /**
     * Local paths of the picked images; a picker result replaces the whole list, and the delete
     * buttons remove entries one at a time.
     */
    private ArrayList<String> mChooseImgList = new ArrayList<String>();
    private ReportAddImageListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Its selected state serves as the use-location toggle, and submit reads it to decide whether
     * to send coordinates.
     */
    private ImageView mUserLocationImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a current user the host activity is closed at once, so none of the form setup
        // below runs.
        if(UserBaseUtils.getCurUser(activity) == null){
            activity.finish();
            return;
        }
        // The argument carries the earthquake as JSON; when it is absent or empty,
        // mChooeEarthquake stays null until the user picks one.
        String earthquakeExtra = BundleUtils.getExtra(getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(earthquakeExtra)) {
            mChooeEarthquake = GsonUtils.fromJson(earthquakeExtra, Earthquake.class);
        }
        TitleBar titleBar = (TitleBar) ViewFindUtils.findView(activity, R.id.titlebar);
        titleBar.setTitle(R.string.tool_report);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        // 有推送设备标识时才显示上报历史入口
        if (!TextUtils.isEmpty(PushAgentUtils.getDeviceToken(activity))) {
            titleBar.setRightAction(new TitleBar.AbstractAction(getString(R.string.tool_report_list_history)) {
                @Override
                public void performAction(View view) {
                    startActivity(new Intent(activity, ToolReportUserListActivity.class));
                }
            });
        }
        mRadioGroup = (RadioGroup) ViewFindUtils.findView(activity, R.id.tool_report_tag);
        mRadioGroup.setVisibility(View.VISIBLE);
        ViewFindUtils.setVisibility(activity, R.id.tool_report_tag_title, View.VISIBLE);
        // Each key is looked up through ResourceUtils as both the label string and the icon
        // drawable, and is kept as the button's tag so that submit can send it.
        List<String> reportTags = new ArrayList<String>();
        reportTags.add("tool_report_feel");
        reportTags.add("tool_report_house");
        reportTags.add("tool_report_road");
        reportTags.add("tool_report_people");
        reportTags.add("tool_report_danger");
        for(int i = 0; i < reportTags.size(); i++){
            int textId = ResourceUtils.getStringId(activity, reportTags.get(i));
            RadioButton radioButton = (RadioButton)LayoutInflater.from(activity).inflate(R.layout.tool_report_radio_button_layout, mRadioGroup, false);
            // R.string.app_name serves only as the tag key; onClick reads the tag back through
            // ViewFindUtils.getTag with the same key.
            radioButton.setTag(R.string.app_name, reportTags.get(i));
            radioButton.setText(textId);
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtils.getDrawableId(activity, reportTags.get(i)));
            // setCompoundDrawables draws at the drawable's bounds, so the icon is given a 24dp
            // square here and then placed above the text.
            drawable.setBounds(0, 0, DimenUtils.dp2px(activity, 24), DimenUtils.dp2px(activity, 24));
            radioButton.setCompoundDrawables(null, drawable, null, null);
            mRadioGroup.addView(radioButton);
            // The first category is checked by default, so a category is normally selected when
            // the user submits.
            if(i == 0){
                radioButton.setChecked(true);
            }
        }
        mFromIdText = (TextView) ViewFindUtils.findView(activity, R.id.tool_report_from_id);
        mFromIdText.setOnClickListener(this);
        if(mChooeEarthquake != null){
            // Shows the magnitude with one decimal, then the place and the time, separated by
            // spaces; for example, a magnitude of 6.37 is shown as "6.4".
            mFromIdText.setText(new Spanny(new DecimalFormat("0.0").format(mChooeEarthquake.getMag()))
                    .append(" ").append(EarthquakeUtils.getPlace(activity, mChooeEarthquake)).append(" ").append(mChooeEarthquake.getTime()));
        }
        mContentEditText = (EditText) ViewFindUtils.findView(activity, R.id.tool_report_content);
        mContentEditText.setText("");
        ViewFindUtils.setOnClickListener(activity, R.id.tool_report_submit, this);

        // 无当前用户时不显示上传图片
        if(UserBaseUtils.getCurUser(activity, false) == null){
            ViewFindUtils.setVisibility(activity, R.id.tool_report_img_title, View.GONE);
            ViewFindUtils.setVisibility(activity, R.id.tool_report_image_recyclerview, View.GONE);
        }

        mAdapter = new ReportAddImageListAdapter(activity);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(activity, R.id.tool_report_image_recyclerview);
        // Four columns match the four-image limit, so the images and the add tile fit in one row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        mUserLocationImage = (ImageView) ViewFindUtils.findView(activity, R.id.tool_report_use_location_radio);
        ViewFindUtils.setOnClickListener(activity, R.id.tool_report_use_location_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserLocationImage.setSelected(!mUserLocationImage.isSelected());
            }
        });

        // Filling the grid once here makes the add tile appear before any image is picked.
        refreshImgItem();
    }

    /**
     * The grid shows a copy of the selected paths, plus an empty string as the add tile while
     * fewer than four are chosen. For example, two images give three items, and four images give
     * four items with no add tile.
     */
    public void refreshImgItem() {
        // Rebuilds the list if it was replaced by null, as the assignment in onActivityResult
        // could do.
        if (mChooseImgList == null) {
            mChooseImgList = new ArrayList<>();
        }
        List<String> images = new ArrayList<>();
        images.addAll(mChooseImgList);
        if (mChooseImgList.size() < 4) {
            images.add("");
        }
        mAdapter.setItems(images, 4);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tool_report_from_id){
            // Request code 2001 is matched in onActivityResult to read back the chosen earthquake.
            startActivityForResult(new Intent(activity, EarthquakeChooseActivity.class), 2001);
        }
        if(view.getId() == R.id.tool_report_submit) {
            // This check and the next two end the submit with no message; only empty content tells
            // the user why.
            if(UserBaseUtils.getCurUser(activity) == null){
                return;
            }
            // getCheckedRadioButtonId returns -1 when no button is checked.
            if(mRadioGroup.getCheckedRadioButtonId() < 0){
                return;
            }
            if(mChooeEarthquake == null){
                return;
            }
            if(TextUtils.isEmpty(mContentEditText.getText())){
                ToastUtils.show(activity, R.string.tool_report_content_hint);
                return;
            }
            // Reads the category key stored on the checked button, for example
            // "tool_report_house".
            final String tag = ViewFindUtils.getTag(mRadioGroup, mRadioGroup.getCheckedRadioButtonId(), R.string.app_name).toString();
            // The loading dialog stays open until the result or the error callback dismisses it.
            LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_submitting).show(activity);
            // Coordinates are sent as empty strings unless the location toggle is selected; in
            // that case they are the values from LocationUtils2, turned into strings.
            String lng = "";
            String lat = "";
            if(mUserLocationImage.isSelected()){
                lng = LocationUtils2.getUserLng(activity) + "";
                lat = LocationUtils2.getUserLat(activity) + "";
            }
            // Final copies let the anonymous Function below capture the coordinates.
            final String finalLng = lng;
            final String finalLat = lat;
            // Images are uploaded first under "pics", and the list that the upload emits, not the
            // local paths, is what gets sent as JSON.
            OssHttpClient.uploadFileList(activity, "pics", mChooseImgList)
                    .map(new Function<List<String>, EasyBaseEvent>() {
                        @Override
                        public EasyBaseEvent apply(@NonNull List<String> imgList) throws Throwable {
                            // Starts from the common parameters supplied by ArgsParseUtils and
                            // adds the report fields to them.
                            ArrayMap args = ArgsParseUtils.parseArgs(activity);
                            args.put("eid", mChooeEarthquake.getId());
                            args.put("fromid", mChooeEarthquake.getFromid());
                            args.put("lng", finalLng + "");
                            args.put("lat", finalLat + "");
                            // The content is read again at send time, inside the map step.
                            args.put("content", TextUtils.isEmpty(mContentEditText.getText().toString()) ? "" : mContentEditText.getText().toString());
                            String imagesStr = GsonUtils.toJson(imgList);
                            args.put("images", imagesStr);
                            args.put("tag", !TextUtils.isEmpty(tag) ? tag : "");
                            // The POST runs synchronously inside map. subscribeOn(Schedulers.io())
                            // keeps both the upload and the POST off the main thread, and
                            // observeOn returns the result to the main thread for the UI work
                            // below.
                            return ((EasyHttpPost) EasyHttp.post(activity)
                                    .url("/api/earthquake/earthquakeReport"))
                                    .params(args)
                                    .executeToEasyBase();
                        }
                    })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            // Code 0 means success: the server message is shown in a dialog, and
                            // OK sets RESULT_OK and closes the activity.
                            if(easyBaseEvent.code == 0) {
                                EasyAlertDialogFragment.newInstance()
                                        .title(cn.drabevex.android.R.string.dialog_notice)
                                        .content(easyBaseEvent.message)
                                        .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                                activity.setResult(Activity.RESULT_OK);
                                                activity.finish();
                                            }
                                        })
                                        .show(activity);
                            }
                            // Any other code only shows the server message, leaving the form open
                            // so the user can try again.
                            if (easyBaseEvent.code != 0) {
                                ToastUtils.show(activity, easyBaseEvent.message);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Throwable {
                            // A failure in either the upload or the POST lands here; the loading
                            // dialog is closed and the form stays open.
                            LoadingDialogFragment.dismissCurrent(activity);
                            LogUtils.e(e, e.getMessage());
                            ToastUtils.show(activity, e.getMessage());
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10041 is treated as an image-picker result. The picker was seeded with the
        // current list, so its result replaces the list as a whole.
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK && data != null) {
            mChooseImgList = ImageSelector.getSelectFilePathList(data);
            refreshImgItem();
        }
        if(requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null){
            // The chooser returns the earthquake as JSON under "earthquake"; the label is updated
            // only when parsing yields an earthquake.
            mChooeEarthquake = GsonUtils.fromJson(data.getStringExtra("earthquake"), Earthquake.class);
            if(mChooeEarthquake != null){
                mFromIdText.setText(new Spanny(new DecimalFormat("0.0").format(mChooeEarthquake.getMag()))
                        .append(" ").append(EarthquakeUtils.getPlace(activity, mChooeEarthquake)).append(" ").append(mChooeEarthquake.getTime()));
            }
        }
    }

    /**
     * Fills the image grid; an empty string item is the add tile, and any other item is an image
     * path.
     */
    class ReportAddImageListAdapter extends CommonAdapter<String> {
        public ReportAddImageListAdapter(EasyActivity activity) {
            super(activity, cn.drabevex.android.R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, final String item, int position) {
            // Null items get no click handler and no image.
            if (item == null) {
                return;
            }
            // Every tile, whether an image or the add tile, opens the picker.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that come too quickly after the last one are ignored, so the picker is
                    // not opened twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // The picker is seeded with the current selection and allows up to 4, as
                    // the grid offers the add tile only below 4.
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
            // The add tile shows the plus icon and hides its delete button.
            if (TextUtils.isEmpty(item)) {
                holder.setImageResource(cn.drabevex.android.R.id.circle_post_add_image_item, cn.drabevex.android.R.drawable.circle_post_add_image);
                holder.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, false);
            } else {
                // An image tile loads its path through Glide and shows a delete button.
                GlideUtils.with(activity).load(item).into((ImageView) holder.getView(cn.drabevex.android.R.id.circle_post_add_image_item));
                holder.setVisible(cn.drabevex.android.R.id.circle_post_add_image_item_delete, true);
                holder.setOnClickListener(cn.drabevex.android.R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // remove(Object) drops the first equal path; refreshing afterwards brings
                        // the add tile back once fewer than four images remain.
                        mChooseImgList.remove(item);
                        refreshImgItem();
                    }
                });
            }
        }
    }
}
