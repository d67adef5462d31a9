/*
 * Pairs a name with a url, both non-null strings.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Notify(
    val url: String,
    val name: String
)
