/*
 * Keeps mutable filter values that travel in a Bundle as a hand-written Parcelable. The parcel
 * holds three strings, a presence flag, the coin type only when the flag is 1, and then the coin
 * name. createFromParcel must read in exactly that order. copyFrom overwrites every field on the
 * existing object, so anything holding this instance sees a reset.
 */
package com.albera.bitmarket.biz.trading.history.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TradingFilterInfo(var status: String, var startDate: String, var endDate: String, var coinType: Int?, var coinName: String?) : Parcelable {

    companion object {

        const val STATUS_ALL = "All"
        const val STATUS_SUCCESS = "Success"
        const val STATUS_FAILED = "Failed"

        private class ParcelCreator : Parcelable.Creator<TradingFilterInfo> {
            override fun createFromParcel(parcel: Parcel): TradingFilterInfo {
                return TradingFilterInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TradingFilterInfo?> {
                return arrayOfNulls(size)
            }

        }

        @JvmField
        val CREATOR: Parcelable.Creator<TradingFilterInfo> = ParcelCreator()

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        val type = coinType
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        parcel.writeString(coinName)
    }

    /**
     * Copies field by field rather than replacing the object, so other holders of this instance
     * see the new values.
     */
    fun copyFrom(other: TradingFilterInfo) {
        status = other.status
        startDate = other.startDate
        endDate = other.endDate
        coinType = other.coinType
        coinName = other.coinName
    }

}
