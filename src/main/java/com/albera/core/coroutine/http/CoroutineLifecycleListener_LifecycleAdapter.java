/*
 * Forwards lifecycle events from a LifecycleOwner to the wrapped listener, acting only on
 * ON_DESTROY, where it calls the listener's cancelCoroutine.
 */
package com.albera.core.coroutine.http;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class CoroutineLifecycleListener_LifecycleAdapter implements GeneratedAdapter {

    final CoroutineLifecycleListener listener;

    CoroutineLifecycleListener_LifecycleAdapter(CoroutineLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The catch-all pass does nothing, so cancelCoroutine runs only from the event-specific
        // pass.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With no logger the call always happens; with one, the logger's approval decides,
            // which lets a repeated dispatch of the same call be skipped.
            if (!hasLogger || logger.approveCall("cancelCoroutine", 1)) {
                listener.cancelCoroutine();
            }
        }
    }
}
