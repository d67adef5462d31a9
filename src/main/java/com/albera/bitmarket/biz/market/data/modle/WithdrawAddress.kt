/*
 * Wraps a non-null list of Address entries; @Keep stops shrinking.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class WithdrawAddress(
    val addressList: List<Address>
)
