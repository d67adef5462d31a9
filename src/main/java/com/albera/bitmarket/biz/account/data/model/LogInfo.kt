/*
 * Records the latest login's equipment and IP, plus a Long timestamp.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class LogInfo(
    val latestLoginEquipment: String,
    val latestLoginIp: String,
    val latestLoginTimestamp: Long
)
