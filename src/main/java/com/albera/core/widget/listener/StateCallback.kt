/*
 * A pair of callbacks signalling a start and a stop.
 */
package com.albera.core.widget.listener

interface StateCallback {
    fun onStart()
    fun onStop()
}
