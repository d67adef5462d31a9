/*
 * Carries the balance that can be transferred out, held as a string.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class CoinBalance(val transferOutBalance: String)
