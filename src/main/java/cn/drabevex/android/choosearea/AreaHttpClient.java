/*
 * Builds the cached POST request for the list of child areas under a parent id, which the area
 * picker uses at every level.
 */
package cn.drabevex.android.choosearea;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

public class AreaHttpClient {

    public static EasyHttpPost areaList(Context activity, int parentId) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        // Any parentId of zero or below is sent as "0". For example, -5 and 0 both request the
        // top-level list.
        args.put("parentId", parentId > 0 ? (parentId + "") : "0");
        return (EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity).url("/api/common/arealist")).params(args).cacheTime(24 * 60 * 60);
    }

}
