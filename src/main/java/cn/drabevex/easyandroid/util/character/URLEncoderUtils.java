package cn.drabevex.easyandroid.util.character;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncoderUtils {

    /**
     * URL-encodes text in the given charset; null gives "", an unknown charset gives the text
     * unchanged.
     */
    public static String encode(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
