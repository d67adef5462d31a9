package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

/**
 * lockDay is declared outside the constructor, so equals, hashCode, copy and toString ignore it,
 * and it stays 0 until set.
 */
@Keep
data class EarnProductOrderDetail(
    val id: String,
    //币种图标
    val coinIcon: String,
    //产品名称
    val productName: String,
    //产品类型
    val productType: String,
    //最小申购单位 （固定）
    val lotSize: String,
    //每份利息
    val interestPerLot: String,
    //单个账号最大申购数量
    val individualMax: String,
    //最大申购总数量
    val maximumSubcription: String,
    //年化收益率
    val annualProfitPec: String,
    //千份收益
    val flexibleInterestPerThousand: String,
    //下单精度
    val orderPrecision: Int,
    //生效日期
    val valueDate: Long,
    //最小申购数量
    val minSubcription: String,
    //是否售罄
    val soldOut: Int,
    //自动复投状态
    val autoSubscribe: Int,
    //停售时间
    val saleStopTime: Long?,
) {
    //期限（固定）
    var lockDay: Int = 0
}
