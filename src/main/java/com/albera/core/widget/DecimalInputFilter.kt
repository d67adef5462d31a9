/*
 * Restricts a field to unsigned decimal input with at most maxDecimalDigits digits after the dot.
 * The base DigitsKeyListener filters characters first, and its result is then checked against the
 * existing text. A leading dot becomes "0.", a field holding only "0" accepts nothing but a dot,
 * and an insertion that would leave too many fraction digits is rejected by returning an empty
 * string.
 */
package com.albera.core.widget

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener

class DecimalInputFilter: DigitsKeyListener(false, true) {
    private var maxDecimalDigits = 2

    fun setMaxDecimalDigits(digits: Int): DecimalInputFilter {
        maxDecimalDigits = digits
        return this;
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = super.filter(source, start, end, dest, dstart, dend)

        // Continue with the digits-filtered text when the base filter changed the input
        var sequence: CharSequence = source
        var sourceIndex = start
        var sourceEnd = end
        result?.let {
            sequence = it
            sourceIndex = 0
            sourceEnd = it.length
        }
        val len = sourceEnd - sourceIndex
        // Deletions have an empty insert and pass through unchecked.
        if (len == 0) {
            return sequence
        }

        if (sequence.toString() == "." && dstart == 0) {
            return "0."
        }

        if (sequence.toString() != "." && dest.toString() == "0") {
            return ""
        }

        val len2 = dest.length
        var i = 0
        // Looks for a dot before dstart, and i ends one past it, so len2 - i counts the fraction
        // digits already there. Example with max 2: typing "4" into "12.3" gives 1 + 1 = 2 and is
        // accepted; typing into "12.34" gives 3 and is rejected.
        if (dstart > 0) {
            while (true) {
                if (dest[i++] == '.') {
                    // Dot already present before the insertion point: limit the decimal digits
                    return if (len2 - i + len <= maxDecimalDigits) SpannableStringBuilder(sequence, sourceIndex, sourceEnd) else ""
                }
                if (i >= dstart) {
                    break
                }
            }
        }
        var j = sourceIndex

        if (j < sourceEnd) {
            while (true) {
                if (sequence[j++] == '.') {
                    // Digits after an inserted dot plus the text after dend must fit. Inserting
                    // "." after the "1" of "1234" gives 0 + 3 > 2, so it is rejected.
                    if (len2 - dend + (sourceEnd - j) > maxDecimalDigits) {
                        return ""
                    }
                    break
                }
                if (j >= sourceEnd) {
                    break
                }
            }
        }

        return SpannableStringBuilder(sequence, sourceIndex, sourceEnd)
    }
}
