/*
 * Builds the two feedback requests on top of the common arguments from ArgsParseUtils.parseArgs:
 * sending a new feedback, and paging through the user's own. Like the circle client, it only
 * returns the EasyHttpPost.
 */
package cn.drabevex.android.feedback;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import java.util.List;

/**
 * 意见反馈接口
 */
public class FeedbackHttpClient {

    /**
     * images are the URLs of the uploaded pictures, sent as a JSON array; custom names the screen
     * the feedback was started from.
     */
    public static EasyHttpPost add(Context context, String tag, String content, List<String> images, String contact, String custom) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("tag", tag);
        params.put("content", content);
        // The URL list goes as one JSON string; for example, two URLs become ["u1","u2"].
        params.put("images", GsonUtils.toJson(images));
        params.put("contact", contact);
        params.put("custom", custom);
        return EasyHttp.post(context).url("/api/feedback/add").params(params);
    }

    /**
     * The logged-in user's own feedback, newest first.
     */
    public static EasyHttpPost userList(Context context, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        // count is sent as given, and a page below 1 is sent as "1", so page 0 gives the first
        // page.
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(context).url("/api/feedback/userList").params(params);
    }
}
