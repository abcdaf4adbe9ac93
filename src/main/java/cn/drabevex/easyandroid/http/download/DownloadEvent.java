/*
 * Carries one step of a download from FileDownloadUtils.downloadFile to DownloadService, which
 * branches on code, uses file for names and paths, and turns progress over total into a
 * percentage.
 */
package cn.drabevex.easyandroid.http.download;

import java.io.File;

/**
 * 下载事件
 */
public class DownloadEvent {
    /**
     * 1下载开始2下载中3下载失败0下载成功
     */
    public int code;
    /**
     * 下载地址
     */
    public String url;
    /**
     * 下载文件
     */
    public File file;
    /**
     * 下载文件总大小
     */
    public long total;
    /**
     * 已下载大小
     */
    public long progress;

    /**
     * @param code     1下载开始2下载中3下载失败0下载成功
     * @param url      下载地址
     * @param file     下载文件
     * @param total    下载文件总大小
     * @param progress 已下载大小
     */
    public DownloadEvent(int code, String url, File file, long total, long progress) {
        this.code = code;
        this.url = url;
        this.file = file;
        this.total = total;
        this.progress = progress;
    }
}
