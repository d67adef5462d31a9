/*
 * Immutable value holder pairing a device name with its IP address and location.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class DeviceInfo(
    val deviceName: String,
    val ipAddress: String,
    val location: String,
)
