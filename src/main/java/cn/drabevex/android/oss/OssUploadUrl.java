/*
 * Read-only: its three strings are only read after the object is built. fileUrl, not uploadUrl, is
 * the address of the stored file.
 */
package cn.drabevex.android.oss;

import java.io.Serializable;

/**
 * The server's permit for one upload: where to PUT the file, with which type, and the URL the
 * file then has.
 */
public class OssUploadUrl implements Serializable {

    private String uploadUrl;
    private String mimeType;
    private String fileUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
