package com.albera.bitmarket.common.util

/**
 * Time checks on epoch milliseconds.
 */
object DateUtils {

    private const val RECENT_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Whether [time] lies within the last day.
     */
    fun isRecent(time: Long): Boolean = System.currentTimeMillis() - time in 0 until RECENT_MILLIS

    /** [time] read with [pattern] in the device's zone; -1 when it does not parse. */
    fun parseToMillis(time: String, pattern: String): Long =
        try { java.text.SimpleDateFormat(pattern).parse(time)?.time ?: -1L } catch (e: java.text.ParseException) { -1L }
}
