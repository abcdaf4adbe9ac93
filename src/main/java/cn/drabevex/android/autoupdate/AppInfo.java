/*
 * Plain serializable holder with getters only; nothing here compares versions, so verCode and
 * minVerCode carry no rule of their own.
 */
package cn.drabevex.android.autoupdate;

import java.io.Serializable;

/**
 * The newest release of an app as the server's auto-update answer describes it.
 */
public class AppInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape, and any field
     * change breaks reading older serialized copies.
     */
    private String appPackage;
    private long verCode;
    private String verName;
    private long minVerCode;
    private String updateContent;
    private String downloadPackage;
    private String downloadName;

    public String getAppPackage() {
        return appPackage;
    }

    public long getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public long getMinVerCode() {
        return minVerCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getDownloadPackage() {
        return downloadPackage;
    }

    public String getDownloadName() {
        return downloadName;
    }
}
