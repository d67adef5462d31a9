/*
 * Describes one coin's contract account. Most amounts come as three strings: the raw value, its
 * BTC value and its local-currency value. The coin's contracts sit in contractList.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

/**
 * isExpand is the only mutable field and defaults to false. Because it is declared in the
 * constructor, it takes part in equals, hashCode and copy, so two otherwise equal wallets compare
 * unequal when their flags differ.
 */
@Keep
data class ContractWallet(
    val accountAssets: String,
    val accountAssetsBTC: String,
    val accountAssetsLocal: String,
    val coinFullName: String,
    val coinIcon: String,
    val coinShortName: String,
    val coinType: Int,
    val coinUnit: Int,
    val contractList: List<Contract>,
    val marginBalance: String,
    val marginBalanceBTC: String,
    val marginBalanceLocal: String,
    val orderMargin: String,
    val orderMarginBTC: String,
    val orderMarginLocal: String,
    val positionMargin: String,
    val positionMarginBTC: String,
    val positionMarginLocal: String,
    val unrealizedPNL: String,
    val unrealizedPNLBTC: String,
    val unrealizedPNLLocal: String,
    val walletBalance: String,
    val walletBalanceBTC: String,
    val walletBalanceLocal: String,
    var isExpand: Boolean = false
)
