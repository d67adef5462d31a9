/*
 * Parcelable row model for an asset overview entry: a type code from the companion constants, an
 * int icon, a name, a crypto amount and an optional fiat amount. Crypto and fiat are mutable, so a
 * row can be updated in place.
 */
package com.albera.bitmarket.biz.account.assets.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class OverviewInfoBean(
        val type: Int,
        val icon: Int,
        val name: String,
        var crypto: String,
        var fiat: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the reads in createFromParcel exactly; writeString accepts null,
     * so a missing fiat comes back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(type)
        out.writeInt(icon)
        out.writeString(name)
        out.writeString(crypto)
        out.writeString(fiat)
    }

    /**
     * Codes for the type field.
     */
    companion object {
        const val T_SPOT = 0
        const val T_FUTURE_USD = 1
        const val T_FUTURE_COIN = 2
        const val T_BUY_SELL = 3
        const val T_EARN = 4

        @JvmField
        val CREATOR: Parcelable.Creator<OverviewInfoBean> = object : Parcelable.Creator<OverviewInfoBean> {
            override fun newArray(size: Int): Array<OverviewInfoBean?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): OverviewInfoBean {
                val type = source.readInt()
                val icon = source.readInt()
                // name and crypto are written from non-null properties, so these reads assert
                // non-null; fiat stays nullable.
                val name = source.readString()!!
                val crypto = source.readString()!!
                val fiat = source.readString()
                return OverviewInfoBean(type, icon, name, crypto, fiat)
            }
        }
    }
}
