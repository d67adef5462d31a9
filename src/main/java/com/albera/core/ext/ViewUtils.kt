/*
 * Each method is a @JvmStatic forwarder to a util2 View extension, so Java code can call it as a
 * ViewUtils static and get the extension's own result.
 */
package com.albera.core.ext

import android.view.View
import com.albera.core.util2.gone
import com.albera.core.util2.invisible
import com.albera.core.util2.setAntiShakeClickListener
import com.albera.core.util2.setAntiShakeListener
import com.albera.core.util2.visible
import com.albera.core.util2.isVisible

/**
 * The view helpers of util2 in the static form that callers use: `ViewUtils.show(view)`.
 */
object ViewUtils {

    @JvmStatic
    fun show(view: View) = view.visible()

    /**
     * hide and gone are the same call: both forward to gone(). Only invisible forwards to
     * invisible().
     */
    @JvmStatic
    fun hide(view: View) = view.gone()

    @JvmStatic
    fun gone(view: View) = view.gone()

    @JvmStatic
    fun visible(view: View) = view.visible()

    @JvmStatic
    fun invisible(view: View) = view.invisible()

    @JvmStatic
    fun isVisible(view: View): Boolean = view.isVisible()

    /**
     * The listener is passed by name, so setAntiShakeClickListener's other parameters keep their
     * defaults.
     */
    @JvmStatic
    fun setClickListener(view: View, listener: (View) -> Unit) = view.setAntiShakeClickListener(listener = listener)

    @JvmStatic
    fun setAntiShakeListener(view: View, listener: View.OnClickListener) = view.setAntiShakeListener(listener)
}
