/*
 * A serializable share-token payload carrying the creator id, title, token code and image URL
 * list. Equality and hashing look only at the code, so two tokens with the same code are equal
 * even if their other fields differ.
 */
package cn.drabevex.android.sharetoken;

import cn.drabevex.easyandroid.EasyTypeAction;

import java.io.Serializable;
import java.util.List;

/**
 * 分享口令
 */
public class ShareToken extends EasyTypeAction.TypeActionArgs implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String title;
    private String code;
    private List<String> img;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareToken token = (ShareToken) o;

        // Two tokens whose codes are both null count as equal; a null code never equals a non-null
        // one.
        if (code != null ? !code.equals(token.code) : token.code != null) return false;

        return true;
    }

    /**
     * 获取口令
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取口令图片Url列表
     */
    public List<String> getImg() {
        return img;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * 获取创建口令id
     */
    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Hashes only the code to stay consistent with equals; a null code hashes to 0.
        return code != null ? code.hashCode() : 0;
    }

    /**
     * 设置口令
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 设置图片Url列表
     */
    public void setImg(List<String> img) {
        this.img = img;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置创建口令id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the same constant as the serialVersionUID field.
     */
    public static long getSerialVersionUID() {
        return 1L;
    }
}
