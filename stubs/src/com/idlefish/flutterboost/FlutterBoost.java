// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves. No Flutter engine runs: the
// instance holds one stand-in engine (cached under ENGINE_ID for the containers) and, once a Flutter container has
// been shown, tracks the app's current activity as the real library does.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterBoost {
    public static final String ENGINE_ID = "flutter_boost_default_engine";
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private FlutterEngine engine;
    private FlutterBoostDelegate delegate;
    private Activity currentActivity;
    private boolean tracking;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** Keeps the app's router and hands the engine to {@code callback} (where the app registers its plugins). */
    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        if (callback != null) callback.onStart(getEngine());
    }

    /** Opens a Flutter page through the app's router, as a Dart page's push of a Flutter route does. */
    public void open(FlutterBoostRouteOptions options) {
        delegate.pushFlutterRoute(options);
    }

    /** The app's router, which the Dart side asks to open native pages (pushNativeRoute). */
    public FlutterBoostDelegate getDelegate() {
        return delegate;
    }

    public FlutterEngine getEngine() {
        if (engine == null) {
            engine = new FlutterEngine();
            FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
        }
        return engine;
    }

    public Activity currentActivity() {
        return currentActivity;
    }

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    /** Called by the containers when they are created in {@code activity}. */
    public void onContainerCreated(Activity activity) {
        currentActivity = activity;
        if (tracking) return;
        tracking = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { currentActivity = a; }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { currentActivity = a; }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { if (currentActivity == a) currentActivity = null; }
        });
    }
}
