// Stand-in for the iProov face-verification SDK (com.iproov.sdk), which no registry serves. The scan needs the
// device's camera and iProov's servers, which are not rebuilt: launch() tells the registered listeners that it is
// connecting and then that it failed with an error, on the main thread, as the SDK reports a scan it cannot run.
package com.iproov.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.iproov.sdk.cameray.Orientation;
import com.iproov.sdk.core.exception.IProovException;

import java.util.ArrayList;
import java.util.List;

public final class IProov {
    private static final List<Listener> listeners = new ArrayList<>();

    private IProov() {
    }

    public static void registerListener(Listener listener, boolean keepAlive) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * This stub ignores context, streamingUrl, token and options, whereas the SDK uses them to
     * open its scan screen and stream the scan to that server.
     */
    public static void launch(Context context, String streamingUrl, String token, Options options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Listener l : new ArrayList<>(listeners)) l.onConnecting();
            IProovException error = new IProovException("Face scanning is not available: no iProov service here");
            for (Listener l : new ArrayList<>(listeners)) l.onError(error);
        });
    }

    public interface Listener {
        void onConnecting();

        void onConnected();

        void onProcessing(double progress, String message);

        void onSuccess(SuccessResult result);

        void onFailure(FailureResult result);

        void onCancelled();

        void onError(IProovException exception);
    }

    public static class SuccessResult {
        public final String token;
        public final Bitmap frame;

        public SuccessResult(String token, Bitmap frame) {
            this.token = token;
            this.frame = frame;
        }
    }

    public static class FailureResult {
        public final String feedbackCode;
        public final Bitmap frame;

        public FailureResult(String feedbackCode, Bitmap frame) {
            this.feedbackCode = feedbackCode;
            this.frame = frame;
        }
    }

    public enum Filter {
        CLASSIC, SHADED, VIBRANT
    }

    public enum FaceDetector {
        AUTO, CLASSIC, BLAZEFACE
    }

    public static class Options {
        public final UI ui = new UI();
        public final Capture capture = new Capture();

        public static class UI {
            public boolean autoStartDisabled, enableScreenshots, scanLineDisabled;
            public int activityCompatibilityRequestCode;
            public String title;
            public Filter filter;
            public Orientation orientation;
            public int footerTextColor, headerTextColor, progressBarColor, headerBackgroundColor, footerBackgroundColor,
                    livenessTintColor, livenessScanningTintColor, backgroundColor, lineColor, notReadyTintColor,
                    readyTintColor;
        }

        public static class Capture {
            public FaceDetector faceDetector;
        }
    }
}
