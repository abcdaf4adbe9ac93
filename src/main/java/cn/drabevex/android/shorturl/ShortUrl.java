/*
 * An immutable pair set once in the constructor. With no setters, both values stay as given, null
 * included.
 */
package cn.drabevex.android.shorturl;

import java.io.Serializable;

/**
 * A link shortened by the server: the short form and the long URL it stands for.
 */
public class ShortUrl implements Serializable {

    private String shortUrl;
    private String longUrl;

    public ShortUrl(String shortUrl, String longUrl) {
        this.shortUrl = shortUrl;
        this.longUrl = longUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getLongUrl() {
        return longUrl;
    }
}
