/*
 * Event payload that carries a typed list on top of the status, back URL and optional result held
 * by EasyBaseEvent.
 */
package cn.drabevex.easyandroid.eventbus.bean;

import java.util.List;

public class EasyListEvent<T> extends EasyBaseEvent{

    public List<T> list;

    public EasyListEvent(int status, String backUrl, List<T> list) {
        super(status,backUrl);
        this.list = list;
    }

    public EasyListEvent(int status, String backUrl, List<T> list, Object result) {
        super(status,backUrl,result);
        this.list = list;
    }
}
