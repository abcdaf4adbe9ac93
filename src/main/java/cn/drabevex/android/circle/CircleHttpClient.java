/*
 * Builds the POST requests for the circle endpoints: circle and post lists, adding, upvoting and
 * reporting posts, adding and reporting comments, and the user's own posts and comments. Every
 * method starts from the common arguments that ArgsParseUtils.parseArgs gives for the context and
 * adds its own fields as strings. It then hands the map to post, which puts the path on an
 * EasyHttp POST. List endpoints go through paging, so count and page are always sent and page is
 * never below 1.
 */
package cn.drabevex.android.circle;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import java.util.List;

/**
 * 圈子相关接口. Each method only builds the request; the caller observes or executes it. Content
 * blocks and goods go to the server as JSON arrays.
 */
public class CircleHttpClient {

    public static EasyHttpPost circleList(Context context, int count, int page) {
        // count is passed through exactly as given; only page is clamped, inside paging.
        return post(context, "/api/circle/circleList", paging(context, count, page));
    }

    public static EasyHttpPost postList(Context context, String circleId, int count, int page) {
        ArrayMap<String, String> params = paging(context, count, page);
        params.put("circleId", circleId);
        return post(context, "/api/circle/postList", params);
    }

    /**
     * type, action and args are the post's own action, which a tap in a post list starts instead
     * of the detail screen ("" for none).
     */
    public static EasyHttpPost postAdd(Context context, String circleId, String postTitle, List<ContentInfo> postContent, List<BizInfo> bizInfo, String type, String action, String args) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("circleId", circleId);
        params.put("postTitle", postTitle);
        // Gson turns the block list into one JSON array string, e.g.
        // [{"dataType":"text","dataContent":"hi"}], keyed by ContentInfo's field names; bizInfo
        // below is sent the same way.
        params.put("postContent", GsonUtils.toJson(postContent));
        params.put("bizInfo", GsonUtils.toJson(bizInfo));
        params.put("type", type);
        params.put("action", action);
        params.put("args", args);
        return post(context, "/api/circle/postAdd", params);
    }

    /**
     * The post, with the page'th page of its comments in extra.commentList.
     */
    public static EasyHttpPost postDetail(Context context, String postId, int page) {
        // The caller picks only the page: the comment page size comes from EasyHttp.getPageSize,
        // not from a parameter.
        ArrayMap<String, String> params = paging(context, EasyHttp.getPageSize(context), page);
        params.put("postId", postId);
        return post(context, "/api/circle/postDetail", params);
    }

    public static EasyHttpPost postUpvote(Context context, String postId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("postId", postId);
        return post(context, "/api/circle/postUpvote", params);
    }

    public static EasyHttpPost postReport(Context context, String postId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("postId", postId);
        return post(context, "/api/circle/postReport", params);
    }

    public static EasyHttpPost postCommentAdd(Context context, String postId, List<ContentInfo> commentContent) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("postId", postId);
        params.put("commentContent", GsonUtils.toJson(commentContent));
        return post(context, "/api/circle/postCommentAdd", params);
    }

    public static EasyHttpPost postCommentReport(Context context, String commentId) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("commentId", commentId);
        return post(context, "/api/circle/postCommentReport", params);
    }

    /**
     * The logged-in user's own posts.
     */
    public static EasyHttpPost userPostList(Context context, int count, int page) {
        return post(context, "/api/circle/userPostList", paging(context, count, page));
    }

    /**
     * The logged-in user's own comments, newest first.
     */
    public static EasyHttpPost userPostCommentList(Context context, int count, int page) {
        return post(context, "/api/circle/userPostCommentList", paging(context, count, page));
    }

    /**
     * Shared by every list request: the common arguments plus count and page as decimal strings. A
     * page of 0 or below becomes "1", so page 0, -3 and 1 all ask for the first page, while page 5
     * is sent as "5".
     */
    private static ArrayMap<String, String> paging(Context context, int count, int page) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : "" + page);
        return params;
    }

    /**
     * Every public method ends here, so each request is a POST to the given path with all fields
     * in the params map; a change meant for all circle calls belongs here.
     */
    private static EasyHttpPost post(Context context, String url, ArrayMap<String, String> params) {
        return EasyHttp.post(context).url(url).params(params);
    }
}
