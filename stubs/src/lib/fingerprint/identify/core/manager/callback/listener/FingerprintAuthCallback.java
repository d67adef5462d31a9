// Stand-in for the fingerprint helper lib.fingerprint.identify, which no registry serves: the identification's outcome.
package lib.fingerprint.identify.core.manager.callback.listener;

public interface FingerprintAuthCallback {
    void onSucceed();

    void onFailed(boolean isDeviceLocked);

    void onStartFailed();

    void onNotMatch(int availableTimes);
}
