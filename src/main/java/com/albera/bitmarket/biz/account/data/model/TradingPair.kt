/*
 * Holds one trading pair's numeric symbol and tag, writing them to a Parcel in the order
 * TradingPairCreator reads them back.
 */
package com.albera.bitmarket.biz.account.data.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class TradingPair(
	val symbol: Int,//交易对符号
	val tag: String//交易对名称
): Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(symbol)
		parcel.writeString(tag)
	}
	companion object CREATOR:TradingPairCreator()
}
