/*
 * Describes one coin offered for transfer, with amounts kept as strings; transferOutBalance and
 * checked are var and can be changed in place.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class TransferCoin(
    val coinId:Int,                  //币种ID
    val coinName:String,             //显示名称
    val coinFullName:String,         //全称
    val coinUnit:Int,                //币种单位
    val coinIcon:String,             //币种图标
    val minTransferInCount:String,   //最小转入数量
    var transferOutBalance:String,   //可供转币量(个)
    var checked:Boolean = false      //是否为选中状态
)
