/*
 * Carries a trading pair's tag, symbol, price and fluctuation text between Android components as a
 * Parcelable. It writes and reads the four fields in one fixed order.
 */
package com.albera.bitmarket.biz.spot.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TradingSpotInfo(
        val tag: Int,
        val symbol: String,
        var price: String = "0.00",
        var fluctuation: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order (tag as int, then symbol, price and fluctuation as strings) must match the
     * read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tag)
        dest.writeString(symbol)
        dest.writeString(price)
        dest.writeString(fluctuation)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TradingSpotInfo> = ParcelCreator()
    }


    private class ParcelCreator : Parcelable.Creator<TradingSpotInfo> {

        override fun createFromParcel(source: Parcel): TradingSpotInfo {
            // Reads the fields back in write order. The properties are non-null, so the strings
            // read back are never null.
            return TradingSpotInfo(source.readInt(), source.readString()!!, source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<TradingSpotInfo?> {
            return arrayOfNulls(size)
        }

    }
}
