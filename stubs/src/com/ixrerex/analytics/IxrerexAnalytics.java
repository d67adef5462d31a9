// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves. The vendor's
// analytics service is not rebuilt: events are dropped. The session id is made once per process.
package com.ixrerex.analytics;

import java.util.UUID;

public final class IxrerexAnalytics {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private IxrerexAnalytics() {
    }

    public static void add(AnalyticsEvent event) {
    }

    public static String getSessionId() {
        return SESSION_ID;
    }
}
