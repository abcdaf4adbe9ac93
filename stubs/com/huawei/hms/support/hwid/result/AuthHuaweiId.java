// Stand-in for HMS Account's signed-in account. No sign-in succeeds without HMS Core, so none is
// ever made.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private String accessToken;
    private String openId;
    private String unionId;
    private String displayName;
    private String avatarUri;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUri;
    }
}
