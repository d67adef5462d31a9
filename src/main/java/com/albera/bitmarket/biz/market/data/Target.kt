/*
 * Holds a symbol-bound record with a string threshold and trigger fields; only checked is mutable,
 * and it defaults to false when not supplied.
 */
package com.albera.bitmarket.biz.market.data

import androidx.annotation.Keep

@Keep
data class Target(
    val createTime: String,
    val creatorId: Int,
    val id: Long,
    val isDeleted: Int,
    val lastTriggerTime: Int,
    val symbolId: Long,
    val symbolName: String,
    val threshold: String,
    val triggerStatus: Int,
    val triggerType: Int,
    val updateTime: String,
    val updatorId: Int,
    val userId: Int,
    val version: Int,
    var checked: Boolean = false
)
