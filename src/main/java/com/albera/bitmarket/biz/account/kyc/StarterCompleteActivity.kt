/*
 * Shows the screen reached after a successful starter application. It has a level-1 completed
 * label, a feature text whose marked part opens a popup with higher limits, and buttons to close,
 * deposit, buy crypto or continue to the next KYC steps. The popup is built on the first tap of
 * that span, kept in popupWindow and reused on later taps, and onDestroy dismisses it. The buy and
 * continue buttons finish this screen after starting the next one, while deposit leaves it open.
 */
package com.albera.bitmarket.biz.account.kyc

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.alsavo.kyc_ixrerex.KycGuideStepsActivity
import com.albera.bitmarket.R as AlberaR
import com.albera.bitmarket.biz.spot.AssetCoinsDepositActivity
import com.albera.core.config.ApiEndpoints
import com.albera.core.ui.BaseActivity
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.DisplayUtil
import com.albera.core.util.language.LanguageHelper
import com.albera.core.widget.FontIconTextView

class StarterCompleteActivity : BaseActivity() {

    /**
     * Null until the features span is first tapped; later taps show the same window again.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.account_identify_starter_complete)

        findViewById<TextView>(AlberaR.id.identify_starter_complete_label).text = getString(R.string.account_level) + "1 - " + getString(R.string.account_completed)

        val tipSpan = getString(R.string.account_identify_full_features)
        // start is the first '*' and end is the last one. For "See *all features* now" they are 4
        // and 17. The stars become spaces, and the span covers " all features" from index 4 up to
        // 17.
        var start = -1
        for (i in 0 until tipSpan.length) {
            if (tipSpan[i] == '*') {
                start = i
                break
            }
        }
        var end = -1
        for (i in tipSpan.length-1 downTo 0) {
            if (tipSpan[i] == '*') {
                end = i
                break
            }
        }
        val tipStr = tipSpan.replace("*", " ")
        val ss = SpannableString(tipStr)
        // Both spans use the same range, so the clickable part is also the colored part.
        ss.setSpan(createFeaturesSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@StarterCompleteActivity, R.color.color_link)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(AlberaR.id.identify_starter_features).also {
            it.text = ss
            // LinkMovementMethod passes taps on the text to the ClickableSpan; without it onClick
            // is never called.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<FontIconTextView>(AlberaR.id.identify_starter_close).setOnClickListener {
            finish()
        }

        findViewById<TextView>(AlberaR.id.identify_starter_deposit).setOnClickListener(DebouncedClickListener({
            AssetCoinsDepositActivity.start(this, 161)
        }))

        findViewById<TextView>(AlberaR.id.identify_starter_buy).setOnClickListener(DebouncedClickListener({
            WebInfoActivity.start(this, getString(R.string.account_buy_crypto), ApiEndpoints.getBuyCryptoUrl(LanguageHelper.isChinese(this)))
            finish()
        }))

        findViewById<TextView>(AlberaR.id.identify_starter_continue).setOnClickListener(DebouncedClickListener({
            startActivity(Intent(this, KycGuideStepsActivity::class.java))
            finish()
        }))
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so that a popup still showing does not outlive the
        // activity.
        popupWindow?.dismiss()
        super.onDestroy()
    }

    private fun createFeaturesSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The layout is inflated and the BTC limit text is filled only on this first tap.
                if (popupWindow == null) {
                    popupWindow = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    popupWindow?.let {
                        it.isTouchable = true
                        it.isOutsideTouchable = true
                        it.elevation = 20f
                    }

                    val contentView = LayoutInflater.from(this@StarterCompleteActivity).inflate(R.layout.account_identify_features_pop, null)

                    contentView.findViewById<TextView>(AlberaR.id.identify_starter_limit_btc).text = getString(R.string.account_withdraw_btc_daily, "100")
                    popupWindow?.contentView = contentView
                }

                popupWindow?.let {
                    // Places the popup below the text, with its left edge 190dp, converted to
                    // pixels by DisplayUtil, left of the text's right edge. With a 1000px-wide
                    // text and 380px from the conversion, xOffset is 620.
                    val xOffset = findViewById<TextView>(AlberaR.id.identify_starter_features).width - DisplayUtil.dpToPixels(this@StarterCompleteActivity, 190F)
                    it.showAsDropDown(findViewById<TextView>(AlberaR.id.identify_starter_features), xOffset, 0)
                }

                widget.setBackgroundColor(ContextCompat.getColor(this@StarterCompleteActivity, android.R.color.transparent))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the default link drawing from super but drops the underline; the
                // ForegroundColorSpan also sets the color.
                ds.isUnderlineText = false
            }
        }
    }
}
