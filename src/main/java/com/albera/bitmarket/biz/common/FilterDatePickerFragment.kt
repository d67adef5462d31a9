/*
 * Wraps a DatePickerDialog limited to a start and end date and hands the picked day to a callback
 * as year-month-day text. The constructor's three dates go into the fields and also into the
 * "dates" argument array. onCreateDialog reads them back from that array, so an instance built
 * with the no-argument constructor uses the stored dates once the arguments are restored. The
 * callback lives only in a field, so it must be set through setDateCallback and is cleared on
 * dismiss. The remaining overrides call their superclass and then report the lifecycle event to
 * analytics.
 */
package com.albera.bitmarket.biz.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.Calendar
import java.util.Date

class FilterDatePickerFragment(initDate: Date, initStartDate: Date, initEndDate: Date) : DialogFragment(), DatePickerDialog.OnDateSetListener {

    // The system re-creates a restored dialog through this constructor; its dates come back from
    // the arguments.
    constructor() : this(Date(), Date(), Date())

    private var selectedDate = initDate
    private var startDate = initStartDate
    private var endDate = initEndDate

    init {
        // The array order is selected date, start date, end date, in epoch milliseconds;
        // onCreateDialog reads it back by these indices.
        arguments = Bundle().apply { putLongArray("dates", longArrayOf(initDate.time, initStartDate.time, initEndDate.time)) }
    }
    private var dateCallback: ((String) -> Unit)? = null
    fun setDateCallback(callback: ((String) -> Unit)?) {
        dateCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        requireArguments().getLongArray("dates")?.let {
            selectedDate = Date(it[0])
            startDate = Date(it[1])
            endDate = Date(it[2])
        }
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        // This fragment is the OnDateSetListener, so confirming a date calls onDateSet.
        val dialog = DatePickerDialog(
                requireActivity(),
                R.style.core_CommonDialogTheme,
                this,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        )
        // The limits are in milliseconds, so the whole start and end days are selectable.
        dialog.datePicker.minDate = startDate.time
        dialog.datePicker.maxDate = endDate.time

        // click the picker's first touchable child before initializing it
        (dialog.datePicker.touchables[0] as View).performClick()
        // init sets the date again with a change listener that does nothing.
        dialog.datePicker.init(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        ) { _: DatePicker?, _: Int, _: Int, _: Int -> }
        return dialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // DatePicker months are zero-based, so 1 is added before padding: month 2 becomes "03".
        val mm = month + 1
        var m = if (mm < 10) "0$mm" else "" + mm
        var d = if (day < 10) "0$day" else "" + day

        if (m.length > 2)
            m = mm.toString()

        if (d.length > 2)
            d = day.toString()


        // Example: year 2023, month 0, day 7 produces "2023-01-07"; the year itself is not padded.
        dateCallback?.invoke(year.toString() + "-" + m + "-" + d)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Clearing the callback stops a dismissed fragment from calling, or holding, the caller's
        // lambda.
        dateCallback = null
        super.onDismiss(dialog)
    }

    /**
     * Each analytics override calls super before tracking, so the report follows the normal
     * lifecycle work.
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
