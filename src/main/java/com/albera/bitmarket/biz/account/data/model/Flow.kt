/*
 * Wraps a list of FlowUsers items under a single data field.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Flow(
    val data: List<FlowUsers>
)
