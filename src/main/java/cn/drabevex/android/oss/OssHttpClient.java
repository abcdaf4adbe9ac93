/*
 * Uploads local files in two steps: authUploadUrl asks the backend for an upload target for a
 * directory and file name, then authUploadFile PUTs the file bytes to the returned uploadUrl with
 * the returned MIME type. uploadFile and uploadFileList chain these steps in RxJava maps and emit
 * the resulting file URLs. Both steps return their results directly inside map, so the work runs
 * on whatever scheduler the caller subscribes on.
 */
package cn.drabevex.android.oss;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.http.EasyHttpPut;
import cn.drabevex.easyandroid.http.request.CountingRequestBody;
import cn.drabevex.easyandroid.util.ArgsParseUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OssHttpClient {

    /**
     * 上传
     * @param context 上下文
     * @param dir 文件存储的目录
     * @param filePath 文件的本地路径
     * @return 返回文件的网络地址
     */
    public static Observable<String> uploadFile(final Context context, final String dir, final String filePath) {
        // Only the file name goes into the target request; the PUT in the next map reads the file
        // from filePath itself.
        return Observable.just(filePath).map(new Function<String, EasyObjectEvent<OssUploadUrl>>() {
            @Override
            public EasyObjectEvent<OssUploadUrl> apply(String s) throws Throwable {
                return OssHttpClient.authUploadUrl(context, dir, s).executeToEasyObject(OssUploadUrl.class);
            }
        }).map(new Function<EasyObjectEvent<OssUploadUrl>, String>() {
            @Override
            public String apply(EasyObjectEvent<OssUploadUrl> event) throws Throwable {
                // An upload counts as done only when the target request returned code 0 and the
                // PUT response body is empty; any other outcome emits "" instead of a URL, not an
                // error.
                if(event != null && event.code == 0
                        && TextUtils.isEmpty(OssHttpClient.authUploadFile(context, event.data.getMimeType(), event.data.getUploadUrl(), filePath).executeToString())) {
                    return event.data.getFileUrl();
                }
                return "";
            }
        });
    }

    /**
     * 上传
     * @param context 上下文
     * @param dir 文件存储的目录
     * @param files 文件的本地地址列表
     * @return 返回文件的网络地址列表
     */
    public static Observable<List<String>> uploadFileList(final Context context, final String dir, final List<String> files) {
        // Paths are handled one after another, and toList gathers the results in the same order as
        // files, so a failed file shows up as "" at its own index; an empty list emits an empty
        // list.
        return Observable.fromIterable(files).map(new Function<String, EasyObjectEvent<OssUploadUrl>>() {
            @Override
            public EasyObjectEvent<OssUploadUrl> apply(String s) throws Throwable {
                final EasyObjectEvent<OssUploadUrl> event = OssHttpClient.authUploadUrl(context, dir, s).executeToEasyObject(OssUploadUrl.class);
                // The local path is kept on the event because the next map only receives the event
                // and must know which file to PUT.
                event.extra = s;
                return event;
            }
        }).map(new Function<EasyObjectEvent<OssUploadUrl>, String>() {
            @Override
            public String apply(EasyObjectEvent<OssUploadUrl> event) throws Throwable {
                if(event != null && event.code == 0
                        && TextUtils.isEmpty(OssHttpClient.authUploadFile(context, event.data.getMimeType(), event.data.getUploadUrl(), event.extra.toString()).executeToString())) {
                    return event.data.getFileUrl();
                }
                return "";
            }
        }).toList().toObservable();
    }

    public static EasyHttpPost authUploadUrl(Context context, String dir, String fileName) {
        final ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("dir", dir);
        // Only the last path segment is sent, e.g. /sdcard/a/b.jpg becomes b.jpg.
        params.put("fileName", new File(fileName).getName());
        return EasyHttp.post(context)
                .url("/api/oss/authUploadUrlV2")
                .params(params).cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true);
    }

    public static EasyHttpPut authUploadFile(Context context, String mimeType, String uploadUrl, String filePath) {
        // The body streams the file at filePath with the MIME type the server returned;
        // MediaType.parse gives null for a malformed type.
        final RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), new File(filePath));
        return EasyHttp.put(context).url(uploadUrl).requestBody(requestBody);
    }

    public static EasyHttpPut authUploadFile(Context context, String mimeType, String uploadUrl, String filePath, CountingRequestBody.Listener listener) {
        final RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), new File(filePath));
        // Same PUT as the four-argument overload, but the body is wrapped in CountingRequestBody
        // with listener attached.
        return EasyHttp.put(context).url(uploadUrl).requestBody(new CountingRequestBody(requestBody, listener));
    }

}
