/*
 * Passes each value to the wrapped observer and swallows any ClassCastException it throws.
 */
package com.albera.core.event

import androidx.lifecycle.Observer

class SafeCastObserver<T>(private val observer: Observer<T>): Observer<T> {

    override fun onChanged(t: T){
        try {
            observer.onChanged(t)
        } catch (e: ClassCastException) {
        }
    }

}
