package com.albera.bitmarket.biz.account.assets.format

import com.albera.core.util.stripLeadingZeros
import com.albera.core.util.trimTrailingZeros

/**
 * Returns "0.00" when the value trims to zero. Otherwise only trailing zeros are removed and
 * leading zeros stay.
 */
fun String.formatBalance(): String {
    val value = this.trimTrailingZeros()
    val valueClean = value.stripLeadingZeros()
    return if (valueClean == "0") "0.00" else this.trimTrailingZeros()
}
