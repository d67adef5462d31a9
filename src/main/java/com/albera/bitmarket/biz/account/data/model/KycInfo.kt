/*
 * Holds a user's KycInfo: personal details as strings, three identity image ids (not image data),
 * and Int codes for type, status and sex.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class KycInfo(
    val birthday: String,
    val country: String,
    val identityBackImageId: String,
    val identityFrontImageId: String,
    val identityHandheldImageId: String,
    val identityNo: String,
    val identityType: Int,
    val kycStatus: Int,
    val realName: String,
    val sex: Int
)
