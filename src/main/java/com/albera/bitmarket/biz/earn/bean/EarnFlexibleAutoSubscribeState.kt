/*
 * Pairs an earn product id with its auto-subscribe setting, stored as an integer.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

@Keep
data class EarnFlexibleAutoSubscribeState(val earnProductId:String,val autoSubscribe : Int)
