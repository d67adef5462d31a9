// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: where the face scan
// stands, which its presenter saves and restores.
package com.ixrerex.iproov.presentation;

public enum IproovState {
    UPFRONT_HELP, RETRY_HELP, INITIALIZING, RUNNING, PROGRESS
}
