/*
 * Holds one earn record entry and parcels it. The entry has a coin name, an optional icon, an
 * amount, a time and a subscription type. The five fields keep one fixed order on write and read,
 * which UserEarnRecord relies on when reading items one after another.
 */
package com.albera.bitmarket.biz.earn.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 理财记录项
 *
 * @param coinName 币种
 * @param coinIcon 币种图标
 * @param amount 数量
 * @param createTime 交易时间
 * @param subscriptionType 交易类型
 */
@Keep
data class UserEarnRecordItem(
        val coinName: String,
        val coinIcon: String?,
        val amount: String,
        val createTime: Long,
        val subscriptionType: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coinName)
        // coinIcon may be null; writeString accepts null, and the read side keeps it nullable
        // without !!.
        parcel.writeString(coinIcon)
        parcel.writeString(amount)
        parcel.writeLong(createTime)
        parcel.writeInt(subscriptionType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserEarnRecordItem> {
        override fun createFromParcel(parcel: Parcel): UserEarnRecordItem {
            // coinName and amount are read with !!, so a null value in the parcel throws here.
            return UserEarnRecordItem(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<UserEarnRecordItem?> {
            return arrayOfNulls(size)
        }
    }
}
