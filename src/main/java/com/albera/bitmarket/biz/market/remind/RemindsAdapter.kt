/*
 * Renders a list of price reminders, one row per Target. Each row shows the symbol, an up or down
 * arrow chosen by trigger type, and the threshold. Below the threshold, in smaller
 * secondary-coloured text, is the threshold converted into the chosen currency. The owner sets the
 * exchange rate, currency and edit mode, but these are read only while a row binds. In edit mode a
 * row shows a radio icon for target.checked and hides its delete button. Otherwise the icon is
 * cleared and delete calls deleteCallback.
 */
package com.albera.bitmarket.biz.market.remind

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.Target
import com.albera.core.ext.ViewUtils
import com.albera.core.util.DisplayUtil
import com.albera.core.util.StringHelper
import kotlinx.android.synthetic.main.market_remind_item.view.*
import java.math.BigDecimal

/**
 * The list is held by reference, so rows and the item count follow whatever the caller's list
 * holds when RecyclerView asks; both callbacks receive the Target of the tapped row.
 */
class RemindsAdapter(
    private val targets: List<Target>,
    private var deleteCallback: (target:Target) -> Unit,
    private var checkCallback: (target:Target) -> Unit
) : RecyclerView.Adapter<RemindsViewHolder>() {

    /**
     * setEditMode does not notify the adapter, so rows change only after the owner rebinds them.
     */
    private var editMode = false;
    /**
     * A rate of 1.0 makes the converted value equal to the threshold.
     */
    private var exchangeRate = 1.0
    /**
     * Appended directly after the converted amount, with no space between them.
     */
    private var currency = "CNY"


    fun getCheckCallback(): (target: Target) -> Unit {
        return checkCallback
    }

    fun getDeleteCallback(): (target: Target) -> Unit {
        return deleteCallback
    }
    fun isEditMode(): Boolean {
        return editMode
    }



    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    override fun onBindViewHolder(holder: RemindsViewHolder, position: Int) {
        holder.itemView.apply {
            val target = targets[position]
            remind_name.text = target.symbolName
            // Trigger type 2 gets the down arrow and type 1 the up arrow, as the price text's left
            // drawable.
            if(target.triggerType == 2)
            {
                remind_price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_down, 0, 0,0)
            }else if(target.triggerType ==1)
            {
                remind_price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_up, 0, 0,0)
            }
            // Both factors go through BigDecimal, so the product has the sum of their scales:
            // threshold 0.5 at rate 7.0 gives "3.50".
            val raw =
                BigDecimal(target.threshold.toString()).multiply(BigDecimal.valueOf(exchangeRate)).toPlainString()
            // The first line is the stripped threshold plus a space; with CNY and the numbers
            // above, the second line reads "≈3.50CNY".
            val builder = StringHelper.stripTrailingZeros(target.threshold) + " \n≈${raw}${currency}"
            val spannable = SpannableStringBuilder(builder)
            val color = ContextCompat.getColor(
                context, R.color.color_secondary
            )
            // The span runs from the first space to the end, so when the threshold text has no
            // space it covers the space, the line break and the converted line, and the threshold
            // keeps the default style.
            spannable.setSpan(
                ForegroundColorSpan(color),
                builder.indexOf(" ", 0, false),
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Converted to pixels because AbsoluteSizeSpan(int) takes pixels.
            val textSize = DisplayUtil.dpToPixels(context, 10f)
            spannable.setSpan(
                AbsoluteSizeSpan(textSize),
                builder.indexOf(" ", 0, false),
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            remind_price.text = spannable
            setOnClickListener {
                target.checked = !target.checked
                if(target.checked)
                {
                    remind_name.apply {
                        setIconColor(R.color.color_link)
                        setCompoundIcons(R.string.app_radio_checked,0,0,0)
                    }
                }else{
                    remind_name.apply {
                        setIconColor(R.color.color_secondary)
                        setCompoundIcons(R.string.app_radio_normal,0,0,0)
                    }
                }
            }
            // Rows are recycled, so both branches set the radio icon and the delete visibility and
            // leave no state from a previously bound row.
            if(editMode)
            {
                ViewUtils.invisible(remind_delete)
                if(target.checked)
                {
                    remind_name.apply {
                        setIconColor(R.color.color_link)
                        setCompoundIcons(R.string.app_radio_checked,0,0,0)
                    }
                }else{
                    remind_name.apply {
                        setIconColor(R.color.color_secondary)
                        setCompoundIcons(R.string.app_radio_normal,0,0,0)
                    }
                }
            }else{
                remind_name.apply {
                    setCompoundIcons(0,0,0,0)
                }
                ViewUtils.visible(remind_delete)
                remind_name.apply {
                    setCompoundIcons(0,0,0,0)
                }

            }
            // Listeners are reattached on each bind to capture this row's target; isEditMode() is
            // read at tap time, so a mode change applies here even before the row is rebound.
            remind_delete.setOnClickListener {
                if(isEditMode())
                {
                    return@setOnClickListener
                }else{
                    deleteCallback(target)
                }
            }
            setOnClickListener {
                checkCallback(target)
            }
        }
    }

    override fun getItemCount(): Int {
        return targets.size
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemindsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.market_remind_item, parent, false)
        return RemindsViewHolder(view)
    }

    /**
     * Affects only rows bound after this call.
     */
    fun setExchangeRate(rate: Double) {
        exchangeRate = rate
    }

    fun setCurrency(currency: String) {
        this.currency = currency
    }
}
