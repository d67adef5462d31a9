/*
 * Wraps a user's list of earn records and parcels it by hand. It writes the count first, then lets
 * each UserEarnRecordItem write itself, and reads back in the same order.
 */
package com.albera.bitmarket.biz.earn.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 用户理财记录
 *
 * @param res 记录列表
 */
@Keep
data class UserEarnRecord(
        val res: List<UserEarnRecordItem>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // 先写入数量，再逐项写入
        parcel.writeInt(res.size)
        for (item in res) {
            // Items go back to back into the same parcel with no separators, so each item's write
            // and read must consume the same fields.
            item.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserEarnRecord> {
        override fun createFromParcel(parcel: Parcel): UserEarnRecord {
            // The count read here sets how many items are read next; with zero, no items are read
            // and an empty list results.
            val size = parcel.readInt()
            val list = ArrayList<UserEarnRecordItem>(size)
            repeat(size) {
                list.add(UserEarnRecordItem.CREATOR.createFromParcel(parcel))
            }
            return UserEarnRecord(list)
        }

        override fun newArray(size: Int): Array<UserEarnRecord?> {
            return arrayOfNulls(size)
        }
    }
}
