/*
 * Loads native-lib when the object is first used and exposes a native boolean check.
 */
package com.albera.bitmarket.util

object MagiskCheck {

    init {
        System.loadLibrary("native-lib")
    }


    external fun isMagiskPresentNative(): Boolean
}
