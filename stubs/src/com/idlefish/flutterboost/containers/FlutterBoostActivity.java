// Stand-in for FlutterBoost's container activity (com.idlefish.flutterboost), which no registry serves. No Flutter
// UI is rendered: the activity shows the splash view (or an empty one), attaches the FlutterBoost engine so its
// plugins see this activity, and lets subclasses configure the engine.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.idlefish.flutterboost.FlutterBoost;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Unlike FlutterBoost, whose container extends FlutterActivity and renders the Flutter page named
 * by EXTRA_URL, this stub extends a plain Activity and never reads the url or its params from the
 * intent.
 */
public class FlutterBoostActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_URL_PARAM = "url_param";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen splash = provideSplashScreen();
        View content = splash != null ? splash.createSplashView(this, savedInstanceState) : new FrameLayout(this);
        setContentView(content);
        FlutterBoost.instance().onContainerCreated(this);
        FlutterEngine engine = FlutterBoost.instance().getEngine();
        engine.attachToActivity(this);
        configureFlutterEngine(engine);
    }

    @Override
    protected void onDestroy() {
        FlutterEngine engine = FlutterBoost.instance().getEngine();
        if (engine.getActivity() == this) engine.detachFromActivity();
        super.onDestroy();
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterBoostActivity> activityClass;
        private String url;
        private Map<String, Object> params;

        public CachedEngineIntentBuilder(Class<? extends FlutterBoostActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public CachedEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public CachedEngineIntentBuilder urlParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, activityClass).putExtra(EXTRA_URL, url);
            if (params != null) intent.putExtra(EXTRA_URL_PARAM, (Serializable) new HashMap<>(params));
            return intent;
        }
    }
}
