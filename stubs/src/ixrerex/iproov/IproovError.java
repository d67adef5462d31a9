// Stand-in for part of the ixrerex SDK's face-scan plugin (package ixrerex.iproov), which no registry serves: the
// error code an iProov exception is reported with. The iProov stand-in raises one kind of exception only (the scan
// cannot run), so every exception maps to GENERAL; the SDK's message resources are not part of the stand-in.
package ixrerex.iproov;

import com.iproov.sdk.core.exception.IProovException;

public enum IproovError {
    GENERAL(1);

    private final int code;

    IproovError(int code) {
        this.code = code;
    }

    public static IproovError fromException(IProovException exception) {
        return GENERAL;
    }

    public int getCode() {
        return code;
    }

    /** The string resource of the message to show; 0: none of the SDK's own. */
    public int getStringRes() {
        return 0;
    }
}
