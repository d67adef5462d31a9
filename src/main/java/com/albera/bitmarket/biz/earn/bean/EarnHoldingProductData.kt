/*
 * Holds one earn holding record as string amounts, a creation timestamp and a mutable
 * auto-resubscribe flag, and makes it Parcelable by hand. writeToParcel and the private Parcel
 * constructor handle all seventeen fields in one fixed order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.albera.bitmarket.biz.earn.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class EarnHoldingProductData(
    //产品主键ID
    val id: String,
    //产品ID
    val earnProductId: String,
    //产品类型
    val type: String,
    //币种ID
    val coinId: String,
    //币种名称
    val coinName: String,
    //币种图标
    val coinIcon: String?,
    //持币量
    val totalAmount: String,
    //计息金额
    val interestBearingAmount: String,
    //今日转入量
    val todayFundInAmount: String,
    //今日到期量
    val todayExpiredAmount: String,
    //赎回中的数量
    val fundOutAmount: String,
    //昨日收益
    val yesterdayProfit: String,
    //累计收益
    val totalProfit: String,
    //年化收益率
    val annualProfitPec: String,
    //购买日期
    val createDate: Long,
    //预计利息
    val estimatedInterest: String,
    //自动复投状态
    var autoSubscribe: Int,
) : Parcelable {
    /**
     * Reads values by position, so this order must match writeToParcel exactly, or every later
     * field shifts. Each string but coinIcon uses !!, so a null written for any of them throws
     * NullPointerException here.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    /**
     * createDate goes out as a long and autoSubscribe as an int, matching readLong and readInt in
     * the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(earnProductId)
        parcel.writeString(type)
        parcel.writeString(coinId)
        parcel.writeString(coinName)
        parcel.writeString(coinIcon)
        parcel.writeString(totalAmount)
        parcel.writeString(interestBearingAmount)
        parcel.writeString(todayFundInAmount)
        parcel.writeString(todayExpiredAmount)
        parcel.writeString(fundOutAmount)
        parcel.writeString(yesterdayProfit)
        parcel.writeString(totalProfit)
        parcel.writeString(annualProfitPec)
        parcel.writeLong(createDate)
        parcel.writeString(estimatedInterest)
        parcel.writeInt(autoSubscribe)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable instances.
     */
    companion object CREATOR : Parcelable.Creator<EarnHoldingProductData> {
        override fun createFromParcel(parcel: Parcel): EarnHoldingProductData {
            return EarnHoldingProductData(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<EarnHoldingProductData?> {
            return arrayOfNulls(size)
        }
    }

}
