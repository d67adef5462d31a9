/*
 * Holds contract id, name, base coin and quote coin, all as strings.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Contract(
    val baseCoin: String,
    val contractId: String,
    val name: String,
    val quoteCoin: String
)
