/*
 * Shows a warning popup under an anchor view with a small arrow pointing at the anchor's
 * horizontal center. showWarning inflates the layout, fills in the text and builds a non-focusable
 * popup nearly as wide as the screen. It also registers a one-shot layout listener that calls
 * updateArrows once the popup has been laid out. updateArrows shows the up or down arrow depending
 * on which side of the anchor the popup ended up on, and moves that arrow sideways. A click on the
 * content closes the popup, runs the caller's callback, then reports the click to analytics.
 */
@file:JvmName("ArrowWarningPopup")

package com.albera.bitmarket.biz.common

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.core.util.DisplayUtil

fun updateArrows(window: PopupWindow, view: View, anchorView: View) {
    alignArrowsToAnchor(window, view, anchorView)
}

private fun alignArrowsToAnchor(window: PopupWindow, view: View, anchorView: View) {
    val ivArrowUp: View = view.findViewById(R.id.core_warning_dialog_iv_arrow_up)
    val ivArrowDown: View = view.findViewById(R.id.core_warning_dialog_iv_arrow_down)

    val xyPosition = IntArray(2)
    view.getLocationOnScreen(xyPosition)
    val x1 = xyPosition[0]
    anchorView.getLocationOnScreen(xyPosition)

    // The result is the anchor's center, measured from the popup's left edge, minus half the arrow
    // width. Example: popup x=16, anchor x=200 and width 100, arrow width 20 gives 200-16+50-10 =
    // 224.
    val xMargin: Int = xyPosition[0] - x1 + anchorView.width / 2 - ivArrowUp.width / 2

    // isAboveAnchor is true when the popup was placed above the anchor, so the arrow must point
    // down.
    ivArrowUp.visibility = if (window.isAboveAnchor) View.INVISIBLE else View.VISIBLE
    ivArrowDown.visibility = if (window.isAboveAnchor) View.VISIBLE else View.INVISIBLE

    (ivArrowUp.layoutParams as RelativeLayout.LayoutParams).leftMargin = xMargin
    (ivArrowDown.layoutParams as RelativeLayout.LayoutParams).leftMargin = xMargin
}


private fun popupWidth(context: Context?): Int {
    // A null context yields width 0.
    return if (context == null) 0 else DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPixels(context, 32f)
}

fun PopupWindow.showWarning(
    context: Context,
    anchorView: View,
    content: SpannableString,
    onClickListener: (View) -> Unit
) {

    val contentView = LayoutInflater.from(anchorView.context)
        .inflate(R.layout.core_warning_dialog_with_arrow, null)
    contentView.measure(0, 0)
    contentView.findViewById<TextView>(R.id.core_warning_dialog_tv_content).text = content

    // A new popup is built and shown on every call.
    val popup = PopupWindow(contentView, popupWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, false)
    contentView.setOnClickListener {
        handlePopupClick(popup, onClickListener, it)
    }
    contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            updateArrows(popup, contentView, anchorView)
            // The listener removes itself, so arrows are aligned only after the first layout pass.
            contentView.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }
    })
    popup.setBackgroundDrawable(ColorDrawable())
    popup.isOutsideTouchable = true
    popup.isTouchable = true
    popup.isFocusable = false
    // Returning false leaves each touch to the popup's normal handling.
    popup.setTouchInterceptor { _, _ ->
        return@setTouchInterceptor false
    }
    // The negative y offset pulls the popup 14dp up over the anchor's bottom edge.
    popup.showAsDropDown(anchorView, 0, -DisplayUtil.dpToPixels(context, 14f))
}

@SensorsDataInstrumented
private fun handlePopupClick(popupWindow: PopupWindow, onClickListener: (View) -> Unit, view: View) {
    // The popup is dismissed before the callback runs.
    popupWindow.dismiss()
    onClickListener.invoke(view)
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
}
