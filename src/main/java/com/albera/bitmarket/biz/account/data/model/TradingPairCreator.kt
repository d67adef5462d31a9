/*
 * Rebuilds a TradingPair by reading an Int then a String, in writeToParcel's order; a null string
 * throws through !!.
 */
package com.albera.bitmarket.biz.account.data.model

import android.os.Parcel
import android.os.Parcelable

open class TradingPairCreator : Parcelable.Creator<TradingPair> {
	override fun createFromParcel(parcel: Parcel): TradingPair {
		return TradingPair(parcel.readInt(),parcel.readString()!!)
	}

	override fun newArray(size: Int): Array<TradingPair?> {
		return arrayOfNulls(size)
	}
}
