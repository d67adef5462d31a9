/*
 * Pairs the earn summary with its per-product holding list; either may be null.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

@Keep
data class EarnInfoBean(
    //汇总数据
    val totalData: EarnTotalData?,
    //数据明细
    val coinData: List<EarnHoldingProductData>?,

)
