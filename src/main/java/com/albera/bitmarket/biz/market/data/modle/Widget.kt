/*
 * Entry whose name may be null while both URL fields are required.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Widget(
    val name: String?,
    val toolbarImageUrl: String,
    val url: String
)
