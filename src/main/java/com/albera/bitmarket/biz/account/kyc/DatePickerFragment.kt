/*
 * Shows a date picker dialog that opens on 1 January of the year eighteen years before the current
 * year, turns the date the user picks into a year-month-day string and passes it to a callback.
 * The caller sets the callback before showing the dialog. Dismissing the dialog clears the
 * callback, so it must be set again before each show. The remaining overrides only forward
 * lifecycle and visibility events to the SensorsData tracking helper.
 */
package com.albera.bitmarket.biz.account.kyc

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Receives the formatted date string, and stays null after a dismiss until it is set again.
     */
    private var dateCallback: Function1<String, Unit>? = null

    fun setDateCallback(callback: Function1<String, Unit>?) {
        dateCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var year: Int
        var month: Int
        var day: Int
        val calendar = Calendar.getInstance()
        // Only the year is taken from this shifted calendar: if today falls in year Y, the picker
        // starts at Y-18, and month and day are fixed below.
        calendar.add(Calendar.YEAR, -18)
        year = calendar.get(Calendar.YEAR)
        month = Calendar.JANUARY
        day = 1
        val dialog: android.app.DatePickerDialog
        dialog =
            android.app.DatePickerDialog(requireActivity(), R.style.core_CommonDialogTheme, this, year, month, day)
        // Clicks the first touchable view inside the picker before the dialog is returned. Which
        // view that is depends on the platform picker layout.
        val year_pick = dialog.datePicker.touchables[0]
        year_pick.performClick()
        return dialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        var month = month
        // DatePicker months run from 0 to 11, so March arrives as 2 and becomes 3 here.
        month++
        var month_str: String
        // Values below 10 get a leading zero, so month 3 and day 7 in year Y give "Y-03-07".
        month_str = if (month < 10) 0.toString() + month else month.toString()
        var day_str: String
        day_str = if (day < 10) 0.toString() + day else day.toString()
        // validate
        if (month_str.length > 2)
            month_str = month.toString()
        if (day_str.length > 2)
            day_str = day.toString()

        val dateStr = year.toString() + "-" + month_str + "-" + day_str
        dateCallback?.invoke(dateStr)
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        // Dropped so a callback from one showing cannot fire after the dialog has closed.
        dateCallback = null
        super.onDismiss(dialog)
    }

    /**
     * Each tracked override calls super first and then reports the same event to the SensorsData
     * helper.
     */
    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
