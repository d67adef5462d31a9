/*
 * Describes one account choice for a transfer, with a mutable checked flag.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class TransferAccount(
    val accountResId:Int,    //账户资源ID
    val type:Int,            //账户类型
    var name:String,         //账户名
    var checked:Boolean = false
)
