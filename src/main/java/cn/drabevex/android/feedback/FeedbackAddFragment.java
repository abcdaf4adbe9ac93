/*
 * Runs the feedback form inside FeedbackActivity. onViewCreated builds the kind buttons from the
 * passed tag and the config template, wires the title bar and sets up a four-column picture grid.
 * Picked pictures live in mChoosenPicList: onActivityResult replaces it, delete buttons shrink it,
 * and refreshImgItem redraws the grid from it after each change. feedbackAdd checks the form, then
 * on an io thread uploads the pictures through OssHttpClient and posts the feedback with the
 * returned URLs, and it handles the answer on the main thread.
 */
package cn.drabevex.android.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback form: a kind chosen from the tags of the config "feedback_tags_template" (a JSON
 * array of names), the text, up to four pictures and a contact. Pictures are uploaded first, then
 * the feedback is sent with their URLs.
 */
public class FeedbackAddFragment extends EasyFragment {

    /**
     * Limits both the picker and the grid: the grid has this many columns, and the add cell
     * disappears once this many pictures are picked.
     */
    private static final int MAX_IMAGE_COUNT = 4;

    private RadioGroup mTagGroup;
    private EditText mContentEditView;
    private EditText mContactEditView;
    private FeedbackAddImageListAdapter mImageAdapter;
    /**
     * Local paths of the picked pictures. The grid and the upload both read from this list, and it
     * never holds the empty add marker.
     */
    private ArrayList<String> mChoosenPicList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_add_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTagGroup = ViewFindUtils.findView(view, R.id.feedback_add_tag);
        mContentEditView = ViewFindUtils.findView(view, R.id.feedback_add_content);
        mContactEditView = ViewFindUtils.findView(view, R.id.feedback_add_contact_info);
        RecyclerView imageRecyclerView = ViewFindUtils.findView(view, R.id.feedback_add_img);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.setting_feedback);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        titleBar.setRightAction(new TitleBar.AbstractAction(R.string.button_submit) {
            @Override
            public void performAction(View view) {
                feedbackAdd();
            }
        });
        // The list button casts the host to FeedbackActivity, so this fragment must be hosted
        // there or the cast throws.
        titleBar.setThirdAction(new TitleBar.AbstractAction(activity.getString(R.string.feedback_user_list_title)) {
            @Override
            public void performAction(View view) {
                ((FeedbackActivity) activity).showUserList();
            }
        });

        // The tag passed in comes first and is checked, also when the template does not list it.
        List<String> tags = new ArrayList<>();
        // The arguments carry the tag that FeedbackActivity copied from its intent, or "" when
        // there was none.
        String tag = BundleUtils.getExtra(getArguments(), "tag", "");
        if (!TextUtils.isEmpty(tag)) {
            tags.add(tag);
        }
        // A missing or malformed template is swallowed, so the form still shows the passed tag
        // alone, or no kinds at all.
        try {
            for (String item : GsonUtils.fromJsonArray(ConfigUtils.getConfig(activity, "feedback_tags_template"), String.class)) {
                // Duplicates are dropped so each kind gets one button. For example, tag "bug" with
                // template ["idea","bug"] gives the buttons bug and idea, with bug checked.
                if (!tags.contains(item)) {
                    tags.add(item);
                }
            }
        } catch (Exception e) {
        }
        for (String item : tags) {
            RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.feedback_add_radio_button_layout, mTagGroup, false);
            // Each button needs its own id so the RadioGroup can check it and keep the choice
            // exclusive.
            button.setId(View.generateViewId());
            button.setText(item);
            mTagGroup.addView(button);
            if (TextUtils.equals(item, tag)) {
                mTagGroup.check(button.getId());
            }
        }

        mImageAdapter = new FeedbackAddImageListAdapter(activity);
        // As many columns as pictures, so four pictures, or three plus the add cell, fill exactly
        // one row.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(activity, MAX_IMAGE_COUNT));
        // The grid does not scroll on its own; the surrounding layout does the scrolling.
        imageRecyclerView.setNestedScrollingEnabled(false);
        imageRecyclerView.setAdapter(mImageAdapter);
        // Draws the first grid; with nothing picked, it is just the add cell.
        refreshImgItem();
    }

    /**
     * Sends the form; the title bar's submit action calls it. A kind and non-blank text are
     * required, and contact may be empty. The values are read once here on the main thread and
     * kept in finals, because the upload and the request run later on an io thread.
     */
    public void feedbackAdd() {
        RadioButton checked = mTagGroup.findViewById(mTagGroup.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtils.show(activity, R.string.feedback_add_tag_hint);
            return;
        }
        // Text made only of spaces is refused, but the text sent below is not trimmed.
        if (TextUtils.isEmpty(mContentEditView.getText().toString().trim())) {
            ToastUtils.show(activity, R.string.feedback_add_content_hint);
            return;
        }
        final String tag = checked.getText().toString();
        final String content = mContentEditView.getText().toString();
        final String contact = mContactEditView.getText().toString();
        // Both the success and the error consumer dismiss this dialog.
        LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
        // uploadFileList gets the current paths and yields the uploaded URLs as one list. The map
        // then runs the feedback request synchronously on the same io thread, so the feedback is
        // sent only after the upload step has produced its URLs.
        OssHttpClient.uploadFileList(activity, "feedback", mChoosenPicList).map(new Function<List<String>, EasyBaseEvent>() {
            @Override
            public EasyBaseEvent apply(List<String> images) throws Throwable {
                // custom is read from the arguments at send time; it is "" when the activity had
                // none.
                return FeedbackHttpClient.add(activity, tag, content, images, contact, BundleUtils.getExtra(getArguments(), "custom", "")).executeToEasyBase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyBaseEvent>() {
            @Override
            public void accept(EasyBaseEvent response) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, response.message);
                // Only code 0 closes the screen; any other code leaves the form as it was, after
                // the server's message is shown.
                if (response.code == 0) {
                    activity.finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                // Anything thrown by the upload or by executeToEasyBase ends here, and the
                // throwable's own message is shown.
                ToastUtils.show(activity, e.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result replaces the whole list instead of adding to it, because the selector was
        // started with the current list as its preselection.
        if (requestCode == ImageSelector.REQUEST_IMAGE_SELECTOR && resultCode == EasyActivity.RESULT_OK && data != null) {
            mChoosenPicList = ImageSelector.getSelectFilePathList(data);
            refreshImgItem();
        }
    }

    /**
     * The picked pictures, then an empty entry for the "add" cell while fewer than four are picked.
     */
    public void refreshImgItem() {
        // Null becomes an empty list, so the grid and the upload always have a list to read.
        if (mChoosenPicList == null) {
            mChoosenPicList = new ArrayList<>();
        }
        // A copy, so the "" marker never enters mChoosenPicList and is never uploaded. For
        // example, two pictures give [a, b, ""], while four give [a, b, c, d] with no add cell.
        ArrayList<String> list = new ArrayList<>(mChoosenPicList);
        if (list.size() < MAX_IMAGE_COUNT) {
            list.add("");
        }
        mImageAdapter.setItems(list, MAX_IMAGE_COUNT);
    }

    /**
     * Grid adapter over picture paths, where "" stands for the add cell. Every cell opens the
     * selector, and picture cells also get a delete button.
     */
    class FeedbackAddImageListAdapter extends CommonAdapter<String> {

        public FeedbackAddImageListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder vh, final String item, int pos) {
            if (item == null) {
                return;
            }
            // Tapping any cell reopens the selector with the current pictures preselected and the
            // same limit, so picking is always done in the selector.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that ClickUtils counts as too fast are dropped, so the selector is not
                    // started twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    ImageSelector.create().askAlertContentImage(activity.getString(R.string.feedback_permission_media_image)).maxCount(MAX_IMAGE_COUNT).selectList(mChoosenPicList).start(FeedbackAddFragment.this);
                }
            });
            // The empty marker shows the add icon and hides delete, because there is nothing to
            // remove.
            if (TextUtils.isEmpty(item)) {
                vh.setImageResource(R.id.circle_post_add_image_item, R.drawable.circle_post_add_image);
                vh.setVisible(R.id.circle_post_add_image_item_delete, false);
            } else {
                vh.setImageUrl(R.id.circle_post_add_image_item, activity, item, R.drawable.image_default);
                vh.setVisible(R.id.circle_post_add_image_item_delete, true);
                vh.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Removes by value, the first equal path. The grid is then rebuilt from
                        // the list, which brings back the add cell once the count drops below
                        // four.
                        mChoosenPicList.remove(item);
                        refreshImgItem();
                    }
                });
            }
        }
    }
}
