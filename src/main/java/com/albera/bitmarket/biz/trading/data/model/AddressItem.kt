/*
 * One saved address entry with its creation time, id, optional memo and remark.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class AddressItem(
    // 地址
    val address: String,
    // 生成时间
    val createTime: Long,
    val id: Long,
    // 备注
    val memo: String?,
    // 备注
    val remark: String
)
