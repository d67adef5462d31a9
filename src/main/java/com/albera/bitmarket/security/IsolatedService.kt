package com.albera.bitmarket.security

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.system.Os

class IsolatedService : Service() {

    private val binder = IsolatedServiceBinder()

    /**
     * Taking uid % 100000 drops the user id, so the check holds for every device user.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Only hand out the binder when running under an isolated / app-zygote uid
        if (Os.getuid() % 100000 >= 90000) {
            return binder
        }
        // Any other uid gets no binder, so the bind yields no interface.
        return null
    }
}
