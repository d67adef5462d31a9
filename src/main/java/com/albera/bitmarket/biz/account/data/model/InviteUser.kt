/*
 * Immutable user record, where isFrozen is an Int rather than a Boolean.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class InviteUser (
    val introUserTotal: Int,
    val loginName: String,
    val registerTimestamp: Long,
    val isFrozen: Int
)
