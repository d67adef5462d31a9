/*
 * Screen for one trading pair's price alerts: it shows the live price, takes a target price, and
 * creates, lists and deletes alerts through RemindViewModel. Intent extras seed the pair id,
 * price, fiat value and precision. While the screen is resumed, WebSocket price pushes replace
 * these values, and every conversion to fiat multiplies by currencyValue and divides by price. A
 * create or delete reports on operationLiveData; its success path resets the input and edit state
 * and reloads the list, and each reload rebuilds the rows from remindsLiveData. Edit mode keeps a
 * checked flag on each Target and its id in selectedIds, and row views are matched to targets by
 * position.
 */
package com.albera.bitmarket.biz.market.remind

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.data.SubscribeMessageBuilder
import com.albera.bitmarket.biz.market.data.Target
import com.albera.bitmarket.biz.market.data.modle.WSPrice
import com.albera.core.util2.divideOrZero
import com.albera.core.ext.NumberUtil
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.util2.visible
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.ws.WSBaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.StringHelper
import com.albera.core.util.StringUtils
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView
import java.math.BigDecimal
import java.util.LinkedList

/**
 * The activity is its own click listener for the header and edit-pane buttons; it registers with
 * WebSocketClient only between onResume and onPause, and handles price pushes in the onResponse
 * override from WSBaseActivity.
 */
class AddRemindActivity : WSBaseActivity(), View.OnClickListener {
    private lateinit var viewModel: RemindViewModel
    private lateinit var inflater: LayoutInflater
    /**
     * Pair id from the intent; it filters incoming price pushes and is passed as a Long to every
     * view-model call.
     */
    private var pairId = 0 //symbol
    /**
     * Current pair price, the divisor in every fiat conversion; it stays 0.0 until the intent or a
     * push sets it.
     */
    private var price = 0.0 //current price
    /**
     * Fiat value of one pair price, parsed from the currency extra and later from each push's
     * rate; divided by price it gives rate.
     */
    private var currencyValue = 0.0
    /**
     * Maximum digits the target field keeps after the decimal point, and the scale passed to every
     * divideOrZero call.
     */
    private var precision = 0
    /**
     * True while rows show checkboxes; it gates updateItemChecked and makes the single-row delete
     * dialog do nothing.
     */
    private var editMode = false
    private val messageBuilder = SubscribeMessageBuilder.obtain()
    /**
     * Suffix for converted values; it stays USD unless the currency extra is longer than three
     * characters or a push supplies a sign.
     */
    private var currencyUnit = "USD"
    /**
     * currencyValue divided by price, kept as a plain string and handed to RemindListActivity.
     */
    private var rate = "0.0"
    /**
     * Set on every edit of the target field by comparing the typed value with price; it is sent
     * with createRemind and used in the duplicate check.
     */
    private var triggerType = 2 //触发类型（1：上涨；2：下跌）
    /**
     * Ids of checked rows in edit mode; each tap adds or removes one id, setAllChecked fills or
     * clears it, and its size compared with targets.size drives the select-all icon and the
     * delete-all alpha.
     */
    private val selectedIds = LinkedList<Long>()
    /**
     * Copy of the last successful list, in the same order as the row views, which
     * refreshCheckedViews relies on when it indexes targets by child position.
     */
    private val targets = ArrayList<Target>()

    @SuppressLint("SetTextI18n")
    private fun loadIntentData() {
        intent?.let {
            pairId = it.getIntExtra("key_pairs_id", 0)
            val strPrice = it.getStringExtra("key_pairs_price")
            val currency = it.getStringExtra("key_pairs_currency")
            if (currency != null) {
                // The extra is a value followed by a three-character unit: for "7.12CNY" the unit
                // becomes "CNY" and currencyValue 7.12; a string of three characters or fewer
                // leaves USD and 0.0.
                currency.takeIf { str -> str.length > 3 }
                    ?.let { str ->
                        currencyUnit = str.substring(
                            currency.length - 3,
                            str.length
                        )
                        currencyValue = NumberUtil.toDouble(
                            str.substring(0, str.length - 3)
                        )
                    }
            }
            if (strPrice != null) {
                price = NumberUtil.toDouble(strPrice)
            }
            supportActionBar?.title = it.getStringExtra("key_pairs_name")
            findViewById<DINTextVIew>(R.id.add_remind_price).text = strPrice
            val fluctuations = it.getStringExtra("key_pairs_fluctuations")
            // Before any push arrives, the percentage gets the secondary color, because "-1"
            // matches neither "1" nor "0" in updateCurrencyText.
            fluctuations?.apply {
                updateCurrencyText(
                    currencyValue.toString(),
                    "$this%",
                    "-1"
                )
            }
            precision = it.getIntExtra("key_pairs_precision", 0)
            // rate is currencyValue / price at scale precision; for example, 7.12 and 2 with
            // precision 2 give "3.56".
            rate = divideOrZero(
                BigDecimal(currencyValue.toString()),
                BigDecimal(price.toString()),
                precision,
                5
            ).toPlainString()
        }
        // subscriptions[1] is sent in onResume and subscriptions[-1] in onPause; the two messages
        // differ only in the second argument given to buildPriceMessage.
        subscriptions[1] = messageBuilder.buildPriceMessage(
            pairId,
            209
        )
        subscriptions[-1] = messageBuilder.buildPriceMessage(
            pairId,
            210
        )
        // Only SUCCESS results are handled; the empty view is toggled before the rows are rebuilt,
        // and other statuses leave the list untouched.
        viewModel.remindsLiveData.observe(this, { remindsLiveData ->
            if (remindsLiveData.status == DataStatus.SUCCESS) {
                remindsLiveData.data?.let { remind ->
                    if (remind.list.isEmpty()) {
                        findViewById<FontIconDrawableTextView>(R.id.add_remind_empty).show()
                    } else {
                        findViewById<FontIconDrawableTextView>(R.id.add_remind_empty).hide()
                    }
                    // targets is cleared and refilled in place, so the selection code keeps
                    // working on the same list object.
                    targets.clear()
                    targets.addAll(remind.list)
                    renderTargets(targets)
                }
            }
        })
        viewModel.operationLiveData.observe(this, { operationLiveData ->
            onOperationResult(operationLiveData)
        })
        // The same call with the same arguments runs again after every successful create or
        // delete.
        viewModel.loadRemindsBySymbol(pairId.toLong(), 1, 5)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_remind_top_action -> {
                val intent = Intent(this, RemindListActivity::class.java).apply {
                    putExtra("key_rate", rate)
                    putExtra("key_currency_unit", currencyUnit)
                }
                startActivity(intent)
            }
            R.id.add_remind_create -> {
                // isCreateBlocked runs first, so the notification dialog appears only for input
                // that passes validation; either check returning true stops the create.
                if (isCreateBlocked() || checkNotificationEnabled()) return
                SensorsTracker.TradeTracker.trackCreateAlertClick(
                    findViewById<Toolbar>(R.id.add_remind_title).title.toString(),
                    findViewById<AppCompatEditText>(R.id.add_remind_target).text.toString())
                viewModel.createRemind(
                    pairId.toLong(),
                    findViewById<AppCompatEditText>(R.id.add_remind_target).text.toString(),
                    triggerType
                )
            }
            R.id.add_remind_edit -> {
                editMode = !editMode
                if (editMode) {
                    findViewById<TextView>(R.id.add_remind_edit).text =
                        getString(R.string.complete)
                } else {
                    findViewById<TextView>(R.id.add_remind_edit).text =
                        getString(R.string.edit)
                }
                setEditMode(editMode)
            }
            R.id.add_remind_select_all -> {
                // This works as a toggle: when every target is already selected it passes true and
                // clears them all, otherwise it selects all.
                setAllChecked(selectedIds.size == targets.size)
            }
            R.id.add_remind_delete_all -> deleteSelected()
        }
    }

    /**
     * Handles both create and delete results. Only success clears the field, the selection and
     * edit mode, then reloads so that rows and targets match the server; other statuses leave the
     * screen as it is.
     */
    private fun onOperationResult(resource: Resource<*>) {
        if (resource.status == DataStatus.SUCCESS) {
            Toast.makeText(
                this,
                getString(R.string.success), Toast.LENGTH_SHORT
            ).show()
            findViewById<AppCompatEditText>(R.id.add_remind_target).setText("")
            selectedIds.clear()
            editMode = false
            findViewById<TextView>(R.id.add_remind_edit).text = getString(R.string.edit)
            findViewById<FrameLayout>(R.id.add_remind_edit_pane).hide()
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setCompoundIcons(
                R.string.app_radio_normal, 0, 0, 0
            )
            viewModel.loadRemindsBySymbol(pairId.toLong(), 1, 5);
        }
    }

    /**
     * setContentView must come before any findViewById, and viewModel and inflater must exist
     * before loadIntentData observes and renders.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the same number passed to WebSocketClient.send in onResume and onPause.
        userId = 65521
        setContentView(R.layout.market_add_remind)
        val toolbar = findViewById<Toolbar>(R.id.add_remind_title)
        setupToolbar(toolbar)
        viewModel = ViewModelProvider(this).get(RemindViewModel::class.java)
        inflater = LayoutInflater.from(this)
        bindListeners()
        loadIntentData()
    }

    /**
     * Sends the subscriptions[-1] message and then stops listening, the counterpart of onResume.
     */
    override fun onPause() {
        super.onPause()
        subscriptions[-1]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
        WebSocketClient.getInstance().removeListener(this)
    }

    /**
     * Listens first, then sends subscriptions[1], so pushes that answer the message reach
     * onResponse.
     */
    override fun onResume() {
        super.onResume()
        WebSocketClient.getInstance().addListener(this)
        subscriptions[1]?.let {
            WebSocketClient.getInstance().send(65521, it)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(response: WsResponse) {
        super.onResponse(response)
        if (response.getString("subscribe") == "price") {
            val parse =
                response.parse(WSPrice::class.java)
                    ?: return
            if (parse.symbol != pairId) {
                return
            }
            parse.data?.let { data ->
                findViewById<DINTextVIew>(R.id.add_remind_price).text = data.c
                currencyUnit = data.sign
                currencyValue = NumberUtil.toDouble(data.rate)
                price = NumberUtil.toDouble(data.c)
                updateCurrencyText(
                    data.rate,
                    StringUtils.formatPercent(data.fluctuation),
                    data.increase
                )
                rate = divideOrZero(
                    BigDecimal(currencyValue),
                    BigDecimal(price.toString()),
                    precision,
                    5
                ).toPlainString()
            }
        }
    }

    /**
     * Builds "<currency><unit> <fluctuations>" and colors from the first space to the end: "1"
     * gets the buy color, "0" the sell color, and anything else the secondary color. For example,
     * "7.12", "CNY", "1.5%" gives "7.12CNY 1.5%" with " 1.5%" colored.
     */
    private fun updateCurrencyText(currency: String, fluctuations: String, increase: String) {
        val text = "$currency$currencyUnit $fluctuations"
        val ssb = SpannableStringBuilder(text)
        val colorSpan = when (increase) {
            "1" -> {
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.color_buy
                    )
                )
            }
            "0" -> {
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.color_sell
                    )
                )
            }
            else -> {
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.color_secondary
                    )
                )
            }
        }
        // The span starts at the first space and includes it, so a space inside currency or the
        // unit would move the colored range.
        ssb.setSpan(colorSpan, text.indexOf(" "), text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<DINTextVIew>(R.id.add_remind_currency).text = ssb
    }

    /**
     * Wires all click targets to onClick and puts the input filter on the target field.
     */
    private fun bindListeners() {
        findViewById<FontIconTextView>(R.id.add_remind_top_action).setOnClickListener(this)
        findViewById<TextView>(R.id.add_remind_create).setOnClickListener(this)
        findViewById<TextView>(R.id.add_remind_edit).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.add_remind_top_action).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(R.id.add_remind_delete_all).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.add_remind_target).addTextChangedListener(object :
            SimpleTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    if (editable.isEmpty()) {
                        findViewById<TextView>(R.id.add_remind_target_status).hide()
                        findViewById<TextView>(R.id.add_remind_target_currency).hide()
                        return
                    }
                    // number of digits after the decimal point
                    val decimal =
                        if (editable.contains(".")) {
                            // Counts digits after the point: "12.345" has length 6 and the point
                            // at index 2, so decimal is 3.
                            editable.length - 1 - editable.indexOf(".")
                        } else {
                            0
                        }
                    // Removes one surplus digit per pass. With precision 2, "1.234" becomes
                    // "1.23"; with precision 0, "1.5" becomes "1." and then "1", so no dangling
                    // point is left.
                    if (decimal > precision) {
                        editable.delete(editable.length - 1, editable.length)
                        if (editable.endsWith(".")) {
                            editable.delete(editable.length - 1, editable.length)
                        }
                    }
                    // length is -1 whenever a point is present, so the 11-character cap below
                    // applies only to text without a point.
                    val length = if (editable.contains(".")) {
                        -1
                    } else {
                        editable.length
                    }
                    // For a 12-digit whole number, decimal is 0, so the last character is removed
                    // and 11 digits remain.
                    if (length - decimal > 11 && !editable.endsWith(".")) {
                        editable.delete(
                            editable.length - 1 - decimal,
                            editable.length - decimal
                        )
                    }
                    findViewById<TextView>(R.id.add_remind_target_status).show()
                    findViewById<TextView>(R.id.add_remind_target_currency).show()
                    val value = NumberUtil.toDouble(editable.toString())
                    // A value equal to price counts as a rise (trigger 1); only a strictly lower
                    // value sets trigger 2.
                    if (value < price) {
                        findViewById<TextView>(R.id.add_remind_target_status).text =
                            getString(R.string.market_down_to)
                        findViewById<TextView>(R.id.add_remind_target_status).setTextColor(
                            ContextCompat.getColor(this@AddRemindActivity, R.color.color_sell)
                        )
                        findViewById<TextView>(R.id.add_remind_target_status).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.market_down, 0, 0, 0
                        )
                        triggerType = 2
                    } else {
                        findViewById<TextView>(R.id.add_remind_target_status).text =
                            getString(R.string.market_up_to)
                        findViewById<TextView>(R.id.add_remind_target_status).setTextColor(
                            ContextCompat.getColor(this@AddRemindActivity, R.color.color_buy)
                        )
                        findViewById<TextView>(R.id.add_remind_target_status).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.market_up, 0, 0, 0
                        )
                        triggerType = 1
                    }
                    // Converts the target to fiat as value × currencyValue / price; with price 2,
                    // currencyValue 14 and target 3, it shows 21 plus the unit, at scale
                    // precision.
                    findViewById<TextView>(R.id.add_remind_target_currency).text =
                        divideOrZero(
                            BigDecimal(value.toString())
                                .multiply(BigDecimal(currencyValue.toString())),
                            BigDecimal(price.toString()),
                            precision,
                            5
                        ).toPlainString() + currencyUnit
                    // Text size changes only at exactly 9 or 8 characters; other lengths keep the
                    // last size that was set.
                    if (editable.length == 9) {
                        findViewById<TextView>(R.id.add_remind_target_currency).textSize = 10f
                    } else if (editable.length == 8) {
                        findViewById<TextView>(R.id.add_remind_target_currency).textSize = 12f
                    }
                }
            }
        })
    }

    /**
     * Rebuilds every row from scratch in list order; each row keeps a reference to its own Target
     * for its click handlers.
     */
    private fun renderTargets(targets: List<Target>) {
        findViewById<LinearLayout>(R.id.add_remind_list).removeAllViews()
        targets.forEach { target ->
            val targetView = inflater.inflate(
                R.layout.market_remind_item,
                findViewById<LinearLayout>(R.id.add_remind_list), false
            )
            targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).text =
                target.symbolName
            // triggerType 2 gets the down arrow and 1 the up arrow; any other value leaves the row
            // without an arrow.
            if (target.triggerType == 2) {
                targetView.findViewById<TextView>(R.id.remind_price)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_down, 0, 0, 0)
            } else if (target.triggerType == 1) {
                targetView.findViewById<TextView>(R.id.remind_price)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_up, 0, 0, 0)
            }
            // Gives two lines, for example "100 \n≈712CNY": the stripped threshold, then the fiat
            // estimate computed like the live one.
            val text = StringHelper.stripTrailingZeros(target.threshold) + " \n≈" + (
                    divideOrZero(
                        BigDecimal(target.threshold)
                            .multiply(BigDecimal(currencyValue.toString())),
                        BigDecimal(price.toString()),
                        precision,
                        5
                    ).toPlainString() + currencyUnit)
            val sp = SpannableStringBuilder(text)
            // Both spans cover everything from the first space, which is the estimate line,
            // assuming the stripped threshold contains no space.
            sp.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@AddRemindActivity,
                        R.color.color_secondary
                    )
                ),
                text.indexOf(" "),
                text.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // dpToPixels converts 10dp to pixels, the unit that AbsoluteSizeSpan's int constructor
            // expects.
            sp.setSpan(
                AbsoluteSizeSpan(
                    DisplayUtil.dpToPixels(
                        targetView.context,
                        10f
                    )
                ),
                text.indexOf(" "),
                text.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            targetView.findViewById<TextView>(R.id.remind_price).text = sp
            targetView.findViewById<FontIconTextView>(R.id.remind_delete).setOnClickListener {
                onDeleteClick(target)
            }
            // A row tap always reaches onItemClick; whether it selects anything depends on
            // editMode there.
            targetView.setOnClickListener {
                onItemClick(target, targetView)
            }
            findViewById<LinearLayout>(R.id.add_remind_list).addView(targetView)
        }
    }

    /**
     * Deletes a single alert after a confirm dialog; in edit mode the tap does nothing, since bulk
     * deletion goes through deleteSelected.
     */
    private fun onDeleteClick(
        target: Target
    ) {
        if (editMode) {
            return
        }
        val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
        dialog.title = this@AddRemindActivity.getString(R.string.market_confirm_delete)
        dialog.positiveText = this@AddRemindActivity.getString(R.string.ok)
        // The result arrives on operationLiveData, and on success the list is reloaded there.
        dialog.positiveListener = {
            viewModel.deleteReminds(arrayOf(target.id))
            SensorsTracker.TradeTracker.trackDeleteAlertClick(target.symbolName, target.threshold)
            it.dismiss()
        }
        dialog.negativeText = this@AddRemindActivity.getString(R.string.cancel)
        dialog.negativeListener = {
            it.dismiss()
        }
        dialog.create(this).show()
    }

    /**
     * Flips checked on every tap, even outside edit mode, but the views and selectedIds change
     * only in edit mode.
     */
    private fun onItemClick(
        target: Target,
        targetView: View
    ) {
        target.checked = !target.checked
        updateItemChecked(targetView, target)
    }

    /**
     * Updates one row and the shared controls incrementally, assuming each call moves the
     * selection count by exactly one.
     */
    private fun updateItemChecked(targetView: View, target: Target) {
        if (!editMode) {
            return
        }
        if (target.checked) {
            targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).setIconColor(
                R.color.color_link
            )
            targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).setCompoundIcons(
                R.string.app_radio_checked, 0, 0, 0
            )
            selectedIds.add(target.id)
        } else {
            targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).setIconColor(
                R.color.color_secondary
            )
            targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).setCompoundIcons(
                R.string.app_radio_normal, 0, 0, 0
            )
            selectedIds.remove(target.id)
        }
        // The select-all icon resets only when the count drops to one below the total; because
        // taps change the count one at a time, it was checked just before that.
        if (selectedIds.size == targets.size) {
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setIconColor(
                R.color.color_link
            )
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setCompoundIcons(
                R.string.app_radio_checked, 0, 0, 0
            )
        } else if (selectedIds.size == targets.size - 1) {
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setIconColor(
                R.color.color_secondary
            )
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setCompoundIcons(
                R.string.app_radio_normal, 0, 0, 0
            )
        }
        // Alpha changes only at 0 and 1 selected; for example, going from 2 to 3 keeps the 1f set
        // earlier.
        if (selectedIds.size == 0) {
            findViewById<FontIconDrawableTextView>(R.id.add_remind_delete_all).alpha = .5f
        } else if (selectedIds.size == 1) {
            findViewById<FontIconDrawableTextView>(R.id.add_remind_delete_all).alpha = 1f
        }
    }

    /**
     * When empty is true, it clears every flag and id; otherwise it checks all targets, adding ids
     * only if missing so selectedIds holds no duplicates. Both paths then repaint the rows.
     */
    private fun setAllChecked(empty: Boolean) {
        if (empty) {
            selectedIds.clear()
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setIconColor(
                R.color.color_secondary
            )
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setCompoundIcons(
                R.string.app_radio_normal, 0, 0, 0
            )
            findViewById<FontIconDrawableTextView>(R.id.add_remind_delete_all).alpha = .5f
            targets.forEach {
                it.checked = false
            }
        } else {
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setIconColor(
                R.color.color_link
            )
            findViewById<FontIconDrawableTextView>(R.id.add_remind_select_all).setCompoundIcons(
                R.string.app_radio_checked, 0, 0, 0
            )
            findViewById<FontIconDrawableTextView>(R.id.add_remind_delete_all).alpha = 1f
            targets.forEach {
                it.checked = true
                // The contains check keeps ids that earlier taps added from being added a second
                // time.
                if (!selectedIds.contains(it.id)) selectedIds.add(it.id)
            }
        }
        refreshCheckedViews()
    }

    /**
     * Repaints each row's radio icon from targets at the same index, so it assumes the list holds
     * no more children than targets, in the same order.
     */
    private fun refreshCheckedViews() {
        val childCount =
            findViewById<LinearLayout>(R.id.add_remind_list).childCount
        if (childCount > 0) {
            var idx = 0
            while (true) {
                // idx is incremented before use, so targets[idx - 1] is the target for the child
                // just fetched.
                findViewById<LinearLayout>(R.id.add_remind_list)
                    .getChildAt(idx++)
                    .let { targetView ->
                        targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).setIconColor(
                            if (targets[idx - 1].checked) {
                                R.color.color_link
                            } else {
                                R.color.color_secondary
                            }
                        )
                        targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).setCompoundIcons(
                            if (targets[idx - 1].checked) {
                                R.string.app_radio_checked
                            } else {
                                R.string.app_radio_normal
                            }, 0, 0, 0
                        )
                    }
                if (idx >= childCount) {
                    return
                }
            }
        }
    }

    /**
     * Returns true and shows a toast when the target field is empty, when five rows already exist,
     * or when a target with the same threshold and trigger type exists.
     */
    private fun isCreateBlocked(): Boolean {
        val text_value =
            findViewById<AppCompatEditText>(R.id.add_remind_target).text.toString()
        if (text_value.isEmpty()) { //not set target price
            Toast.makeText(
                this, getString(
                    R.string.market_max_alerts
                ), Toast.LENGTH_SHORT
            ).show()
            return true
        }
        val size = findViewById<LinearLayout>(R.id.add_remind_list).childCount
        // This counts rendered rows rather than targets, so it reflects the last successful load.
        if (size >= 5) { //maximum remind 5
            Toast.makeText(
                this, getString(
                    R.string.market_max_alerts,
                    findViewById<Toolbar>(R.id.add_remind_title).title.toString()
                ),
                Toast.LENGTH_SHORT
            ).show()
            return true
        }
        targets.forEach {
            // The threshold is compared as a string, so "100" and "100.0" do not count as the
            // same.
            if (it.threshold == text_value && it.triggerType == triggerType) { //新增价格不能重复
                Toast.makeText(
                    this, getString(
                        R.string.market_repeat_create_alert
                    ), Toast.LENGTH_SHORT
                ).show()
                return true
            }
        }
        return false
    }

    /**
     * Returns true and shows a guide dialog when the app's notifications are off. The positive
     * button opens the app details settings for the package in the URI; the negative button closes
     * the dialog and finishes the activity.
     */
    private fun checkNotificationEnabled(): Boolean {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            val confirmDialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
            confirmDialog.title = this.getString(R.string.dialog_tips)
            confirmDialog.message = this.getString(R.string.market_notify_guide)
            confirmDialog.positiveText = this.getString(R.string.market_enable)
            confirmDialog.positiveListener = { dialog: DialogInterface ->
                val intent = Intent().apply {
                    action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    data = Uri.parse("package:com.alsavo.bitmarket")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
                dialog.dismiss()
            }
            confirmDialog.negativeText = this.getString(R.string.market_exit)
            confirmDialog.negativeListener = { dialog: DialogInterface ->
                dialog.dismiss()
                finish()
            }
            confirmDialog.create(this).show()
            return true
        }
        return false
    }

    /**
     * An empty selection sends nothing; otherwise all selected ids go in one call, and success
     * resets edit mode in onOperationResult.
     */
    private fun deleteSelected() {
        if (selectedIds.isEmpty()) {
            return
        }
        viewModel.deleteReminds(selectedIds.toTypedArray())
    }

    /**
     * Returns with no rows before showing the pane, although onClick has already flipped editMode
     * and the button label.
     */
    private fun setEditMode(editMode: Boolean) {
        val size =
            findViewById<LinearLayout>(R.id.add_remind_list).childCount
        if (size == 0) {
            return
        }
        if (editMode) {
            findViewById<FrameLayout>(R.id.add_remind_edit_pane).show()
        } else {
            findViewById<FrameLayout>(R.id.add_remind_edit_pane).hide()
            selectedIds.clear()
            targets.forEach {
                it.checked = false
            }
        }
        if (size > 0) {
            var idx = 0
            while (true) {
                val targetView =
                    findViewById<LinearLayout>(R.id.add_remind_list).getChildAt(idx++)
                if (editMode) {
                    targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name).setIconColor(
                        R.color.color_secondary
                    )
                    targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name)
                        .setCompoundIcons(
                            R.string.app_radio_normal,
                            0,
                            0,
                            0
                        )
                    targetView.findViewById<FontIconTextView>(R.id.remind_delete).visible()
                } else {
                    targetView.findViewById<FontIconDrawableTextView>(R.id.remind_name)
                        .setCompoundIcons(0, 0, 0, 0)
                    // show is the same visible function imported under another name, so the delete
                    // button is visible in both modes; in edit mode onDeleteClick ignores its
                    // taps.
                    targetView.findViewById<FontIconTextView>(R.id.remind_delete).show()
                }
                if (idx >= size) {
                    return
                }
            }
        }
    }

    companion object {
    }
}
