/*
 * Divides two BigDecimals at a given scale, returning zero instead of throwing when either operand
 * is null or the divisor is zero.
 */
package com.albera.core.util2

import java.math.BigDecimal

// 安全除法（处理除零异常）
fun divideOrZero(
    dividend: BigDecimal?,
    divisor: BigDecimal?,
    scale: Int,
    roundingMode: Int
): BigDecimal {
    return when {
        dividend == null || divisor == null -> BigDecimal.ZERO
        // compareTo ignores scale, so a divisor of 0.00 also counts as zero here; equals would
        // not.
        divisor.compareTo(BigDecimal.ZERO) == 0 -> BigDecimal.ZERO
        else -> dividend.divide(divisor, scale, roundingMode)
    }
}
