// Stand-in for the Umeng push SDK's ITagManager: the result of a tag request.
package com.umeng.message.common.inter;

public interface ITagManager {
    String FAIL = "fail";

    class Result {
        public String status;

        public Result(String status) {
            this.status = status;
        }
    }
}
