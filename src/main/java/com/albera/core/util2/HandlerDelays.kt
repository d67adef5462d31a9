/*
 * Cancels any pending message with this what before posting one, so repeated calls restart the
 * delay.
 */
package com.albera.core.util2

import android.os.Handler

fun Handler.replaceDelayedMessage(what: Int, delayMs: Long): Boolean {
    if (hasMessages(what)) removeMessages(what)
    return sendEmptyMessageDelayed(what, delayMs)
}
