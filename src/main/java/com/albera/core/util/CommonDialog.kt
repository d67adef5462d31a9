/*
 * Builds an AppCompat AlertDialog whose content view is inflated from one of three layouts, chosen
 * by the constructor's layout type and filled from the public properties. Callers set the
 * properties first and then call create. create makes the empty dialog, builds the view so that
 * every click handler can capture that dialog, and installs a transparent inset background. Text,
 * button, close and icon views are changed only when their property is set, so unset parts keep
 * what the layout defines. Each click handler runs its callback or dismisses, then reports the
 * click to SensorsDataAutoTrackHelper.
 */
package com.albera.core.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.text.Html
import android.text.SpannableString
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.core.R
import com.albera.core.config.http.EndpointChecker
import com.albera.core.ext.ViewUtils
import com.albera.core.widget.FontIconTextView

class CommonDialog @JvmOverloads constructor(private val layoutType: Int = LAYOUT_TYPE_CONFIRM) {

    /**
     * dialog title
     */
    var title = ""

    /**
     * dialog message
     */
    var message = ""

    /**
     * Styled message text, applied after message, so when both are non-empty this one is what the
     * content view shows.
     */
    var spannableMessage = SpannableString("")

    /**
     * content gravity
     */
    var gravity = Gravity.CENTER_HORIZONTAL

    /**
     * Positive button label, written only when positiveListener is set.
     */
    var positiveText = ""

    /**
     * Negative button label; the negative button is made visible only when negativeListener is
     * set.
     */
    var negativeText = ""

    /**
     * image url of the image layout
     */
    var hint = ""

    /**
     * String resource set as the icon view's text in the message layout; 0 leaves the icon
     * untouched.
     */
    @StringRes
    var iconRes: Int = 0

    @ColorRes
    var iconColor: Int = 0

    /**
     * Color resource for the negative label, resolved through ContextCompat; 0 keeps the layout's
     * color.
     */
    @ColorRes
    var negativeColor: Int = 0

    /**
     * if close button visible
     */
    var closeVisible = false

    /**
     * PositiveClickListener
     */
    var positiveListener: ((DialogInterface) -> Unit)? = null

    /**
     * NegativeClickListener
     */
    var negativeListener: ((DialogInterface) -> Unit)? = null

    /**
     * Installed as the dialog's key listener; returning true marks the key event as handled.
     */
    var keyListener: ((dialog: DialogInterface, keyCode: Int, event: KeyEvent) -> Boolean)? = null

    /**
     * Only passed to setCanceledOnTouchOutside, so it governs taps outside the dialog.
     */
    var cancelable: Boolean = true


    /**
     * Any layout type other than the message type, including unknown values, falls back to the
     * confirm layout.
     */
    private fun buildView(context: Context, dialog: AlertDialog): View {
        val contentView: View = if (layoutType == LAYOUT_TYPE_MESSAGE) {
            LayoutInflater.from(context).inflate(R.layout.alert_message_layout, null)
        } else {
            LayoutInflater.from(context).inflate(R.layout.alert_confirm_layout, null)
        }

        if (title.isNotEmpty()) {
            ViewUtils.show(contentView.findViewById<TextView>(R.id.alert_title))
            contentView.findViewById<TextView>(R.id.alert_title).text = title
        }

        // Newlines become <br> before Html.fromHtml, which would otherwise collapse them, so
        // "a\nb" shows on two lines.
        if (message.isNotEmpty()) {
            ViewUtils.show(contentView.findViewById<TextView>(R.id.alert_content))
            contentView.findViewById<TextView>(R.id.alert_content).text =
                Html.fromHtml(message.toHtmlBreaks())
        }

        if (spannableMessage.isNotEmpty()) {
            ViewUtils.show(contentView.findViewById<TextView>(R.id.alert_content))
            contentView.findViewById<TextView>(R.id.alert_content).text = spannableMessage
        }
        contentView.findViewById<TextView>(R.id.alert_content).gravity = gravity

        // The positive click runs the callback with the dialog but does not dismiss it; the
        // callback decides that.
        positiveListener?.let {
            contentView.findViewById<TextView>(R.id.alert_positive).text = positiveText
            contentView.findViewById<TextView>(R.id.alert_positive).setOnClickListener { v ->
                it.invoke(dialog)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        // The close view is looked up with safe calls, so a layout without alert_close is skipped;
        // INVISIBLE keeps its space when hidden.
        if (layoutType != LAYOUT_TYPE_MESSAGE) {
            contentView.findViewById<FontIconTextView>(R.id.alert_close)?.visibility =
                if (closeVisible) View.VISIBLE else View.INVISIBLE
            contentView.findViewById<FontIconTextView>(R.id.alert_close)
                ?.setOnClickListener { v ->
                    dialog.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
        }

        negativeListener?.let {
            ViewUtils.show(contentView.findViewById<TextView>(R.id.alert_negative))
            contentView.findViewById<TextView>(R.id.alert_negative).text = negativeText
            if (negativeColor != 0) {
                contentView.findViewById<TextView>(R.id.alert_negative).setTextColor(ContextCompat.getColor(context, negativeColor))
            }
            contentView.findViewById<TextView>(R.id.alert_negative).setOnClickListener { v ->
                it.invoke(dialog)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        keyListener?.let {
            dialog.setOnKeyListener { dialogInterface, keyCode, event ->
                it.invoke(dialogInterface, keyCode, event)
            }
        }

        // The icon is used only in the message layout and only for a non-zero resource; an
        // iconColor of 0 keeps the layout color.
        if (layoutType == LAYOUT_TYPE_MESSAGE && iconRes != 0) {
            ViewUtils.show(contentView.findViewById<FontIconTextView>(R.id.alert_icon))
            contentView.findViewById<FontIconTextView>(R.id.alert_icon).setText(iconRes)
            if (iconColor != 0) {
                contentView.findViewById<FontIconTextView>(R.id.alert_icon).setTextColor(iconColor)
            }
        }
        return contentView
    }

    /**
     * Title, message and buttons are ignored here; hint is resolved by EndpointChecker and loaded
     * with 4-pixel rounded corners, a tap on the image runs positiveListener and the close view
     * always dismisses.
     */
    private fun buildImageView(context: Context, dialog: AlertDialog): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.alert_image_layout, null)
        GlideUtils.withContext(context).loadFromUrl(EndpointChecker.resolveUrl(hint))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(4))).into(contentView.findViewById<ImageView>(R.id.alert_image_content))
        positiveListener?.let {
            contentView.findViewById<ImageView>(R.id.alert_image_content).setOnClickListener { v ->
                it.invoke(dialog)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        contentView.findViewById<FontIconTextView>(R.id.alert_image_close).setOnClickListener { v ->
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        return contentView
    }

    /**
     * 构建Dialog
     */
    fun create(context: Context): AlertDialog {
        // The dialog exists before its view so the handlers built in buildView and buildImageView
        // can dismiss it or pass it on.
        val dialog = AlertDialog.Builder(context, R.style.core_CommonDialogTheme).create()
        val view = if (layoutType == LAYOUT_TYPE_IMAGE) buildImageView(context, dialog) else buildView(context, dialog)
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // Leaves a 60-pixel transparent margin on every side of the content.
        val insetDrawable = InsetDrawable(colorDrawable, 60)
        dialog.window?.setBackgroundDrawable(insetDrawable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setView(view)
        return dialog
    }

    private fun String.toHtmlBreaks() = if (isNotEmpty()) replace("\n", "<br>") else ""

    companion object {
        /**
         * 带确认/取消
         */
        const val LAYOUT_TYPE_CONFIRM = 210

        /**
         * 只有确认
         */
        const val LAYOUT_TYPE_MESSAGE = 209


        const val LAYOUT_TYPE_IMAGE = 211
    }

}
