// Stand-in for HMS Account's sign-in parameters: the scopes asked for and whether an access token
// is wanted.
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(new ArrayList<>(), false);

    final List<Scope> scopes;
    final boolean accessToken;

    HuaweiIdAuthParams(List<Scope> scopes, boolean accessToken) {
        this.scopes = scopes;
        this.accessToken = accessToken;
    }
}
