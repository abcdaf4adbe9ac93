// Stand-in for the cyber identity (cn.wh.auth) SDK's result: a code, its description and, on
// success, the identity data.
package cn.wh.auth.bean;

public class Result {
    private final String resultCode;
    private final String resultDesc;
    private final ResultData resultData;

    public Result(String resultCode, String resultDesc, ResultData resultData) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.resultData = resultData;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public ResultData getResultData() {
        return resultData;
    }

    public static class ResultData {
        private String idCardAuthData;

        public String getIdCardAuthData() {
            return idCardAuthData;
        }
    }
}
