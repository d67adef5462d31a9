// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: told when the SDK
// has released what it held.
package com.ixrerex.nv;

public interface NetverifyDeallocationCallback {
    void onNetverifyDeallocated();
}
