/*
 * Immutable pair of an order number string and a URL string.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class FaceInit(
    val orderNo: String,
    val url: String,
)
