/*
 * Saves a response to a file through FileDownloadUtils.saveFile, using the context, folder and
 * file name fixed at construction, and only logs errors unless a subclass overrides onError.
 */
package cn.drabevex.easyandroid.http.callback;

import android.content.Context;

import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.LogUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文件请求回调
 */
public abstract class FileCallBack extends Callback<File> {
    private Context context;
    /**
     * 目标文件存储的文件夹路径
     */
    private String destFileDir;
    /**
     * 目标文件存储的文件名
     */
    private String destFileName;

    /**
     * All three values are stored as given and passed unchanged to saveFile for every response.
     */
    public FileCallBack(Context context, String destFileDir, String destFileName) {
        this.context = context;
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Throwable {
        // Any exception from saveFile propagates, since this method declares Throwable.
        return FileDownloadUtils.saveFile(context, response, destFileDir, destFileName);
    }

    @Override
    public void onError(Call call, Throwable e, int id) {
        LogUtils.e(e, e.getMessage());
    }


}
