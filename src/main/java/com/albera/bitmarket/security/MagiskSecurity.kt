package com.albera.bitmarket.security

object MagiskSecurity {

    private external fun findMagiskdSocket(): Int

    private external fun hasSuNative(): Int

    init {
        System.loadLibrary("magisk-security")
    }

    fun isRooted(): Boolean {
        var rooted = false
        try {
            // Either signal means rooted; hasSuNative runs only when findMagiskdSocket returns
            // negative.
            rooted = findMagiskdSocket() >= 0 || hasSuNative() == 0
        } catch (e: Exception) {
        }

        return rooted
    }
}
