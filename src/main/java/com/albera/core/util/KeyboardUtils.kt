package com.albera.core.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides or shows the soft keyboard.
 */
object KeyboardUtils {

    /**
     * Hides the keyboard of the activity's focused window; a null activity does nothing.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * Shows the keyboard for the view that has focus.
     */
    @JvmStatic
    fun showKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        @Suppress("DEPRECATION")
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }
}
