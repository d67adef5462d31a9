// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the face-scan
// settings the vendor's server gives.
package com.ixrerex.sdk.provider;

public class IproovProvider {
    private final int iproovMaxAttempts;

    public IproovProvider(int iproovMaxAttempts) {
        this.iproovMaxAttempts = iproovMaxAttempts;
    }

    public int getIproovMaxAttempts() {
        return iproovMaxAttempts;
    }
}
