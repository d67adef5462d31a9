/*
 * Forwards LiveData callbacks to the wrapped observer except those made while
 * LiveData.observeForever is on the current thread's stack, so any delivery during registration is
 * dropped; a ClassCastException from the observer is swallowed.
 */
package com.albera.core.event

import androidx.lifecycle.Observer

internal class ObserverWrapper<T>(private val observer: Observer<T>) : Observer<T> {

    private fun isCalledFromObserveForever(): Boolean {
        val stackTrace = Thread.currentThread().stackTrace
        if (stackTrace != null && stackTrace.isNotEmpty()) {
            stackTrace.forEach { stackTraceElement ->
                if ("androidx.lifecycle.LiveData" == stackTraceElement.className && "observeForever" == stackTraceElement.methodName) {
                    return true
                }
            }
        }

        return false
    }

    override fun onChanged(t: T) {
        if (isCalledFromObserveForever()) return

        try {
            observer.onChanged(t)
        } catch (e: java.lang.ClassCastException) {
        }
    }
}
