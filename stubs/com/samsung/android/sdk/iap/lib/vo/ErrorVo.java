// Stand-in for Samsung IAP's error value (a billing service, not rebuilt here).
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Always empty here; Samsung IAP can carry extra error text in it.
     */
    public String getExtraString() {
        return "";
    }

    public String dump() {
        return "ErrorCode: " + errorCode + " ErrorString: " + errorString;
    }
}
