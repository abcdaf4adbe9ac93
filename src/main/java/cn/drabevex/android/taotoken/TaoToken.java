/*
 * Holds one link-conversion record: the original link, an item ID, a token string and a short
 * link, as a serializable bean with plain getters and setters. Equality and hashing use only
 * originalUrl, so two records with the same originalUrl count as one in hash-based collections,
 * even when their other fields differ.
 */
package cn.drabevex.android.taotoken;

import java.io.Serializable;

public class TaoToken implements Serializable {

    /**
     * Fixed serial id; serialized instances stay readable across builds only while it keeps this
     * value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 原始值
     */
    private String originalUrl;

    /**
     * 物品ID
     */
    private String itemId;

    /**
     * 淘口令
     */
    private String taoToken;

    /**
     * 短连接
     */
    private String shortUrl;

    public TaoToken() {

    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTaoToken() {
        return taoToken;
    }

    public void setTaoToken(String taoToken) {
        this.taoToken = taoToken;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TaoToken taoToken = (TaoToken) o;

        // Only originalUrl is compared, and a null on both sides counts as equal; itemId, taoToken
        // and shortUrl play no part.
        return originalUrl != null ? originalUrl.equals(taoToken.originalUrl) : taoToken.originalUrl == null;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: it hashes only originalUrl and uses 0 for null, so equal
        // records always share a hash.
        return originalUrl != null ? originalUrl.hashCode() : 0;
    }
}
