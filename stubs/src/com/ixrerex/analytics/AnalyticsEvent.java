// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: one analytics event.
package com.ixrerex.analytics;

public class AnalyticsEvent {
    public final String sessionId, type, name;
    public final MetaInfo metaInfo;

    AnalyticsEvent(String sessionId, String type, String name, MetaInfo metaInfo) {
        this.sessionId = sessionId;
        this.type = type;
        this.name = name;
        this.metaInfo = metaInfo;
    }
}
