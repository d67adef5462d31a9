// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: a screen named in
// analytics events.
package com.ixrerex.analytics;

public enum Screen {
    SCAN
}
