/*
 * Wraps a non-null list of Widget entries; @Keep stops shrinking.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Widgets(
    val toolbarList: List<Widget>
)
