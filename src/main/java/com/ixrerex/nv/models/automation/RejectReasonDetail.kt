/*
 * Holds a rejection reason as a label plus a detail code, passable as a Parcelable or through Java
 * serialization. writeToParcel writes label then reasonDetailCode, and Creator reads them back in
 * that same order. CREATOR is the static field Android looks up to rebuild instances.
 */
package com.ixrerex.nv.models.automation

import android.os.Parcel
import android.os.Parcelable
import marker.TypeMarker
import java.io.Serializable

@TypeMarker
data class RejectReasonDetail(
    var label: String = "",
    var reasonDetailCode: String = ""
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(reasonDetailCode)
    }

    class Creator : Parcelable.Creator<RejectReasonDetail> {
        /**
         * The !! throws if a null string is read; writeToParcel only writes the two non-null
         * fields, so a matching parcel never holds one.
         */
        override fun createFromParcel(parcel: Parcel): RejectReasonDetail {
            return RejectReasonDetail(
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RejectReasonDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RejectReasonDetail> = Creator()
    }
}
