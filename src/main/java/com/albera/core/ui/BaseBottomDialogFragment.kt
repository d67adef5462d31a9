/*
 * Abstract dialog fragment that opens anchored to the bottom of the screen, full width, with a
 * transparent window background and outside-touch dismissal. Subclasses only provide getLayoutId,
 * which onCreateView inflates after the window is configured.
 */
package com.albera.core.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.albera.core.R

/**
 * 在底部弹起的窗口fragment，宽度占满
 */
abstract class BaseBottomDialogFragment : DialogFragment() {

    /**
     * The style is set in onCreate, before the dialog is built, so the dialog is created with this
     * theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.core_BottomDialog_Transparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog is null when the fragment is shown as a plain fragment, and then the window
        // settings are skipped.
        val window = dialog?.window
        window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) //解决Dialog为windows时不能充满屏幕的问题
            setGravity(Gravity.BOTTOM)//底部显示
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog?.setCanceledOnTouchOutside(true)

        return inflater.inflate(getLayoutId(), container, false)
    }
    abstract fun getLayoutId(): Int
}
