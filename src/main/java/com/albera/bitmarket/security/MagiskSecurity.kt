package com.albera.bitmarket.security

object MagiskSecurity {

    private external fun findMagiskdSocket(): Int

    private external fun hasSuNative(): Int

    init {
        // Where the library can't be loaded, the native calls below throw and isRooted answers false.
        runCatching { System.loadLibrary("magisk-security") }
    }

    fun isRooted(): Boolean {
        var rooted = false
        try {
            // Either signal means rooted; hasSuNative runs only when findMagiskdSocket returns
            // negative.
            rooted = findMagiskdSocket() >= 0 || hasSuNative() == 0
        } catch (e: Throwable) {
        }

        return rooted
    }
}
