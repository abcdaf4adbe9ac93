/*
 * HEAD-request builder that reuses the inherited url, tag, params, headers and id and builds
 * through OtherRequest with method "HEAD".
 */
package com.dalviria.easyandroid.http.builder;

import com.dalviria.easyandroid.http.request.OtherRequest;
import com.dalviria.easyandroid.http.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
