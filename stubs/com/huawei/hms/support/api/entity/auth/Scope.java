// Stand-in for HMS Account's Scope: one permission URI asked for at sign-in.
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
