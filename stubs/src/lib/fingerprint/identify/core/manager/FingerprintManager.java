// Stand-in for the fingerprint helper lib.fingerprint.identify, which no registry serves. The same work as the
// FingerprintIdentify stand-in, which it passes each call to: the platform's fingerprint manager answers, so with
// no sensor (as here) it reports no hardware.
package lib.fingerprint.identify.core.manager;

import android.app.Activity;

import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import lib.fingerprint.identify.core.manager.callback.listener.FingerprintAuthCallback;
import lib.fingerprint.identify.core.manager.callback.listener.FingerprintErrorCallback;

public class FingerprintManager {
    private final FingerprintIdentify identify;

    public FingerprintManager(Activity activity) {
        identify = new FingerprintIdentify(activity);
    }

    public void init() {
        identify.init();
    }

    public boolean isHardwareEnabled() {
        return identify.isHardwareEnable();
    }

    public boolean hasEnrolledFingerprints() {
        return identify.isRegisteredFingerprint();
    }

    public void setErrorCallback(FingerprintErrorCallback callback) {
        identify.setExceptionListener(callback::onError);
    }

    public void startIdentify(int maxAvailableTimes, FingerprintAuthCallback callback) {
        identify.startIdentify(maxAvailableTimes, new BaseFingerprint.IdentifyListener() {
            @Override public void onSucceed() { callback.onSucceed(); }
            @Override public void onNotMatch(int availableTimes) { callback.onNotMatch(availableTimes); }
            @Override public void onFailed(boolean isDeviceLocked) { callback.onFailed(isDeviceLocked); }
            @Override public void onStartFailedByDeviceLocked() { callback.onStartFailed(); }
        });
    }

    public void cancelIdentify() {
        identify.cancelIdentify();
    }
}
