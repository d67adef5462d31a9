/*
 * Carries three flags: isOpen as an Int, and isKycPass and isAllowedOpen as Booleans.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class ContractAccount(
    val isOpen: Int,
    val isKycPass: Boolean,
    val isAllowedOpen: Boolean
)
