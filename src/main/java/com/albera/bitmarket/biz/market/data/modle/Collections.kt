/*
 * Wraps the list of Collection entries in a single object.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Collections(
    val collection: List<Collection>
)
