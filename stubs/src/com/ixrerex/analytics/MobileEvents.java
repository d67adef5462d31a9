// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: builds analytics events.
package com.ixrerex.analytics;

public final class MobileEvents {
    private MobileEvents() {
    }

    public static AnalyticsEvent customAlert(String sessionId, String name, MetaInfo metaInfo) {
        return new AnalyticsEvent(sessionId, "alert", name, metaInfo);
    }

    public static AnalyticsEvent pageView(String sessionId, Screen screen, MetaInfo metaInfo) {
        return new AnalyticsEvent(sessionId, "pageView", screen.name(), metaInfo);
    }
}
