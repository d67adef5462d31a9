/*
 * Carries one trading pair's id, name, icon, depth precision range, favourite flag and price
 * summary as a Parcelable, so it can travel inside a Parcel. ParcelCreator.fromMapping builds an
 * instance from a TradeMapping. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR exposes the creator under the name the
 * Parcelable framework looks up.
 */
package com.albera.bitmarket.biz.common

import android.os.Parcel
import android.os.Parcelable
import com.albera.bitmarket.biz.market.data.modle.TradeMapping

class TradeMapTransmit : Parcelable {
    var symbolId = 0
    var name = ""
    var priceScale = ""
    var iconUrl: String = ""
    var depthStartPrecision = 0
    var depthEndPrecision = 0
    var collected = false
    var open = ""
    var high = ""
    var low = ""
    var volume = ""
    var close = ""
    var increase = ""
    var fluctuation = ""
    var rate = ""
    var sign = ""

    /**
     * Reads must mirror writeToParcel exactly: a field added or moved in only one of the two
     * shifts every later read. Each `!!` throws if a string slot holds null.
     */
    constructor(parcel: Parcel) : this() {
        symbolId = parcel.readInt()
        name = parcel.readString()!!
        priceScale = parcel.readString()!!
        iconUrl = parcel.readString()!!
        depthStartPrecision = parcel.readInt()
        depthEndPrecision = parcel.readInt()
        // The boolean travels as a byte, and any nonzero value counts as true, matching the 1/0
        // written in writeToParcel.
        collected = parcel.readByte().toInt() != 0
        open = parcel.readString()!!
        high = parcel.readString()!!
        low = parcel.readString()!!
        volume = parcel.readString()!!
        close = parcel.readString()!!
        increase = parcel.readString()!!
        fluctuation = parcel.readString()!!
        rate = parcel.readString()!!
        sign = parcel.readString()!!
    }

    /**
     * Leaves every field at its default (0, "", false); fromMapping and the Parcel constructor
     * both start from here.
     */
    constructor() {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(symbolId)
        dest.writeString(name)
        dest.writeString(priceScale)
        dest.writeString(iconUrl)
        dest.writeInt(depthStartPrecision)
        dest.writeInt(depthEndPrecision)
        dest.writeByte((if (collected) 1 else 0).toByte())
        dest.writeString(open)
        dest.writeString(high)
        dest.writeString(low)
        dest.writeString(volume)
        dest.writeString(close)
        dest.writeString(increase)
        dest.writeString(fluctuation)
        dest.writeString(rate)
        dest.writeString(sign)
    }

    /**
     * Returning 0 declares that the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A named creator class rather than an anonymous object, so it can also host fromMapping,
     * reached as CREATOR.fromMapping.
     */
    class ParcelCreator : Parcelable.Creator<TradeMapTransmit> {
        override fun createFromParcel(parcel: Parcel): TradeMapTransmit {
            return TradeMapTransmit(parcel)
        }

        override fun newArray(size: Int): Array<TradeMapTransmit?> {
            return arrayOfNulls(size)
        }

        /**
         * 将 TradeMapping 统一转化为 TradeMapTransmit
         */
        fun fromMapping(mappingListBean: TradeMapping): TradeMapTransmit {
            val mapTransmit = TradeMapTransmit()
            mapTransmit.iconUrl = mappingListBean.iconUrl
            mapTransmit.name = mappingListBean.name
            // Concatenating with "" turns priceScale into its string form, so a value of 4 is
            // stored as "4".
            mapTransmit.priceScale = "" + mappingListBean.priceScale
            mapTransmit.symbolId = mappingListBean.symbol
            mapTransmit.depthStartPrecision = mappingListBean.depthStartPrecision
            mapTransmit.depthEndPrecision = mappingListBean.depthEndPrecision
            mapTransmit.collected = mappingListBean.isCollected
            mapTransmit.open = mappingListBean.o
            mapTransmit.high = mappingListBean.h
            mapTransmit.low = mappingListBean.l
            mapTransmit.volume = mappingListBean.v
            mapTransmit.close = mappingListBean.c
            mapTransmit.increase = mappingListBean.increase
            mapTransmit.fluctuation = mappingListBean.fluctuation
            mapTransmit.rate = mappingListBean.rate
            // A null sign becomes "", which keeps the field non-null so the `!!` read on the
            // receiving side does not throw.
            mapTransmit.sign = if (mappingListBean.sign == null) "" else mappingListBean.sign!!
            return mapTransmit
        }
    }

    companion object {
        @JvmField
        val CREATOR: ParcelCreator = ParcelCreator()
    }
}
