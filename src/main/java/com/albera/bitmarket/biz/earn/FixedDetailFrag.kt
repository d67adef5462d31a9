/*
 * Shows the detail of a single fixed-term earn holding. The holding id and product type come from
 * the arguments bundle. When the view is created, the toolbar is set up and one request fetches
 * the holding detail; on success, renderDetail copies its fields into the layout. The product type
 * only picks the savings label, while the request itself always asks for fixed data.
 */
package com.albera.bitmarket.biz.earn

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.earn.bean.HoldingAssetDetail
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.coroutine.http.Request
import com.albera.core.config.http.EndpointChecker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter

class FixedDetailFrag : BaseFragment() {

    /**
     * Read from the arguments on every access; an empty string is used when no id was passed.
     */
    private val sumId: String
        get() = arguments?.getString(ARG_SUM_ID) ?: ""

    /**
     * Only decides whether the label reads fixed savings or activity savings.
     */
    private val earnType: String
        get() = arguments?.getString(ARG_EARN_TYPE) ?: ""
    companion object {
        private const val ARG_SUM_ID = "arg_sum_id"
        private const val ARG_EARN_TYPE = "arg_earn_type"
        /**
         * The product id is stored under the sum-id key and later sent as the id of the holding to
         * fetch.
         */
        fun newInstance(productType: String , productId: String) = FixedDetailFrag().apply {
            arguments = Bundle().apply {
                putString(ARG_EARN_TYPE, productType)
                putString(ARG_SUM_ID, productId)
            }
        }
    }
    override fun getLayoutId(): Int = com.alsavo.bitmarket.R.layout.earn_act_fix_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view.findViewById<Toolbar>(R.id.earn_fix_detail_toolbar))

        val request = Request<HoldingAssetDetail>()
        request.loader {
            getEarnDetail(sumId)
        }
        request.onSuccess {
            renderDetail(it)
        }
        request.request(this)

    }

    private suspend fun getEarnDetail(sumId: String): HoldingAssetDetail {
        // The type sent to the server is always "fixed", whatever earnType the fragment was
        // created with.
        return EarnDataManager.getInstance().getEarnService().getEarnAssetsFixedDetail(
            "fixed",
            sumId
        ).data
    }

    private fun renderDetail(response: HoldingAssetDetail) {
        // When fixedData is null, nothing is rendered and the layout keeps its default content.
        response.fixedData?.run {
            // Inside run, this refers to the fixed data, so the fragment reference must be
            // qualified for the image loader.
            GlideUtils.withFragment(this@FixedDetailFrag)
                .loadFromUrl(EndpointChecker.resolveUrl(this.coinIcon ?: ""))
                .placeholder(com.alsavo.bitmarket.R.drawable.pic_coin_default)
                .into(requireView().findViewById<ImageView>(R.id.earn_fix_detail_coin_img))

            requireView().findViewById<TextView>(R.id.earn_fix_detail_coin_name).text = coinName

            requireView().findViewById<TextView>(R.id.earn_fix_detail_type).text = if (earnType == "fixed") {
                getString(com.alsavo.bitmarket.R.string.earn_fixed_savings)
            } else {
                getString(com.alsavo.bitmarket.R.string.earn_activities_savings)
            }

            // For example, a lotAmount of 3 shows as "3" followed by a space and the localized lot
            // word.
            requireView().findViewById<TextView>(R.id.earn_fix_detail_total_lot).text =
                "$lotAmount ${getString(com.alsavo.bitmarket.R.string.earn_lot)}"
            requireView().findViewById<TextView>(R.id.earn_fix_detail_total_amount).apply {
                // The amount is cut to at most 8 decimals and followed by the coin name.
                text = "${NumberFormatter.limitDecimals(totalAmount, 8)} $coinName"
            }
            requireView().findViewById<TextView>(R.id.earn_fix_detail_est_interest_yearly).text = annualYield

            // The subscribe, interest start and redemption timestamps all share the year-month-day
            // pattern.
            requireView().findViewById<TextView>(R.id.earn_fix_detail_subscribe_day).text = DateFormatter.formatTime(subscribeDate, "yyyy-MM-dd")
            requireView().findViewById<TextView>(R.id.earn_fix_detail_duration).text =
                "$lockDays ${getString(com.alsavo.bitmarket.R.string.account_earn_days)}"

            requireView().findViewById<TextView>(R.id.earn_fix_detail_active_day).text = DateFormatter.formatTime(interestDate, "yyyy-MM-dd")

            requireView().findViewById<TextView>(R.id.earn_fix_detail_redemption_day).text = DateFormatter.formatTime(redemptionDate, "yyyy-MM-dd")

            // Estimated interest uses the same 8-decimal limit and coin-name suffix as the total
            // amount.
            requireView().findViewById<TextView>(R.id.earn_fix_detail_est_interest).text = "${NumberFormatter.limitDecimals(estimatedInterest, 8)} $coinName"

        }
    }
}
