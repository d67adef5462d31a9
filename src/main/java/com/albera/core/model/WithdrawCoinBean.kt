/*
 * Parcelable withdrawal record holding coin id, address, memo, network and amounts as strings. It
 * passes between Android components by writing each field in a fixed order and reading the fields
 * back in that same order.
 */
package com.albera.core.model

import android.os.Parcel
import android.os.Parcelable

class WithdrawCoinBean() : Parcelable {
    /**
     * Fields with private set can change only through the Parcel constructor; the three amount
     * fields stay publicly writable.
     */
    var coinId = 0
        private set
    var address = ""
        private set
    var memo = ""
        private set
    var enabled = false
        private set
    var network = ""
        private set
    var amount = "0.0"
    var feeAmount = "0.0"
    var actualAmount = "0.0"
    /**
     * index has no accessor and is only carried through the parcel.
     */
    private var index = 0

    /**
     * Reads must match writeToParcel's order exactly; the !! reads hold because writeToParcel
     * writes these non-null String fields.
     */
    constructor(parcel: Parcel) : this() {
        coinId = parcel.readInt()
        address = parcel.readString()!!
        memo = parcel.readString()!!
        // enabled travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        enabled = parcel.readByte() != 0.toByte()
        network = parcel.readString()!!
        amount = parcel.readString()!!
        feeAmount = parcel.readString()!!
        actualAmount = parcel.readString()!!
        index = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coinId)
        parcel.writeString(address)
        parcel.writeString(memo)
        parcel.writeByte(if (enabled) 1 else 0)
        parcel.writeString(network)
        parcel.writeString(amount)
        parcel.writeString(feeAmount)
        parcel.writeString(actualAmount)
        parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WithdrawCoinBean> {
        override fun createFromParcel(parcel: Parcel): WithdrawCoinBean {
            return WithdrawCoinBean(parcel)
        }

        override fun newArray(size: Int): Array<WithdrawCoinBean?> {
            return arrayOfNulls(size)
        }
    }

}
