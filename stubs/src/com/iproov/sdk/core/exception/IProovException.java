// Stand-in for the iProov SDK (com.iproov.sdk), which no registry serves: an error of a face scan.
package com.iproov.sdk.core.exception;

public class IProovException extends Exception {
    public IProovException(String message) {
        super(message);
    }
}
