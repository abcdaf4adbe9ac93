/*
 * Builds POST requests for the endpoints under /api/daogouTool. Each method starts from the shared
 * argument map that ArgsParseUtils.parseArgs returns for the given context, adds its own fields,
 * and returns the configured EasyHttpPost without subscribing to it, so the caller decides how to
 * observe the response. Every optional string goes through the same TextUtils.isEmpty check, so a
 * null or empty argument is sent as an empty value rather than being left out. The methods share
 * no state, so they can be called in any order.
 */
package cn.drabevex.android.alimama;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class AliMamaToolHttpClient {


    public static EasyHttpPost privilegeGet(Context activity, String relationId, String item_id) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        // The ternary keeps the key in the map even when the caller passes null, so the server
        // always gets the field; for example, a null item_id is posted as item_id="".
        args.put("item_id", TextUtils.isEmpty(item_id) ? "" : item_id);
        // The same relation value is posted twice, under "relationId" and "relation_id". Both keys
        // carry identical content, so a caller only supplies it once.
        args.put("relationId", TextUtils.isEmpty(relationId) ? "" : relationId);
        args.put("relation_id", TextUtils.isEmpty(relationId) ? "" : relationId);
        return EasyHttp.post(activity).url("/api/daogouTool/privilegeGet").params(args);
    }

    public static EasyHttpPost scMaterialOptional(Context activity, String keyword) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
        return EasyHttp.post(activity).url("/api/daogouTool/scMaterialOptional").params(args);
    }

    /**
     * All four values are strings and are passed through unchanged apart from the empty-to-""
     * rule. Nothing here checks that page_no or page_size are numeric or within any range.
     */
    public static EasyHttpPost scOptimusMaterial(Context activity, String material_id, String itemId, String page_no, String page_size) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("material_id", TextUtils.isEmpty(material_id) ? "" : material_id);
        args.put("item_id", TextUtils.isEmpty(itemId) ? "" : itemId);
        args.put("page_no", TextUtils.isEmpty(page_no) ? "" : page_no);
        args.put("page_size", TextUtils.isEmpty(page_size) ? "" : page_size);
        return EasyHttp.post(activity).url("/api/daogouTool/scOptimusMaterial").params(args);
    }

    /**
     * password_content and dx are forwarded as given. Only null or empty input is normalised, to
     * "".
     */
    public static EasyHttpPost scTpwdConvert(Context activity, String password_content, String dx) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("password_content", TextUtils.isEmpty(password_content) ? "" : password_content);
        args.put("dx", TextUtils.isEmpty(dx) ? "" : dx);
        return EasyHttp.post(activity).url("/api/daogouTool/scTpwdConvert").params(args);
    }

    /**
     * url, text and logo are independent fields. Any of them may be empty, in which case it is
     * posted as an empty string.
     */
    public static EasyHttpPost tpwdCreate(Context activity, String url, String text, String logo) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("url", TextUtils.isEmpty(url) ? "" : url);
        args.put("text", TextUtils.isEmpty(text) ? "" : text);
        args.put("logo", TextUtils.isEmpty(logo) ? "" : logo);
        return EasyHttp.post(activity).url("/api/daogouTool/tpwdCreate").params(args);
    }

    public static EasyHttpPost scShopConvert(Context activity, String user_ids) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("user_ids", TextUtils.isEmpty(user_ids) ? "" : user_ids);
        return EasyHttp.post(activity).url("/api/daogouTool/scShopConvert").params(args);
    }

    /**
     * The parameter named me is posted under the key "me" with no further change, next to item_id
     * and activity_id.
     */
    public static EasyHttpPost couponGet(Context activity, String me, String item_id, String activity_id) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("me", TextUtils.isEmpty(me) ? "" : me);
        args.put("item_id", TextUtils.isEmpty(item_id) ? "" : item_id);
        args.put("activity_id", TextUtils.isEmpty(activity_id) ? "" : activity_id);
        return EasyHttp.post(activity).url("/api/daogouTool/couponGet").params(args);
    }

    /**
     * q and page are both plain strings here, so paging is whatever text the caller passes.
     */
    public static EasyHttpPost shopGet(Context activity, String q, String page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("q", TextUtils.isEmpty(q) ? "" : q);
        args.put("page", TextUtils.isEmpty(page) ? "" : page);
        return EasyHttp.post(activity).url("/api/daogouTool/shopGet").params(args);
    }

    public static EasyHttpPost toolActivityLink(Context activity, String promotion_scene_id) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("promotion_scene_id", TextUtils.isEmpty(promotion_scene_id) ? "" : promotion_scene_id);
        return EasyHttp.post(activity).url("/api/daogouTool/toolActivityLink").params(args);
    }

}
