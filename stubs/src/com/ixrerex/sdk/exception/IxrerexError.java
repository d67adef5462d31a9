// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: an error a scan
// ends with: its kind, a detail code and a code.
package com.ixrerex.sdk.exception;

public class IxrerexError {
    private final IxrerexErrorCase errorCase;
    private final int detailedCode, code;

    public IxrerexError(IxrerexErrorCase errorCase, int detailedCode, int code) {
        this.errorCase = errorCase;
        this.detailedCode = detailedCode;
        this.code = code;
    }

    public IxrerexErrorCase getErrorCase() { return errorCase; }
    public int getDetailedCode() { return detailedCode; }
    public int getCode() { return code; }
}
