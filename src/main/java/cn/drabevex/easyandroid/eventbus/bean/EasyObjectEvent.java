/*
 * Event payload that carries one typed data object alongside the status, back URL and optional
 * result held by EasyBaseEvent.
 */
package cn.drabevex.easyandroid.eventbus.bean;

public class EasyObjectEvent<T> extends EasyBaseEvent{

    public T data;

    public EasyObjectEvent(int status, String backUrl, T data) {
        super(status,backUrl);
        this.data = data;
    }

    public EasyObjectEvent(int status, String backUrl, T data, Object result) {
        super(status,backUrl,result);
        this.data = data;
    }
}
