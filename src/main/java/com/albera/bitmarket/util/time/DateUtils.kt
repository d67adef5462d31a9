package com.albera.bitmarket.util.time

import java.text.DateFormat

/** Date helpers on epoch milliseconds with a caller's formatter. */
object DateUtils {

    /** Formats [millis] shifted by [timeSpan] × [unit] milliseconds. */
    fun shiftAndFormat(millis: Long, format: DateFormat, timeSpan: Long, unit: Int): String =
        format.format(millis + timeSpan * unit)

    fun parseToMillis(time: String, format: DateFormat): Long = format.parse(time)?.time ?: -1L
}
