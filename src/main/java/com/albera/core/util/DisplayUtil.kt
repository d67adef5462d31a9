/*
 * Converts dp values to pixels, reads the screen width from an Activity's display, and returns the
 * first line of an asset opened through the application's asset manager.
 */
package com.albera.core.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import com.albera.core.BaseApplication
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object DisplayUtil {

    @JvmStatic
    fun dpToPixels(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5,
        // so 28.
        return (dp * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        // The context must be an Activity, or the cast throws.
        val displayMetrics = DisplayMetrics()
        (context as Activity)
            .windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    fun dimenToPixels(res: Resources, dp: Int): Int {
        // Unlike dpToPixels this truncates, so the same 10dp at density 2.75 gives 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            res.displayMetrics
        ).toInt()
    }

    @Throws(IOException::class)
    fun readAssetFirstLine(fileName: String): String {
        val assets = BaseApplication.getInstance().assets
        val sb = StringBuilder()
        sb.append(BufferedReader(InputStreamReader(assets.open(fileName))).use { it.readLine() })
        return sb.toString()
    }
}
