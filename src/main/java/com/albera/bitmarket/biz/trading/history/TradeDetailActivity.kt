/*
 * Loads one entrust order by the id passed in the intent and fills a detail screen with its header
 * fields, per-fill rows and fee totals. onCreate reads the id and entrust type first, because
 * initToolbar picks the price label from the type and initViewModel starts the load with the id.
 * tradeDetailLiveData delivers a Resource to updateDetail, which hides the loading overlay and
 * fills the views only on success with a non-null EntrustOrderInfo. Entrust type 1 blanks the
 * order price, and with side 0 also the order amount.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.trading.data.model.EntrustOrderInfo
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.common.StringMasker
import com.albera.bitmarket.widget.FentrustInfoView
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity

import java.math.BigDecimal
import java.util.Locale

class TradeDetailActivity : BaseActivity() {

    private var viewModel: HistoryViewModel? = null
    private var entrustId = 0L
    private var entrustType = 2

    private fun initViewModel() {
        // The ViewModel is scoped to this activity and the observer to its lifecycle, so updates
        // stop once it is destroyed.
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        val activity = this
        viewModel?.tradeDetailLiveData?.observe(this,
            Observer<Resource<*>> { resource: Resource<*> -> activity.updateDetail(resource) })
        // entrustId must already hold the intent value here; without the extra the load is
        // requested for 0.
        viewModel?.loadTradeDetail(entrustId)
    }

    private fun updateDetail(resource: Resource<*>) {
        val progress = findViewById<FrameLayout>(R.id.trade_detail_loading)
        // The overlay is hidden for every status, so a failed or empty response leaves the other
        // fields as the layout defines them.
        ViewUtils.gone(progress)
        if (resource.status == DataStatus.SUCCESS) {
            val data = resource.data as BaseRespondModel<*>?
            if (data != null) {
                val detailData = data.data as EntrustOrderInfo?
                if (detailData != null) {
                    findViewById<TextView>(R.id.trade_symbol).text =
                        detailData.tradeMappingName
                    // The pair name is expected as base/quote: "AAA/BBB" splits into [AAA, BBB],
                    // so amount labels use unit[0] and price and total labels use unit[1].
                    val unit = detailData.tradeMappingName.split("/".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    findViewById<TextView>(R.id.trade_avg_price).text = getString(
                        R.string.deal_price_average_format, unit[1]
                    )
                    findViewById<TextView>(R.id.trade_deal_count).text =
                        getString(R.string.deal_amount_format, unit[0])
                    findViewById<TextView>(R.id.trade_deal_amount).text =
                        getString(R.string.deal_total_format, unit[1])
                    findViewById<TextView>(R.id.trade_type).apply {
                        // side 0 is shown as buy with the green background, any other side as sell
                        // with red.
                        setText(if (detailData.side == 0) R.string.buy else R.string.sell)
                        if (detailData.side == 0) {
                            setBackground(ContextCompat.getDrawable(this@TradeDetailActivity, R.drawable.bg_green))
                        } else {
                            setBackground(ContextCompat.getDrawable(this@TradeDetailActivity, R.drawable.bg_red))
                        }
                    }
                    findViewById<TextView>(R.id.trade_create_time).text =
                        DateFormatter.formatTime(
                            detailData.createTime,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    // 市价单不显示下单价格
                    if (entrustType == 1) {
                        findViewById<ThousandsView>(R.id.trade_price).text = "--"
                    } else {
                        findViewById<ThousandsView>(R.id.trade_price).text =
                            StringMasker.trimTrailingZeros(detailData.price)
                    }
                    // 市价买单不显示下单数量
                    if (entrustType == 1 && detailData.side == 0) {
                        findViewById<ThousandsView>(R.id.trade_amount).text = "--"
                    } else {
                        findViewById<ThousandsView>(R.id.trade_amount).text =
                            StringMasker.trimTrailingZeros(detailData.size)
                    }
                    findViewById<ThousandsView>(R.id.trade_suc_price).text =
                        StringMasker.trimTrailingZeros(detailData.priceAvg)
                    findViewById<ThousandsView>(R.id.trade_suc_count).text =
                        StringMasker.trimTrailingZeros(detailData.filledSize)
                    findViewById<ThousandsView>(R.id.trade_suc_amount).text =
                        StringMasker.trimTrailingZeros(detailData.filledNotional)
                    val detailContent = findViewById<LinearLayout>(R.id.trade_detail_content)
                    // Fees are summed in two buckets: coins whose name contains bmx in any case,
                    // and all others. coinStr is overwritten by each non-BMX fill, so the summary
                    // names the last such coin seen.
                    var feeBMX = BigDecimal.ZERO
                    var feeCoin = BigDecimal.ZERO
                    var coinStr: String? = null
                    for (detail in detailData.details) {
                        // One FentrustInfoView per fill is appended to detailContent in the order
                        // of details; its time is the raw createTime string, unlike the formatted
                        // header time.
                        val child = FentrustInfoView(this, null)
                        val time = detail.createTime.toString()
                        val price = StringMasker.trimTrailingZeros(detail.priceAvg)
                        val num = StringMasker.trimTrailingZeros(detail.size)
                        val total = StringMasker.trimTrailingZeros(detail.notional)
                        val priceTag =
                            getString(R.string.detail_fills_price, unit[1])
                        val numTag = getString(R.string.detail_fills_quantity, unit[0])
                        val totalTag = getString(R.string.deal_total_format, unit[1])
                        val feeTag =
                            getString(R.string.detail_fills_fee, detail.feeCoinName.uppercase(Locale.getDefault()))
                        child.setData(
                            time,
                            price,
                            num,
                            total,
                            priceTag,
                            numTag,
                            totalTag,
                            feeTag,
                            BigDecimal.valueOf(detail.fee.toDouble())
                        )
                        if (detail.feeCoinName.contains("bmx", true)) {
                            feeBMX = feeBMX.add(BigDecimal(detail.fee))
                        } else {
                            coinStr = detail.feeCoinName
                            feeCoin = feeCoin.add(BigDecimal(detail.fee))
                        }
                        detailContent.addView(child)
                    }
                    val sb = StringBuilder()
                    // compareTo == 1 keeps only strictly positive totals. For example, a BMX total
                    // of 0.5 and a coin total of 0.001 in usdt give "0.5 BMX\n0.001 usdt"; the
                    // newline appears only when both parts are present.
                    if (feeBMX.compareTo(BigDecimal.ZERO) == 1) {
                        sb.append(feeBMX.toPlainString())
                        sb.append(" BMX")
                    }
                    if (feeCoin.compareTo(BigDecimal.ZERO) == 1) {
                        if (feeBMX.compareTo(BigDecimal.ZERO) == 1) {
                            sb.append("\n")
                        }
                        sb.append(feeCoin.toPlainString())
                        sb.append(" ")
                        sb.append(coinStr)
                    }
                    // If neither total is positive the fee field shows "0.0".
                    if (sb.isEmpty()) {
                        sb.append("0.0")
                    }
                    findViewById<ThousandsView>(R.id.trade_fees).text = sb.toString()
                }
            }
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.trade_detail_toolbar)
        setupToolbar(toolbar)
        // Uses the same type test as updateDetail: 1 labels the price row with market_price,
        // anything else with entrust_price.
        if (entrustType == 1) {
            findViewById<TextView>(R.id.trade_label_price).text = getString(R.string.market_price)
        } else {
            findViewById<TextView>(R.id.trade_label_price).text = getString(R.string.entrust_price)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_detail)
        // Missing extras fall back to id 0 and type 2.
        entrustId = intent.getLongExtra("key_entrust_id", 0L)
        entrustType =
            intent.getIntExtra("key_entrust_type", 2)
        // initToolbar must follow setContentView and the type read, and initViewModel the id read.
        initToolbar()
        initViewModel()
    }

    companion object
}
