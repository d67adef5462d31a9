package com.albera.core.ext

import android.app.Activity
import com.albera.core.util2.isActivityActive

/**
 * util2's activity check in the static form that callers use: `ActivityUtil.isAlive(activity)`.
 */
object ActivityUtil {

    @JvmStatic
    fun isAlive(activity: Activity?): Boolean = activity.isActivityActive()
}
