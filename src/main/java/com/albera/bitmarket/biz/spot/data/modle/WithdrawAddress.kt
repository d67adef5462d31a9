/*
 * Wraps a list of Address entries; @Keep stops shrinkers renaming it.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep data class WithdrawAddress(
        val addressList: List<Address>
)
