/*
 * Six read-only strings with no defaults, so every value must be supplied when constructing it.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class OCRInit(
    val appId: String,
    val nonce: String,
    val orderNo: String,
    val sign: String,
    val userId: String,
    val version: String
)
