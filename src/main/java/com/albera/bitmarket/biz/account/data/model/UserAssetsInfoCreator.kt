/*
 * Rebuilds UserAssetsInfo from three strings read in writeToParcel's order; any null string in the
 * parcel throws through !!.
 */
package com.albera.bitmarket.biz.account.data.model

import android.os.Parcel
import android.os.Parcelable

open class UserAssetsInfoCreator : Parcelable.Creator<UserAssetsInfo> {
	override fun createFromParcel(parcel: Parcel): UserAssetsInfo {
		return UserAssetsInfo(
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString()!!
		)
	}

	override fun newArray(size: Int): Array<UserAssetsInfo?> {
		return arrayOfNulls(size)
	}
}
