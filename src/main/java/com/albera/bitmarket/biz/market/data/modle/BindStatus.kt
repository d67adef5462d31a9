/*
 * Holds flags showing which account bindings exist and which binding or authenticator replacement
 * steps are required.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class BindStatus(
        val forceReplaceGAForSecurity: Boolean,
        val hasBindEmail: Boolean,
        val hasBindGA: Boolean,
        val hasBindPhone: Boolean,
        val needBindEmailForWithdraw: Boolean,
        val needReplaceGAForOverdue: Boolean
)
