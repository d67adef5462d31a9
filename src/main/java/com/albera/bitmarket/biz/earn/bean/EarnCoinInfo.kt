/*
 * Wraps a single list of earn coin entries under the field res.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

@Keep
data class EarnCoinInfo(val res : List<EarnCoinInfoItem>)
