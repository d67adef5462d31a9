/*
 * Holds the filter chosen for the earn history list: product, type, coin, and a date range kept
 * next to its initial start and end values. It implements Parcelable so it can be passed between
 * Android components. writeToParcel and CREATOR must handle the fields in exactly the same order.
 * copyFrom overwrites an existing instance in place.
 */
package com.albera.bitmarket.biz.earn.history

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class EarnFilterInfo(
        var product: String = "",
        var type: String = "",
        //初始startdate
        var initStartDate: String = "",
        //初始enddate
        var initEndDate: String = "",
        var startDate: String = "",
        var endDate: String = "",
        var coinType: Int? = 0,
        var coinName: String? = ""
) : Parcelable {
    /**
     * Copies all eight fields into this object instead of creating a new one, so every holder of
     * this reference sees the new values.
     */
    fun copyFrom(other: EarnFilterInfo) {
        this.product = other.product
        this.type = other.type
        this.initStartDate = other.initStartDate
        this.initEndDate = other.initEndDate
        this.startDate = other.startDate
        this.endDate = other.endDate
        this.coinType = other.coinType
        this.coinName = other.coinName
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(product)
        dest.writeString(type)
        dest.writeString(initStartDate)
        dest.writeString(initEndDate)
        dest.writeString(startDate)
        dest.writeString(endDate)
        // presence flag followed by the value
        if (coinType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(coinType!!)
        }
        dest.writeString(coinName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EarnFilterInfo> = object : Parcelable.Creator<EarnFilterInfo> {
            // Reads the fields back in the order writeToParcel wrote them. The six non-null
            // strings use !!, so a parcel with a null in one of those slots throws. For coinType,
            // a flag of 0 gives null, and a flag of 1 followed by 5 gives 5.
            override fun createFromParcel(source: Parcel): EarnFilterInfo = EarnFilterInfo(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString()
            )
            override fun newArray(size: Int): Array<EarnFilterInfo?> = arrayOfNulls(size)
        }
    }
}
