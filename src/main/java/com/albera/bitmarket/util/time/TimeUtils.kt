/*
 * Gives the current Date, or text parsed by pattern; a null parse gives now.
 */
package com.albera.bitmarket.util.time

import java.text.SimpleDateFormat
import java.util.Date

object TimeUtils {

    fun getNowDate(): Date = Date()

    fun parseDate(time: String, pattern: String): Date = SimpleDateFormat(pattern).parse(time) ?: Date()
}
