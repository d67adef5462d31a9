// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves.
package com.ixrerex.core.exceptions;

public class PlatformNotSupportedException extends Exception {
    public PlatformNotSupportedException(String message) {
        super(message);
    }
}
