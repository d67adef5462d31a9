/*
 * Carries an array of Long ids; the generated equals compares the array by identity, not contents.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class RemindIds(val idList: Array<Long>)
