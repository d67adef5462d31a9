/*
 * Holds one earn product and lets it pass between Android components as a Parcelable.
 * writeToParcel and createFromParcel must handle the six fields in the same order: id,
 * productName, productCnName, lockDay, annualProfitPec, soldOut.
 */
package com.albera.bitmarket.biz.earn.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 理财产品
 * @param id 产品id
 * @param productName 产品英文名称
 * @param productCnName 产品中文名称
 * @param lockDay 产品期限(天)
 * @param annualProfitPec 年化利率(百分数)
 * @param soldOut 是否售罄
 */
@Keep
data class ProductInfo(
        val id: String,
        val productName: String,
        val productCnName: String,
        val lockDay: Int,
        val annualProfitPec: String,
        val soldOut: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(productName)
        parcel.writeString(productCnName)
        parcel.writeInt(lockDay)
        parcel.writeString(annualProfitPec)
        parcel.writeInt(soldOut)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a static field of that name to
     * rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<ProductInfo> {
        override fun createFromParcel(parcel: Parcel): ProductInfo {
            // Each string is asserted with !!, so a null string read from the parcel throws
            // NullPointerException.
            return ProductInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<ProductInfo?> {
            return arrayOfNulls(size)
        }
    }

}
