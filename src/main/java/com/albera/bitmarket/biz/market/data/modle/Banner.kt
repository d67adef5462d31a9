/*
 * Holds one banner: a link, an image link and a remark.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Banner (
    val url: String,
    val bannerImageUrl: String,
    val remark: String
)
