/*
 * Carries the nullable metadata of one scan, such as origin, reference, start time and device
 * details, across Parcel and Java serialization. A Parcel is read by position, so writeToParcel
 * and Creator.createFromParcel must list the fields in the same order. Any change to the
 * constructor has to be made in both places. CREATOR exposes the Creator to Android.
 */
package com.ixrerex.nv.models.automation

import android.os.Parcel
import android.os.Parcelable
import marker.TypeMarker
import java.io.Serializable
import java.util.Date

@TypeMarker
data class ScanMetaData(
    var country: String? = null,
    var idType: String? = null,
    var channel: String? = null,
    var scanReference: String? = null,
    var startedAt: Date? = null,
    var merchant: String? = null,
    var captureType: String? = null,
    var mobileDeviceDetails: String? = null,
    var prefilledData: Any? = null
) : Parcelable, Serializable {

    /**
     * Prints only scanReference and leaves the other fields out of logs, e.g.
     * ScanMetaData{scanReference='null'} when unset.
     */
    override fun toString(): String {
        return "ScanMetaData{scanReference='$scanReference'}"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(country)
        dest.writeString(idType)
        dest.writeString(channel)
        dest.writeString(scanReference)
        // Date has no typed Parcel method here, so it goes through writeSerializable, and
        // createFromParcel casts readSerializable back to Date?, with null staying null.
        dest.writeSerializable(startedAt)
        dest.writeString(merchant)
        dest.writeString(captureType)
        dest.writeString(mobileDeviceDetails)
        // writeValue tags the value with its type, so prefilledData can hold any type Parcel
        // supports; readValue needs this class's loader to rebuild it.
        dest.writeValue(prefilledData)
    }

    class Creator : Parcelable.Creator<ScanMetaData> {
        override fun createFromParcel(parcel: Parcel): ScanMetaData {
            return ScanMetaData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(ScanMetaData::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<ScanMetaData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ScanMetaData> = Creator()
    }
}
