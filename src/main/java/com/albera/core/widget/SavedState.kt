/*
 * Carries NumberInputView's entered digits through view state saving. writeToParcel appends the
 * digit list after the superclass state, and the private Parcel constructor reads it back in that
 * same order. CREATOR, exposed as a static field, is how the framework rebuilds an instance.
 */
package com.albera.core.widget

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/** 保存状态 */
internal class SavedState : View.BaseSavedState {

    var items: ArrayList<String> = ArrayList()

    private constructor(parcel: Parcel) : super(parcel) {
        parcel.readStringList(items)
    }

    constructor(superState: Parcelable) : super(superState)

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel?.writeStringList(items)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }

        }
    }
}
