/*
 * Orders asset coins by coinShortName with case-sensitive String.compareTo, so uppercase letters
 * sort first.
 */
package com.albera.bitmarket.biz.account.assets

import com.albera.bitmarket.biz.account.data.model.AssetCoin

object CoinShortNameComparator : Comparator<AssetCoin> {
    override fun compare(coin: AssetCoin, other: AssetCoin): Int {
        return coin.coinShortName.compareTo(other.coinShortName)
    }
}
