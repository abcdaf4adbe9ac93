// Stand-in for the Umeng share SDK's share board entry: a platform or a custom button.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mShowWord;
    public String mKeyword;
    /**
     * Umeng's SnsPlatform also carries icon names and an index for ordering; this stub keeps only
     * the label, keyword and platform.
     */
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(String showWord, String keyword, SHARE_MEDIA platform) {
        mShowWord = showWord;
        mKeyword = keyword;
        mPlatform = platform;
    }
}
