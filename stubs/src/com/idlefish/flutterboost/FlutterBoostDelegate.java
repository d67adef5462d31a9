// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: the app's router, which Flutter
// pages would ask to open a native page or another Flutter page.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
