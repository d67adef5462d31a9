/*
 * Answers remote isCompromised calls with MagiskSecurity.isRooted, which reports false when the
 * native checks throw.
 */
package com.albera.bitmarket.security

import com.albera.bitmarket.IsolatedServiceInterface

class IsolatedServiceBinder internal constructor() : IsolatedServiceInterface.Stub() {

    override fun isCompromised(): Boolean {
        return MagiskSecurity.isRooted()
    }
}
