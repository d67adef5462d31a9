/*
 * Renders one recommended trading pair with a check mark. The layout is inflated at construction.
 * setData styles the pair name and shows or hides the mark from ItemData.checked, while setChecked
 * toggles only the mark and leaves the name as it is.
 */
package com.albera.bitmarket.biz.market.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as ModuleR
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.widget.FontIconTextView

class RecommendItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val itemView =
            LayoutInflater.from(context).inflate(R.layout.market_recommend_item, this, true)

    fun setChecked(checked: Boolean) {
        if (checked) {
            itemView.findViewById<FontIconTextView>(ModuleR.id.rec_coins_checked).show()
        } else {
            itemView.findViewById<FontIconTextView>(ModuleR.id.rec_coins_checked).hide()
        }
    }

    fun setData(data: ItemData) {
        // The spans run from the first '/' to the end of the name. For "BTC/USDT" the slash is at
        // index 3, so characters 3 to 8 ("/USDT") are drawn at 60% size in the secondary color.
        // The ranges are only valid when the name contains a '/'.
        val splitIndex =data.symbolsName.indexOf('/')
        val symbolName: SpannableString = SpannableString(data.symbolsName)
        symbolName.setSpan(RelativeSizeSpan(0.60f),splitIndex,data.symbolsName.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        symbolName.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,R.color.color_secondary)),splitIndex,data.symbolsName.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(ModuleR.id.rec_coins_name).text = symbolName
        if (data.checked) {
            itemView.findViewById<FontIconTextView>(ModuleR.id.rec_coins_checked).show()
        } else {
            itemView.findViewById<FontIconTextView>(ModuleR.id.rec_coins_checked).hide()
        }
    }

    /**
     * checked is a var so a caller can change the selection on the same item object. symbol is not
     * read by this view.
     */
    data class ItemData(val symbol: Int, val symbolsName: String, var checked: Boolean)
}
