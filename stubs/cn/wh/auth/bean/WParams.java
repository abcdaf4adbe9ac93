// Stand-in for the cyber identity (cn.wh.auth) SDK's request parameters.
package cn.wh.auth.bean;

public class WParams {
    private final String orgID;
    private final String appID;
    private final String bizSeq;
    private final int type;
    private final String extra;

    public WParams(String orgID, String appID, String bizSeq, int type, String extra) {
        this.orgID = orgID;
        this.appID = appID;
        this.bizSeq = bizSeq;
        this.type = type;
        this.extra = extra;
    }
}
