// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: where the SDK's
// servers are.
package com.ixrerex.core.enums;

public enum IxrerexDataCenter {
    US, EU, SG
}
