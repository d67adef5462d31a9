/*
 * Groups one coin's address list with its name, type, icon URL and memo-requirement flag.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class AccountAddress(
    // 地址列表
    val addressList: List<AddressItem>,
    // 硬币名称
    val coinName: String,
    // 币类型
    val coinType: Int,
    // 图标网址
    val iconUrl: String,
    // 是否需要备注
    val needMemo: Int
)
