/*
 * Holds one coin's contract wallet snapshot: its name, icon and type codes, the list of its
 * contracts, and the balances and margins. Each amount is a String, and most come as three fields:
 * plain, BTC and Local. A caller must parse these Strings before doing any math on them.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class ContractWallet(
    val accountAssets: String,//账户权益
    val accountAssetsBTC: String,//账户权益(BTC
    val accountAssetsLocal: String,//账户权益(法币
    val coinFullName: String,//币种名
    val coinIcon: String,//币种icon
    val coinShortName: String,//币种缩写
    val coinType: Int,
    val coinUnit: Int,
    val contractList: List<Contract>,
    val marginBalance: String,//总的保证金余额
    val marginBalanceBTC: String,//总的保证金
    val marginBalanceLocal: String,
    val minTransferInCount: String,//最小转账额度
    val orderMargin: String,//当前挂单占用保证金
    val orderMarginBTC: String,//当前挂单占用保证金
    val orderMarginLocal: String,
    val positionMargin: String,//当前持仓占用保证金
    val positionMarginBTC: String,//当前持仓占用保证金
    val positionMarginLocal: String,
    val transferOutBalance: String,//可转余额
    val transferStatue: Int,
    val unrealizedPNL: String,//未实现盈亏
    val unrealizedPNLBTC: String,//未实现盈亏
    val unrealizedPNLLocal: String,
    val walletBalance: String,//钱包余额
    val walletBalanceBTC: String,
    val walletBalanceLocal: String
)
