/*
 * Immutable record of a status, type and platform, plus the IP, location from continent to city,
 * and browser version; every field may be null.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class QRCodeInfo(
    val status: String?,
    val ip: String?,
    val type: String?,
    val platform: String?,
    val continentCode: String?,
    val continentName: String?,
    val countryCode: String?,
    val countryName: String?,
    val regionCode: String?,
    val regionName: String?,
    val city: String?,
    val browserVersion: String?
)
