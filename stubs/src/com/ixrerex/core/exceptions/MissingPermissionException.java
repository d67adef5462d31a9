// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves.
package com.ixrerex.core.exceptions;

public class MissingPermissionException extends Exception {
    public MissingPermissionException(String message) {
        super(message);
    }
}
