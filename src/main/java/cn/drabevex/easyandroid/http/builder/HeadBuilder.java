/*
 * Reuses the fields GetBuilder collects (url, tag, params, headers, id) but builds an OtherRequest
 * whose method is HEAD.
 */
package cn.drabevex.easyandroid.http.builder;

import cn.drabevex.easyandroid.http.request.OtherRequest;
import cn.drabevex.easyandroid.http.request.RequestCall;

/**
 * HEAD请求生成器
 */
public class HeadBuilder extends GetBuilder {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
