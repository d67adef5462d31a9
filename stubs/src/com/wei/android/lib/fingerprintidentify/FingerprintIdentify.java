// Stand-in for FingerprintIdentify (com.wei.android.lib.fingerprintidentify), which no registry serves. It asks the
// platform's fingerprint manager (androidx FingerprintManagerCompat) whether there is hardware and an enrolled
// finger, so with no sensor (as here) it reports "no hardware"; where there is one, it identifies through it,
// allowing the given number of tries.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    private static final int ERROR_CANCELED = 5, ERROR_LOCKOUT = 7, ERROR_LOCKOUT_PERMANENT = 9;

    private final FingerprintManagerCompat manager;
    private BaseFingerprint.ExceptionListener exceptionListener;
    private CancellationSignal cancellation;
    private boolean hardwareEnable, registeredFingerprint;

    public FingerprintIdentify(Context context) {
        manager = FingerprintManagerCompat.from(context);
    }

    public void init() {
        try {
            hardwareEnable = manager.isHardwareDetected();
            registeredFingerprint = hardwareEnable && manager.hasEnrolledFingerprints();
        } catch (Throwable t) {
            hardwareEnable = registeredFingerprint = false;
            if (exceptionListener != null) exceptionListener.onCatchException(t);
        }
    }

    public void setExceptionListener(BaseFingerprint.ExceptionListener listener) {
        exceptionListener = listener;
    }

    public boolean isHardwareEnable() {
        return hardwareEnable;
    }

    public boolean isRegisteredFingerprint() {
        return registeredFingerprint;
    }

    public boolean isFingerprintEnable() {
        return hardwareEnable && registeredFingerprint;
    }

    /** Identifies until a match, or until maxAvailableTimes non-matches; does nothing without a usable sensor. */
    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        if (!isFingerprintEnable()) return;
        cancelIdentify();
        CancellationSignal signal = new CancellationSignal();
        cancellation = signal;
        int[] left = {maxAvailableTimes};
        try {
            manager.authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    cancellation = null;
                    listener.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    if (--left[0] > 0) {
                        listener.onNotMatch(left[0]);
                    } else {
                        cancelIdentify();
                        listener.onFailed(false);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence message) {
                    if (errorCode == ERROR_CANCELED || signal.isCanceled()) return;
                    cancellation = null;
                    boolean locked = errorCode == ERROR_LOCKOUT || errorCode == ERROR_LOCKOUT_PERMANENT;
                    if (locked && left[0] == maxAvailableTimes) listener.onStartFailedByDeviceLocked();
                    else listener.onFailed(locked);
                }
            }, null);
        } catch (Throwable t) {
            cancellation = null;
            if (exceptionListener != null) exceptionListener.onCatchException(t);
            listener.onFailed(false);
        }
    }

    public void cancelIdentify() {
        if (cancellation != null) cancellation.cancel();
        cancellation = null;
    }
}
