package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class Address(
    //地址
    val address: String,
    //地址编码
    val addressCode: Int,
    //地址备注
    val addressMemo: String,
    //警告信息
    val alertMessage: String,
    //提示信息
    var tipMessage: String,
    //币种ID
    val coinId: Int,
    //已确认次数
    val confirmations: Int,
    //充值状态
    val depositState: Int,
    //公链名称
    val network: String,
    var isSelected: Boolean = false
)
