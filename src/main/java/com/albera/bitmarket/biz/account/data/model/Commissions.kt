/*
 * Bundles a Page with a list of ReturnCommissionFlow entries.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Commissions(
    val page: Page,
    val returnCommissionFlows: List<ReturnCommissionFlow>
)
