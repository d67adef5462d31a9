/*
 * Carries the account's total assets in local currency and in BTC, plus the local currency symbol,
 * as a Parcelable. writeToParcel writes the three strings in the order UserAssetsInfoCreator reads
 * them.
 */
package com.albera.bitmarket.biz.account.data.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class UserAssetsInfo(
	val currencySymbol: String,//账户折合本位币类型
	val sumAssetsLocal: String,//账户总资产折合本位币
	val sumAssetsBtc: String//账户总资产折合比特币
): Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(currencySymbol)
		parcel.writeString(sumAssetsLocal)
		parcel.writeString(sumAssetsBtc)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR:UserAssetsInfoCreator()
}
