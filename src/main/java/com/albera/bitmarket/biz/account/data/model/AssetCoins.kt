/*
 * Wraps a list of AssetCoin entries in one data object, which @Keep protects from removal by code
 * shrinking.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class AssetCoins(
        val assetCoinList: List<AssetCoin>
)
