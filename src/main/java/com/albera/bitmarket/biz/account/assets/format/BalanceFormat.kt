/*
 * Formats a decimal balance string: trailing zeros are trimmed, and a value that is zero once
 * leading zeros are also stripped becomes "0.00".
 */
package com.albera.bitmarket.biz.account.assets.format

import com.albera.core.util.DecimalStrings.stripLeadingZeros
import com.albera.core.util.DecimalStrings.trimTrailingZeros

fun String.formatBalance(): String {
    val value = trimTrailingZeros(this)
    val valueClean = stripLeadingZeros(value)
    return if (valueClean == "0") "0.00" else trimTrailingZeros(this)
}
