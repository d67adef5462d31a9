/*
 * Supplies a device identifier cached in memory after the first lookup. It tries LocalStore's
 * secure config, then the android_id setting, then a random UUID prefixed with r_; each stored
 * candidate passes sanitizeValue, which keeps only tab and printable ASCII.
 */
package com.albera.core.util

import android.provider.Settings
import android.text.TextUtils
import com.albera.core.BaseApplication
import okhttp3.internal.format
import java.util.UUID

object DeviceIdHelper {
    private var deviceId = ""
     /**
      * Throws IllegalArgumentException at the first character that is neither a tab nor in
      * 0x20..0x7E, reporting its code and index.
      */
     private fun validateChars(value: String, name: String) {
        val length = value.length
        var i = 0
        while (i < length) {
            val index = i++

            val c = value[index]
            if (!(c == '\t' || c in '\u0020'..'\u007e')) {
                throw IllegalArgumentException(
                    format(
                        "Unexpected char %#04x at %d in %s value: %s",
                        Integer.valueOf(c.toInt()),
                        Integer.valueOf(index),
                        name,
                        value
                    )
                )
            }
        }
    }

    fun getDeviceId(): String {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId
        }
        deviceId = sanitizeValue(LocalStore.getInstance().getSecureConfig("key_device_id"))
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId
        }
        deviceId = sanitizeValue(Settings.System.getString(BaseApplication.getInstance().contentResolver, "android_id"))
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId
        }
        // The generated value lives only in the deviceId field, so a new process generates another
        // unless an earlier source returns a value.
        deviceId = "r_" + UUID.randomUUID()
        return deviceId
    }

     /**
      * Maps null to an empty string and drops the whole value if any character fails
      * validateChars, e.g. "ab\n" gives "".
      */
     fun sanitizeValue(value: String?): String {
        var isSafe: Boolean
        var valueStr = value ?: ""
        try {
            validateChars(valueStr, "")
            isSafe = true
        } catch (e: Exception) {
            isSafe = false
        }
        if (!isSafe) {
            valueStr = ""
        }
        return valueStr
    }

}
