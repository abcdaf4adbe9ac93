/*
 * Carries a network failure as either a response state or an int type, with optional message and
 * cause. Each constructor sets just one of the two, so the other stays null or 0; LKJsonRequest
 * only uses the state forms.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

public class LKNetWorkError extends Exception {
    public NetWorkConstant.NetWorkResponseState state;
    public int type;

    public LKNetWorkError(NetWorkConstant.NetWorkResponseState state) {
        this.state = state;
    }

    public LKNetWorkError(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public LKNetWorkError(NetWorkConstant.NetWorkResponseState state, String message, Throwable cause) {
        super(message, cause);
        this.state = state;
    }

    public NetWorkConstant.NetWorkResponseState getState() {
        return state;
    }

    public int getType() {
        return type;
    }
}
