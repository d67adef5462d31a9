package com.albera.bitmarket.biz.account.assets.format

import com.albera.core.util.DecimalStrings

/**
 * Returns "0.00" when the value trims to zero. Otherwise only trailing zeros are removed and
 * leading zeros stay.
 */
fun String.formatBalance(): String {
    val value = DecimalStrings.trimTrailingZeros(this)
    val valueClean = DecimalStrings.stripLeadingZeros(value)
    return if (valueClean == "0") "0.00" else DecimalStrings.trimTrailingZeros(this)
}
