/*
 * Sends analytics events to Firebase with a set of common parameters. logEvent first builds a
 * bundle holding a timestamp in seconds, a network type name and, for a logged-in user, a user id.
 * It then adds the caller's key/value pairs and passes the bundle to logFirebaseEvent.
 */
package com.albera.bitmarket.common;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.albera.bitmarket.MyApplication;
import com.albera.core.BaseApplication;
import com.albera.core.util.UserSessionManager;

public class AnalyticsTracker {
    /**
     * 上传日志
     *
     * @param eventName 事件名称
     * @param values    包含参数名称以及参数后组，格式为key1,value1,key2,value2,key3,value3...
     */
    public static void logEvent(String eventName, String... values) {
        // The common fields are added first, so a caller key such as "networkType" overwrites
        // them.
        Bundle bundle = buildEventBundle(eventName);
        if (values == null || values.length <= 0) {
            logFirebaseEvent(eventName, bundle);
            return;
        }
        // With an odd number of values no pairs are added at all, but the event is still sent with
        // the common fields only. Example: ("a","1","b") sends just the common bundle.
        if (values.length % 2 != 0) {
            Logger.logVerbose("FabricEvent", "args must be doubles");
            logFirebaseEvent(eventName, bundle);
            return;
        }
        for (int i = 0; i < values.length; i += 2) {
            Logger.logVerbose("EventFactory", "key:" + values[i] + " = " + values[i + 1]);
            // A pair with a null key or a null value is skipped, and the other pairs are kept.
            if (values[i] == null || values[i + 1] == null) {
                continue;
            }
            bundle.putString(values[i], values[i + 1]);
        }
        logFirebaseEvent(eventName, bundle);
    }


    public static void logFirebaseEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(
                BaseApplication.getInstance());
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    private static Bundle buildEventBundle(String eventName) {
        Bundle bundle = new Bundle();
        // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
        bundle.putLong("data", System.currentTimeMillis() / 1000);
        int networkType = NetworkUtils.getNetworkType(
                MyApplication.getInstance());
        bundle.putString("networkType",
                         networkTypeName(networkType));
        if (UserSessionManager.INSTANCE.isLoggedIn()) {
            bundle.putString("userId", UserSessionManager.INSTANCE.getUser().getSubtitle());
        }
        // Only this event name also gets the user's label, lower-cased, under "type".
        if (eventName.equals("dailyActusers")) {
            bundle.putString("type", UserSessionManager.INSTANCE.getUser().getLabel().toLowerCase());
        }
        return bundle;
    }

    /**
     * Values 0 to 4 map to fixed names; any other value, such as 7, becomes "apn:7".
     */
    private static String networkTypeName(int networkType) {
        switch (networkType) {
            case 0:
                return "error";
            case 1:
                return "wifi";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            default:
                return "apn:" + String.valueOf(networkType);
        }
    }
}
