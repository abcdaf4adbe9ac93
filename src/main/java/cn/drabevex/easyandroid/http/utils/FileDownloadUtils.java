/*
 * Downloads an HTTP response body to a file in a target directory. The body is streamed into a
 * temp file under the cache tmp dir, the sink is closed, and the temp file is copied to the final
 * name. createFile picks that name so an existing file of the same size is reused and a
 * different-sized one is not overwritten. saveFile does this synchronously and returns the file,
 * or null on IOException. downloadFile does it inside an Observable that reports start, progress,
 * completion and failure as DownloadEvent values.
 */
package cn.drabevex.easyandroid.http.utils;

import android.content.Context;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.OkHttpUtils;
import cn.drabevex.easyandroid.http.download.DownloadEvent;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSource;
import okio.Okio;

public class FileDownloadUtils {

    /**
     * Returns the first candidate path that is absent or already exactly totalBytes long. With
     * "a.apk" present at a different size, it tries "a(1).apk", then "a(2).apk", and so on. A name
     * without a dot gets the suffix at the end, e.g. "a(1)". If totalBytes is -1 (unknown length),
     * no existing file matches, so it always moves on to a free name.
     */
    public static File createFile(String destFileDir, String destFileName, long totalBytes) {
        File file = new File(destFileDir + File.separator + destFileName);
        int idx = 0;
        while (file.exists() && file.length() != totalBytes) {
            idx++;
            if (file.getName().contains(".")) {
                // The "(idx)" goes before the last dot of the original destFileName. Suffixes are
                // not stacked, so idx 2 gives "a(2).apk", not "a(1)(2).apk".
                file = new File(destFileDir + File.separator + destFileName.substring(0, destFileName.lastIndexOf(".")) + "(" + idx + ")" + destFileName.substring(destFileName.lastIndexOf(".")));
            } else {
                file = new File(destFileDir + File.separator + destFileName + "(" + idx + ")");
            }
        }
        return file;
    }

    /**
     * Runs a GET for url through EasyHttp and passes the resulting Response to the overload below.
     * The caller's thread waits for both the request and the file write.
     */
    public static File saveFile(Context context, String url, String destFileDir, String destFileName) throws IOException {
        return saveFile(context, EasyHttp.get(context).url(url).execute(), destFileDir, destFileName);
    }

    public static File saveFile(Context context, final Response response, String destFileDir, String destFileName) throws IOException {
        try {
            long totalBytes = response.body().contentLength();
            FileUtils.mkDirs(context, new File(destFileDir));
            File file = createFile(destFileDir, destFileName, totalBytes);
            // Same condition createFile stops on: a file already present at the full length is
            // returned without reading the body.
            if (!file.exists() || file.length() != totalBytes) {
                // The temp path depends only on destFileName, so each download starts from an
                // empty temp file of that name in the cache tmp dir.
                File fileTmp = new File(CacheUtils.getCacheTmpDir(context), destFileName + ".tmp");
                if (fileTmp.exists()) {
                    fileTmp.delete();
                }
                fileTmp.createNewFile();
                BufferedSink sink = Okio.buffer(Okio.sink(fileTmp));
                sink.writeAll(new ForwardingSource(response.body().source()) {
                    //当前读取字节数
                    long totalBytesRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // read() returns the number of bytes read, or -1 if this source is exhausted.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                        return bytesRead;
                    }
                });
                // Closing the sink flushes the bytes still buffered after writeAll. Without it,
                // the copy below could miss the tail of the file.
                try {
                    if (sink != null && sink.isOpen()) {
                        sink.close();
                    }
                    if(file.exists()){
                        file.delete();
                    }
                    FileUtils.copyFile(fileTmp, file);
                } catch (IOException e) {
                    LogUtils.e(e, e.getMessage());
                    // A failure while closing or copying returns null instead of the partly
                    // written file.
                    return null;
                }
            }

            return file;
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
        }
        return null;
    }

    /**
     * Emits an event with first argument 1 before any bytes, 2 after each read with the running
     * byte count, 0 when the file is ready, and 3 with an empty url and null file on IOException.
     * onComplete follows in every case.
     */
    public static Observable<DownloadEvent> downloadFile(Context context, final String url, final String destFileDir, final String destFileName) {

        return Observable
                .create(new ObservableOnSubscribe<DownloadEvent>() {
                    @Override
                    public void subscribe(ObservableEmitter<DownloadEvent> emitter) throws Throwable {
                        // execute() is outside the try below. If it throws, RxJava's create routes
                        // the error to onError instead of emitting a kind-3 event.
                        Response response = OkHttpUtils
                                .get()
                                .url(url)
                                .build()
                                .connectTimeout(600000)
                                .readTimeOut(600000)
                                .writeTimeOut(600000)
                                .execute();
                        try {
                            final long finalTotal = response.body().contentLength();

                            File file = new File(destFileDir);
                            FileUtils.mkDirs(context, file);
                            final File downloadFile = createFile(destFileDir, destFileName, finalTotal);


                            emitter.onNext(new DownloadEvent(1, url, downloadFile, finalTotal, 0));

                            // An existing complete file emits 0 straight after 1, with no progress
                            // events and without reading the body.
                            if (downloadFile.exists() && downloadFile.length() == finalTotal) {
                                emitter.onNext(new DownloadEvent(0, url, downloadFile, finalTotal, finalTotal));
                            } else {
                                File fileTmp = new File(CacheUtils.getCacheTmpDir(context), destFileName + ".tmp");
                                if (fileTmp.exists()) {
                                    fileTmp.delete();
                                }
                                fileTmp.createNewFile();
                                BufferedSink sink = Okio.buffer(Okio.sink(fileTmp));
                                sink.writeAll(new ForwardingSource(response.body().source()) {
                                    //当前读取字节数
                                    long totalBytesRead = 0L;

                                    @Override
                                    public long read(Buffer sink, long byteCount) throws IOException {
                                        long bytesRead = super.read(sink, byteCount);
                                        // read() returns the number of bytes read, or -1 if this source is exhausted.
                                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                                        // Fires on every read, including the final -1 read, which
                                        // repeats the last total. Reads of 8192, 1808 and then -1
                                        // for a 10000-byte body emit counts 8192, 10000, 10000.
                                        emitter.onNext(new DownloadEvent(2, url, downloadFile, finalTotal, totalBytesRead));

                                        return bytesRead;
                                    }
                                });
                                try {
                                    if (sink != null && sink.isOpen()) {
                                        sink.close();
                                    }
                                    if(downloadFile.exists()){
                                        downloadFile.delete();
                                    }
                                    FileUtils.copyFile(fileTmp, downloadFile);
                                    emitter.onNext(new DownloadEvent(0, url, downloadFile, finalTotal, finalTotal));
                                } catch (IOException e) {
                                    LogUtils.e(e, e.getMessage());
                                    emitter.onNext(new DownloadEvent(3, "", null, 0, 0));
                                }
                            }


                        } catch (IOException e) {
                            LogUtils.e(e, e.getMessage());
                            emitter.onNext(new DownloadEvent(3, "", null, 0, 0));
                        }

                        // Failures handled inside the try arrive as kind-3 events followed by a
                        // normal completion, not as errors.
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
