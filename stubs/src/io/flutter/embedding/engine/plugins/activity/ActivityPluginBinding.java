// Stand-in for the Flutter embedding (io.flutter), which no registry serves: the host activity given to plugins.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
