package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

/**
 * 引入@keep标签的注解使得Kotlin数据类的成员name不会被proguard混淆
 */
@Keep
data class TradeEntrusts(
    val fentrustVOS : List<Entrust>,
    val status:String,
    val symbol:String,
    val totalCount:Int,
    val totalPage:Int
)
