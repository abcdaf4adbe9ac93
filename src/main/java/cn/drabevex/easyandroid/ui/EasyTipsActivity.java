/*
 * Shows a screen with a title bar, a message, a back button and a list of tips, all taken from
 * intent extras, with string-resource defaults for the texts. onCreate first reads the extras and
 * builds tipList, either from one tipTitle/tipContent pair or from a JSON array in "tips". It then
 * sets the layout, fills the views and hands tipList to an adapter that shows one row per tip.
 * lineWhite records whether any tip source was given, and it decides whether the two divider lines
 * show.
 */
package cn.drabevex.easyandroid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EasyTipsActivity extends EasyActivity {

    protected String title;
    protected String message;
    protected String buttonText;
    /**
     * Holds "1" when no tip source was given and "" otherwise. Only its emptiness is ever read, to
     * set the visibility of the divider lines.
     */
    protected String lineWhite;
    protected List<JsonObject> tipList;
    CommonAdapter<JsonObject> adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = BundleUtils.getExtra(getIntent(), "title", getString(R.string.tips_notice));
        message = BundleUtils.getExtra(getIntent(), "message", getString(R.string.tips_success));
        buttonText = BundleUtils.getExtra(getIntent(), "buttonText", getString(R.string.tips_back));
        String tipTitle = BundleUtils.getExtra(getIntent(), "tipTitle", "");
        String tipContent = BundleUtils.getExtra(getIntent(), "tipContent", "");
        String tipsJson = BundleUtils.getExtra(getIntent(), "tips", "");
        lineWhite = "1";
        tipList = new ArrayList<>();
        // The single pair takes priority over the JSON array. Both tipTitle and tipContent must be
        // non-empty, or else "tips" is tried. With neither source, tipList stays empty.
        if (!TextUtils.isEmpty(tipTitle) && !TextUtils.isEmpty(tipContent)) {
            lineWhite = "";
            JsonObject tip = new JsonObject();
            tip.addProperty("title", tipTitle);
            tip.addProperty("content", tipContent);
            tipList.add(tip);
        } else if (!TextUtils.isEmpty(tipsJson)) {
            lineWhite = "";
            // Each array element becomes one JsonObject row. The adapter reads only its "title"
            // and "content" members.
            tipList.addAll(GsonUtils.fromJsonArray(tipsJson, JsonObject.class));
        }
        // Set after the extras are read and before the lookups below, which find their views by
        // ids in this layout.
        setContentView(R.layout.tips_activity);
        TitleBar titlebar = ViewFindUtils.findView(view, R.id.titlebar);
        titlebar.setTitle(title);
        titlebar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setTextFt(view, R.id.tips_message, message);
        ViewFindUtils.setOnClickListener(view, R.id.tips_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both lines show only when a tip source was given. For example, a non-empty "tips" extra
        // leaves lineWhite as "", so the lines are visible.
        ViewFindUtils.setVisible(view, R.id.tips_white_line_1, TextUtils.isEmpty(lineWhite));
        ViewFindUtils.setVisible(view, R.id.tips_white_line_2, TextUtils.isEmpty(lineWhite));

        adapter = new CommonAdapter<JsonObject>(activity, R.layout.tips_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject item, int position) {
                // A row that lacks "title" or "content" gets the "" default passed here.
                holder.setTextFt(R.id.tips_item_title, GsonUtils.get(item, "title", ""));
                holder.setTextFt(R.id.tips_item_message, GsonUtils.get(item, "content", ""));
            }
        };
        recyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // The items are handed over only after the adapter is attached to the RecyclerView.
        adapter.setItems(tipList);
    }

}
