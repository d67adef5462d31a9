/*
 * Sorts asset coins by their local-currency balance, largest first, parsing each totalLocalBalance
 * string as a double.
 */
package com.albera.bitmarket.biz.account.assets

import com.albera.bitmarket.biz.account.data.model.AssetCoin

internal class AssetCoinLocalBalanceComparator : Comparator<AssetCoin> {

    override fun compare(o1: AssetCoin, o2: AssetCoin): Int {
        return o2.totalLocalBalance.toDouble().compareTo(o1.totalLocalBalance.toDouble())
    }
}
