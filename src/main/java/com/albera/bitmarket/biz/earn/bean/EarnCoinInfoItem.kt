/*
 * Describes one earn coin entry, with its nested ProductInfo list, and makes it Parcelable by
 * hand. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order: the
 * id, three strings, the hot flag, the product type, the sold-out flag, then the list as a count
 * followed by each entry. A change on one side must be mirrored on the other, or every later read
 * shifts and fails.
 */
package com.albera.bitmarket.biz.earn.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class EarnCoinInfoItem(val coinId : Int,
                            val coinIcon : String,
                            val coinName : String,
                            val coinFullName : String,
                            val isHotActivity : Int,
                            val productType : String,
                            val soldOut : Int,
                            val addInfo : List<ProductInfo>) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EarnCoinInfoItem> = object : Parcelable.Creator<EarnCoinInfoItem> {
            override fun createFromParcel(parcel: Parcel): EarnCoinInfoItem {
                val coinId=parcel.readInt()
                // The non-null assertion matches the non-null property types, so reading a null
                // here throws.
                val coinIcon=parcel.readString()!!
                val coinName=parcel.readString()!!
                val coinFullName=parcel.readString()!!
                val isHotActivity=parcel.readInt()
                val productType=parcel.readString()!!
                val soldOut=parcel.readInt()
                // The count written by writeToParcel says how many ProductInfo records follow, and
                // zero gives an empty list.
                val addInfoSize=parcel.readInt()
                val addInfos : MutableList<ProductInfo> = ArrayList(addInfoSize)
                repeat(addInfoSize){
                    addInfos.add(ProductInfo.CREATOR.createFromParcel(parcel))
                }
                return EarnCoinInfoItem(coinId,coinIcon,coinName,coinFullName,isHotActivity,productType,soldOut,addInfos)
            }

            override fun newArray(size: Int): Array<EarnCoinInfoItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coinId)
        parcel.writeString(coinIcon)
        parcel.writeString(coinName)
        parcel.writeString(coinFullName)
        parcel.writeInt(isHotActivity)
        parcel.writeString(productType)
        parcel.writeInt(soldOut)
        parcel.writeInt(addInfo.size)
        addInfo.forEach {
            it.writeToParcel(parcel,flags)
        }
    }

    /**
     * Reports no special contents, so the flag value is 0.
     */
    override fun describeContents(): Int {
        return 0
    }
}
