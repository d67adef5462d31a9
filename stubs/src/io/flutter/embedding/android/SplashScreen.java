// Stand-in for the Flutter embedding (io.flutter), which no registry serves: the view shown while Flutter loads.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {
    View createSplashView(Context context, Bundle savedInstanceState);
}
