/*
 * Loads the native security library in the app zygote's preload step, before any child process is
 * forked from it.
 */
package com.albera.bitmarket.security

import android.app.ZygotePreload
import android.content.pm.ApplicationInfo
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.Q)
class AppZygote : ZygotePreload {
    override fun doPreload(info: ApplicationInfo) {
        System.loadLibrary("magisk-security")
    }
}
