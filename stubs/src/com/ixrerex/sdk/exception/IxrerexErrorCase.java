// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the kinds of error
// a scan ends with.
package com.ixrerex.sdk.exception;

public enum IxrerexErrorCase {
    OCR_LOADING_FAILED, CANCEL_TYPE_USER, NO_NETWORK_CONNECTION
}
