/*
 * Shows a bottom-sheet dialog where the user narrows an earn history list by product, record type,
 * date range and coin, then hands the resulting EarnFilterInfo back through the result callback.
 * The filter arrives as a Parcelable argument read in onCreate, and draftFilter is filled from it
 * to supply the fixed date bounds for the pickers. Each tap writes straight into filter and then
 * re-runs the matching update method to restyle that section. All wiring happens in onViewCreated
 * because every update method calls requireView(). The coin is chosen in a separate activity, and
 * its result arrives in onActivityResult.
 */
package com.albera.bitmarket.biz.earn.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.assets.filter.EarnFilterProvider
import com.albera.bitmarket.biz.common.FilterDatePickerFragment
import com.albera.bitmarket.biz.spot.AssetCoinsDepositActivity
import com.albera.bitmarket.util.time.TimeUtils
import com.albera.core.ui.BaseBottomDialogFragment
import java.util.Date

class EarnHistoryFilterDialogFrag : BaseBottomDialogFragment() {
    /**
     * Working filter that every tap edits; when no argument was supplied it stays null, selections
     * change nothing and confirm skips the callback.
     */
    private var filter: EarnFilterInfo? = null
    private var resultCallback: ((EarnFilterInfo) -> Unit)? = null
    /**
     * Filled from the incoming filter in onCreate; only its initStartDate and initEndDate are
     * read, so the picker bounds do not follow later edits to filter.
     */
    private var draftFilter = EarnFilterInfo()
    /**
     * Upper bound passed to both date pickers: today when draftFilter has no initEndDate,
     * otherwise that string parsed with the yyyy-MM-dd pattern.
     */
    private fun initEndDate(): Date {
        return if (draftFilter.initEndDate.isNullOrEmpty()) TimeUtils.getNowDate() else TimeUtils.parseDate(
            draftFilter.initEndDate ?: "",
            "yyyy-MM-dd"
        )
    }

    /**
     * Lower bound passed to both date pickers, derived the same way from initStartDate.
     */
    private fun initStartDate(): Date {
        return if (draftFilter.initStartDate.isNullOrEmpty()) TimeUtils.getNowDate() else TimeUtils.parseDate(
            draftFilter.initStartDate ?: "",
            "yyyy-MM-dd"
        )
    }

    /**
     * Reset copies the default filter into the existing filter object instead of replacing it, so
     * confirm later passes that same instance, and then every section is repainted; confirm
     * invokes result only when filter is non-null and dismisses either way.
     */
    private fun initControlViews() {
        requireView().findViewById<View>(R.id.earn_history_filter_tv_reset).setAntiShakeClickListener {
            filter?.copyFrom(EarnFilterProvider.createDefaultFilter())
            updateProductViews()
            updateTypeViews()
            updateDateViews()
            updateCoinName()
        }
        requireView().findViewById<View>(R.id.earn_history_filter_tv_confirm).setAntiShakeClickListener {
            filter?.let { info -> result?.invoke(info) }
            dismissAllowingStateLoss()
        }
    }

    /**
     * Both date views open the same picker with the same bounds; only the preselected date
     * differs, taken from the current start or end value, or today when that value is empty.
     */
    private fun initDateViews() {
        updateDateViews()
        requireView().findViewById<View>(R.id.earn_history_filter_tv_date_start)
            .setAntiShakeClickListener {
                val date: Date
                date =
                    if (filter?.startDate.isNullOrEmpty()) TimeUtils.getNowDate() else TimeUtils.parseDate(
                        filter?.startDate ?: "",
                        "yyyy-MM-dd"
                    )
                FilterDatePickerFragment(
                    date,
                    initStartDate(), initEndDate()
                ).apply {
                    // Stores and shows the picked start, highlights the start field and
                    // unhighlights the end field, so only the last edited bound appears selected.
                    setDateCallback { startDateStr: String ->
                        filter?.startDate = startDateStr
                        this@EarnHistoryFilterDialogFrag.requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_start)
                            .setText(startDateStr)
                        styleFilterItem(
                            this@EarnHistoryFilterDialogFrag.requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_start),
                            true
                        )
                        styleFilterItem(
                            this@EarnHistoryFilterDialogFrag.requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_end),
                            false
                        )
                    }
                }.show(parentFragmentManager, "datePicker")
            }
            .run {
                requireView().findViewById<View>(R.id.earn_history_filter_tv_date_end)
                    .setAntiShakeClickListener {
                        val date: Date
                        date =
                            if (filter?.endDate.isNullOrEmpty()) TimeUtils.getNowDate() else TimeUtils.parseDate(
                                filter?.endDate ?: "",
                                "yyyy-MM-dd"
                            )
                        FilterDatePickerFragment(
                            date,
                            initStartDate(), initEndDate()
                        ).apply {
                            // Mirror of the start callback: stores the end, highlights the end
                            // field and unhighlights the start field.
                            setDateCallback { endDateStr: String ->
                                filter?.endDate = endDateStr
                                this@EarnHistoryFilterDialogFrag.requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_end)
                                    .setText(endDateStr)
                                styleFilterItem(
                                    this@EarnHistoryFilterDialogFrag.requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_start),
                                    false
                                )
                                styleFilterItem(
                                    this@EarnHistoryFilterDialogFrag.requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_end),
                                    true
                                )
                            }
                        }.show(parentFragmentManager, "datePicker")
                    }
            }
    }

    /**
     * Each product tap stores one of three fixed strings; updateProductViews matches on the same
     * strings, so a new product needs a branch there as well.
     */
    private fun initProductViews() {
        updateProductViews()
        requireView().findViewById<View>(R.id.earn_history_filter_tv_product_flex)
            .setAntiShakeClickListener {
                filter?.product = "flexible"
                updateProductViews()
            }
            .run {
                requireView().findViewById<View>(R.id.earn_history_filter_tv_product_fixed)
                    .setAntiShakeClickListener {
                        filter?.product = "fixed"
                        updateProductViews()
                    }
            }
            .run {
                requireView().findViewById<View>(R.id.earn_history_filter_tv_product_prom)
                    .setAntiShakeClickListener {
                        filter?.product = "promotions"
                        updateProductViews()
                    }
            }
    }

    /**
     * Same pattern as products, with three fixed type strings that updateTypeViews must match.
     */
    private fun initTypeViews() {
        updateTypeViews()
        requireView().findViewById<View>(R.id.earn_history_filter_tv_type_subscribe)
            .setAntiShakeClickListener {
                filter?.type = "subscribe"
                updateTypeViews()
            }
            .run {
                requireView().findViewById<View>(R.id.earn_history_filter_tv_type_redeem)
                    .setAntiShakeClickListener {
                        filter?.type = "redeem"
                        updateTypeViews()
                    }
            }
            .run {
                requireView().findViewById<View>(R.id.earn_history_filter_tv_type_interest)
                    .setAntiShakeClickListener {
                        filter?.type = "interest"
                        updateTypeViews()
                    }
            }
    }

    /**
     * A null coinType means no coin was chosen and shows the all label; otherwise the stored
     * coinName is shown, which may itself be null.
     */
    private fun updateCoinName() {
        requireView().findViewById<TextView>(R.id.earn_history_filter_tv_coin_name).text =
            if (filter?.coinType == null) getString(com.alsavo.bitmarket.R.string.account_all) else filter?.coinName
    }

    /**
     * Shows the stored dates and draws both date fields unselected, which also clears any
     * highlight left by a picker callback.
     */
    private fun updateDateViews() {
        requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_start)
            .text = filter?.startDate
        requireView().findViewById<TextView>(R.id.earn_history_filter_tv_date_end)
            .text = filter?.endDate
        styleFilterItem(
            requireView().findViewById(R.id.earn_history_filter_tv_date_start),
            false
        )
        styleFilterItem(requireView().findViewById(R.id.earn_history_filter_tv_date_end), false)
    }

    /**
     * A known product highlights exactly one of the three views; for null or any other string the
     * views keep whatever style they already had.
     */
    private fun updateProductViews() {
        val flexView = requireView().findViewById<TextView>(R.id.earn_history_filter_tv_product_flex)
        val fixView = requireView().findViewById<TextView>(R.id.earn_history_filter_tv_product_fixed)
        val promoView =
            requireView().findViewById<TextView>(R.id.earn_history_filter_tv_product_prom)
        when (filter?.product) {
            "flexible" -> {
                styleFilterItem(flexView, true)
                styleFilterItem(fixView, false)
                styleFilterItem(promoView, false)
            }
            "promotions" -> {
                styleFilterItem(flexView, false)
                styleFilterItem(fixView, false)
                styleFilterItem(promoView, true)
            }
            "fixed" -> {
                styleFilterItem(flexView, false)
                styleFilterItem(fixView, true)
                styleFilterItem(promoView, false)
            }
            else -> {}
        }
    }

    /**
     * As with products, an unknown or null type leaves all three views untouched.
     */
    private fun updateTypeViews() {
        val subscribeView =
            requireView().findViewById<TextView>(R.id.earn_history_filter_tv_type_subscribe)
        val redeemView =
            requireView().findViewById<TextView>(R.id.earn_history_filter_tv_type_redeem)
        val interestView =
            requireView().findViewById<TextView>(R.id.earn_history_filter_tv_type_interest)
        when (filter?.type) {
            "subscribe" -> {
                styleFilterItem(subscribeView, true)
                styleFilterItem(redeemView, false)
                styleFilterItem(interestView, false)
            }
            "redeem" -> {
                styleFilterItem(subscribeView, false)
                styleFilterItem(redeemView, true)
                styleFilterItem(interestView, false)
            }
            "interest" -> {
                styleFilterItem(subscribeView, false)
                styleFilterItem(redeemView, false)
                styleFilterItem(interestView, true)
            }
            else -> {}
        }
    }

    /**
     * Selected items get the accent text color and an accent background at alpha 10 of 255,
     * roughly 4 percent opacity; unselected items get the primary color and a fully opaque outline
     * background.
     */
    private fun styleFilterItem(itemView: TextView, isSelected: Boolean) {
        if (isSelected) {
            itemView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    com.alsavo.bitmarket.R.color.colorAccent
                )
            )
            itemView.setBackgroundResource(com.alsavo.bitmarket.R.drawable.core_bg_corner_4_accent)
            // The alpha must follow setBackgroundResource because it applies to the drawable that
            // call has just installed.
            itemView.background.alpha = 10
        } else {
            itemView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    com.alsavo.bitmarket.R.color.color_primary
                )
            )
            itemView.setBackgroundResource(com.alsavo.bitmarket.R.drawable.core_bg_corner_4_bgline)
            itemView.background.alpha = 255
        }
    }

    override fun getLayoutId(): Int = com.alsavo.bitmarket.R.layout.earn_history_filter_dlg

    /**
     * Reads the filter before any view exists, so the update methods called from onViewCreated
     * already see it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = arguments?.getParcelable("arg_filter_bean")
        filter?.let { draftFilter.copyFrom(it) }
    }

    /**
     * Product, type and date setup each paint their views before attaching listeners, and this
     * must run here rather than in onCreate because every step looks views up through
     * requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initProductViews()
        initTypeViews()
        initDateViews()
        updateCoinName()
        initControlViews()
        requireView()
            .findViewById<View>(R.id.earn_history_filter_tv_all_container)
            .setAntiShakeClickListener {
                // 10000000 is the request code that onActivityResult checks; changing one without
                // the other drops the coin result.
                AssetCoinsDepositActivity.startForResult(
                    this,
                    163, 10000000
                )
            }
        requireView().findViewById<View>(R.id.earn_history_filter_tv_close)
            .setAntiShakeClickListener {
                dismissAllowingStateLoss()
            }
    }

    /**
     * Ignores any result that is not RESULT_OK. A missing coin type extra defaults to 999, which,
     * like a null intent, clears both coin fields so the all label shows; any other value stores
     * type and name together, e.g. a returned type 3 with a name shows that name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 10000000) {
            val coinType = data?.getIntExtra(
                "result_coin_type",
                999
            )
            val coinName = data?.getStringExtra(
                "result_coin_name"
            )
            if (coinType == null || coinType == 999) {
                filter?.coinType = null
                filter?.coinName = null
            } else {
                filter?.coinType = coinType
                filter?.coinName = coinName
            }
            updateCoinName()
        }
    }

    /**
     * Callback that confirm invokes with the edited filter; set it after newInstance and before
     * the user confirms. It is an ordinary field, so a fragment recreated by the system starts
     * with no callback.
     */
    var result: ((EarnFilterInfo) -> Unit)?
        get() = resultCallback
        set(value) {
            resultCallback = value
        }

    companion object {
        /**
         * Puts the filter in the arguments bundle under the key onCreate reads; arguments are kept
         * when the fragment is recreated, unlike the callback.
         */
        fun newInstance(coinBean: EarnFilterInfo): EarnHistoryFilterDialogFrag {
            val fragment =
                EarnHistoryFilterDialogFrag()
            val args = Bundle()
            args.putParcelable("arg_filter_bean", coinBean)
            fragment.arguments = args
            return fragment
        }
    }
}
