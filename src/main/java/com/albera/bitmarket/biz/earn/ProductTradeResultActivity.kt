package com.albera.bitmarket.biz.earn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.util.time.DateUtils
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import java.text.SimpleDateFormat
import java.util.TimeZone

class ProductTradeResultActivity : BaseActivity() {

    companion object Launcher {
        fun start(
            frag: Fragment,
            title: String,
            content: String,
            oprtType: Int,
            tradeAmount: String,
            timeStamp: Long,
            tradeDuration: Int = 1
        ) {
            // The extra keys written here must match the keys read by the property getters below;
            // a key spelled differently would make its getter return its default instead.
            val intent = Intent(frag.context, ProductTradeResultActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            intent.putExtra("oprt_type", oprtType)
            intent.putExtra("trade_amount", tradeAmount)
            intent.putExtra("time_stamp", timeStamp)
            intent.putExtra("trade_duration", tradeDuration)
            frag.startActivity(intent)
        }
    }

    /**
     * Builds the title/value rows shown on the result screen from the launch extras: operation
     * type 1 gives four rows, 2 gives four rows whose last is labelled as yesterday's interest
     * date, 3 gives two redemption rows, and any other value, including the default 0, gives an
     * empty list.
     */
    private fun buildDetailItems(): ArrayList<EarnTradeResultBean> {
        var results = arrayListOf<EarnTradeResultBean>()
        when (operationType) {
            1 -> {      // 申购
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_subscrip_amount),
                        tradeAmount
                    )
                )
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_subscrip_date),
                        formatTimeStamp(timeStamp, "yyyy-MM-dd HH:mm")
                    )
                )
                // The interest-date row starts from the UTC midnight computed by
                // getNextMidnightTimestamp and passes the device's current zone offset to
                // shiftAndFormat.
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_interest_date),
                        DateUtils.shiftAndFormat(getNextMidnightTimestamp(timeStamp),
                            createUtcDateFormat("yyyy-MM-dd HH:mm"),
                            timeZoneOffset,
                            1)
                    )
                )
                // The shift passed here is the zone offset plus whole days of tradeDuration; for
                // example, tradeDuration 7 in a UTC+8 zone gives 28800000 + 7 × 86400000 =
                // 633600000 ms.
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_redemp_date),
                        DateUtils.shiftAndFormat(getSettlementTimestamp(timeStamp),
                            createUtcDateFormat("yyyy-MM-dd HH:mm"),
                            timeZoneOffset + tradeDuration * 86400000L,
                            1)
                    )
                )
            }
            2 -> {      // 申购
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_subscrip_amount),
                        tradeAmount
                    )
                )
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_subscrip_date),
                        formatTimeStamp(timeStamp, "yyyy-MM-dd HH:mm")
                    )
                )
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_interest_date),
                        DateUtils.shiftAndFormat(getNextMidnightTimestamp(timeStamp),
                            createUtcDateFormat("yyyy-MM-dd HH:mm"),
                            timeZoneOffset,
                            1)
                    )
                )
                // Unlike case 1, this row passes one fixed day (86400000 ms) on top of the zone
                // offset, whatever tradeDuration holds.
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_yesterday_interest_date),
                        DateUtils.shiftAndFormat(getSettlementTimestamp(timeStamp),
                            createUtcDateFormat("yyyy-MM-dd HH:mm"),
                            timeZoneOffset + 86400000L,
                            1)
                    )
                )
            }
            3 -> {      // 赎回
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_redemp_amount),
                        tradeAmount
                    )
                )
                results.add(
                    EarnTradeResultBean(
                        getString(R.string.earn_redemp_date),
                        formatTimeStamp(timeStamp, "yyyy-MM-dd HH:mm")
                    )
                )
            }
            else -> {}
        }
        return results
    }

    /**
     * These getters read the launching Intent on every access, so nothing is cached; a missing
     * string extra becomes "", a missing number 0, and a missing duration 1.
     */
    private val content get() = intent.getStringExtra("content") ?: ""

    private val timeStamp get() = intent.getLongExtra("time_stamp", 0)

    private val screenTitle get() = intent.getStringExtra("title") ?: ""

    private val tradeAmount get() = intent.getStringExtra("trade_amount") ?: ""

    private val operationType get() = intent.getIntExtra("oprt_type", 0)

    private val tradeDuration get() = intent.getIntExtra("trade_duration",1)

    /**
     * Offset of the device's default zone from UTC in milliseconds at the moment of reading,
     * daylight saving included; UTC+8 gives 28800000.
     */
    private val timeZoneOffset get() = TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()

    /**
     * Each call returns a new formatter pinned to UTC, so formatting and parsing in the date
     * helpers ignore the device's zone.
     */
    private fun createUtcDateFormat(format: String): SimpleDateFormat {
        return SimpleDateFormat(format).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    private fun initViews() {
        findViewById<TextView>(com.albera.bitmarket.R.id.earn_success_desc).text = content
        buildDetailItems().forEach {
            // Inflating with attachToRoot false takes layout params from the container without
            // adding the row; the explicit addView below is what places each row, in list order.
            val view = LayoutInflater.from(this).inflate(
                R.layout.earn_trade_result_detail_item,
                findViewById<LinearLayout>(com.albera.bitmarket.R.id.earn_content_container),
                false
            )
            view.findViewById<TextView>(com.albera.bitmarket.R.id.earn_tv_title).text = it.title
            view.findViewById<TextView>(com.albera.bitmarket.R.id.earn_tv_content).text = it.content
            findViewById<LinearLayout>(com.albera.bitmarket.R.id.earn_content_container).addView(view)
        }
        findViewById<TextView>(com.albera.bitmarket.R.id.earn_tv_go_2_earn).setAntiShakeClickListener {
            SensorsTracker.ProductTracker.trackGotoProduct("\u7406\u8d22\u7533\u8d2d\u786e\u8ba4\u9875\u9762")
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing EarnProductActivity to the front and
            // finishes the activities above it; this screen is then finished as well.
            Intent(this@ProductTradeResultActivity, EarnProductActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(this)
            }
            finish()
        }
        findViewById<TextView>(com.albera.bitmarket.R.id.earn_tv_go_2_assets).setAntiShakeClickListener {
            // The first entry of the application's activity list is compared with MainActivity by
            // name; an empty list counts as no match and leads to starting MainActivity instead.
            if (MyApplication.getInstance().activities.run {
                    if (this.isEmpty()) {
                        false
                    } else {
                        val topActivity = this[0] as Activity
                        MainActivity::class.java.name == topActivity.componentName.shortClassName
                    }
                }) {
                // 关闭多余的Activity
                closeExtraActivities()
            } else {
                Intent(this@ProductTradeResultActivity, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(this)
                }
            }
            finish()
        }
    }

    /**
     * Finishes every activity between the first and the last two of the list; with 5 entries
     * endIdx is 3, so indices 1 to 3 finish while 0 and 4 stay, and with fewer than 3 entries
     * nothing is finished.
     */
    private fun closeExtraActivities() {
        val endIdx = MyApplication.getInstance().activities.size - 2
        if (endIdx < 1) return
        MyApplication.getInstance().activities.forEachIndexed { index, activity ->
            if (index in 1..endIdx) activity.finish()
        }
    }

    private fun formatTimeStamp(timeStamp: Long, targetFormat: String): String {
        return DateFormatter.formatTime(timeStamp, targetFormat)
    }

    /**
     * The pattern keeps "00:00:00" as literal text, so the formatted string carries only the date
     * part; parsing it back in UTC yields that date's UTC midnight in milliseconds, with 86400000
     * (one day) passed as the shift.
     */
    private fun getNextMidnightTimestamp(utcTimeStamp: Long): Long {
        val t1 = DateUtils.shiftAndFormat(utcTimeStamp,
            createUtcDateFormat("yyyy-MM-dd 00:00:00"),
            86400000L,
            1)
        return DateUtils.parseToMillis(t1, createUtcDateFormat("yyyy-MM-dd HH:mm:ss"))
    }

    // 次日 04:15:00 (UTC) 的时间戳
    private fun getSettlementTimestamp(utcTimeStamp: Long): Long {
        // Passed to shiftAndFormat as its last argument, the same value the other callers in this
        // class pass.
        val countAtDay = 1
        // As in getNextMidnightTimestamp, "04:15:00" is literal text in the pattern, so only the
        // date comes from the timestamp and the time of day is fixed before parsing back in UTC.
        val t3 = DateUtils.shiftAndFormat(utcTimeStamp,
            createUtcDateFormat("yyyy-MM-dd 04:15:00"),
            86400000L,
            countAtDay).let {
            DateUtils.parseToMillis(it, createUtcDateFormat("yyyy-MM-dd HH:mm:ss"))
        }
        return t3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call, and initViews runs last because it
        // looks up views from this layout.
        setContentView(R.layout.earn_trade_result)
        // The toolbar is handed to setupToolbar first; the following let ignores the toolbar and
        // sets the activity title from the title extra.
        findViewById<Toolbar>(com.albera.bitmarket.R.id.earn_trade_result_toolbar)
            .apply { setupToolbar(this) }
            .let { title = screenTitle }
        initViews()
    }

}
