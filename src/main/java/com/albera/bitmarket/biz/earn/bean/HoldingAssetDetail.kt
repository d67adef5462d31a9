/*
 * Pairs a flexible and a fixed holding detail, either of which may be null.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

@Keep
data class HoldingAssetDetail(
    val flexibleData: HoldingFlexibleAssetDetail?,
    val fixedData: HoldingFixedAssetDetail?,
)
