/*
 * Gson target for the feature-to-layer-ID JSON: result maps each feature name to its layer IDs,
 * alongside md5, message and status fields. CustomStyleControllerImpl reads only getResult.
 */
package com.lk.mapsdk.map.platform.style.customstyle;

import java.util.HashMap;
import java.util.List;

public class DynamicCustomStyleBean {

    /**
     * Field names must match the JSON keys, because Gson fills them by name.
     */
    public HashMap<String, List<String>> result;
    public String md5;
    public String message;
    public int status;

    public String getMd5() {
        return md5;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, List<String>> getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(HashMap<String, List<String>> result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
