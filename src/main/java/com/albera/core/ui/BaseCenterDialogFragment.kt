/*
 * Abstract dialog fragment centred on screen at full width, with the color_background window
 * background, the platform dialog animation and outside-touch dismissal. It reuses the
 * core_BottomDialog style. Subclasses supply getLayoutId, which onCreateView inflates after the
 * window has been adjusted.
 */
package com.albera.core.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.albera.core.R

abstract class BaseCenterDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.core_BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog?.window
        window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) //解决Dialog为windows时不能充满屏幕的问题
            setGravity(Gravity.CENTER)//居中显示
            setBackgroundDrawableResource(R.color.color_background)
            // The window's own attributes object is changed in place to set the enter and exit
            // animation.
            attributes?.apply {
                windowAnimations = android.R.style.Animation_Dialog
            }
        }
        dialog?.setCanceledOnTouchOutside(true)

        return inflater.inflate(getLayoutId(), container, false)
    }
    abstract fun getLayoutId(): Int
}
