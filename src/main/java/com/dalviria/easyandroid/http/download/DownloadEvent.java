/*
 * Plain value object for one download update. DownloadService reads code as 1 start, 2 progress, 3
 * failure, 0 done.
 */
package com.dalviria.easyandroid.http.download;

import java.io.File;

public class DownloadEvent {
    public int code;
    public String url;
    public File file;
    public long total;
    public long progress;

    public DownloadEvent(int code, String url, File file, long total, long progress) {
        this.code = code;
        this.url = url;
        this.file = file;
        this.total = total;
        this.progress = progress;
    }
}
