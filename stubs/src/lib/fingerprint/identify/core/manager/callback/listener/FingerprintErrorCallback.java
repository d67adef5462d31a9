// Stand-in for the fingerprint helper lib.fingerprint.identify, which no registry serves: an error of the manager.
package lib.fingerprint.identify.core.manager.callback.listener;

public interface FingerprintErrorCallback {
    void onError(Throwable throwable);
}
