/*
 * Shows the detail of one flexible savings holding: it loads the holding from the earn service and
 * binds its amounts, yield, coin icon, buy button state and auto-subscribe switch. The coin id,
 * name and product id come in through the fragment arguments, and every request and every child
 * tab reads them from there. After a successful switch, the auto-subscribe state is posted on an
 * event channel. A refresh event on another channel reloads the detail. The buy and redeem buttons
 * open their own sheets, and the pager below holds three record tabs built for the same product.
 */
package com.albera.bitmarket.biz.earn

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.alsavo.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.common.showWarning
import com.albera.bitmarket.biz.earn.bean.EarnFlexibleAutoSubscribeState
import com.albera.bitmarket.biz.earn.bean.HoldingAssetDetail
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.core.config.http.EndpointChecker
import com.albera.core.coroutine.http.Request
import com.albera.core.event.LiveDataBus
import com.albera.core.ui.BaseFragment
import com.albera.core.util.CommonDialog
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter

class FlexibleDetailFrag : BaseFragment() {

    private var popupWindow: PopupWindow? = null
    private var subscribeTab: FlexibleTabFragment? = null
    private var redeemTab: FlexibleTabFragment? = null
    private var interestTab: FlexibleTabFragment? = null
    /**
     * Local copy of the server's auto-subscribe flag. Only updateAutoSubscribeIcon writes it. It
     * decides whether a checkbox tap turns the feature off at once or first asks for confirmation.
     */
    private var autoSubscribe = false
    private lateinit var mLayoutInflater: LayoutInflater
    /**
     * Total held amount from the last successful detail load, passed on to the redeem sheet. It
     * stays empty until the first load succeeds.
     */
    private var totalAmount = ""

    override fun getLayoutId(): Int {
        return R.layout.earn_act_flex_detail
    }

    companion object Factory {
        /**
         * The argument keys written here are the ones the three getters below read back. Each
         * getter yields an empty string when its argument is missing.
         */
        fun create(coinId: String, coinName: String, productId: String): FlexibleDetailFrag {
            return FlexibleDetailFrag().apply {
                this.arguments = Bundle().apply {
                    putString("arg_coin_id", coinId)
                    putString("arg_coin_name", coinName)
                    putString("arg_product_id", productId)
                }
            }
        }
    }

    private fun getCoinId(): String {
        return arguments?.getString("arg_coin_id") ?: ""
    }

    private fun getCoinName(): String {
        return arguments?.getString("arg_coin_name") ?: ""
    }

    private fun getProductId(): String {
        return arguments?.getString("arg_product_id") ?: ""
    }

    /**
     * The offscreen limit is set to the page count so that every tab stays alive when the user
     * swipes. setupWithViewPager takes the tab labels from the adapter's getPageTitle.
     */
    private fun setupTabs() {
        val tabTitles = resources.getStringArray(R.array.account_earn_flexible_tab_titles)
        val adapter = FlexiblePagerAdapter(childFragmentManager, tabTitles)
        requireView().findViewById<ViewPager>(R.id.earn_flex_vp_container).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.earn_flex_vp_container).offscreenPageLimit = adapter.count
        requireView().findViewById<TabLayout>(R.id.earn_flex_tl_title)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.earn_flex_vp_container))
    }

    /**
     * The view must exist before requestData runs, because bindDetail and the icon updates look up
     * views with requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(R.id.earn_flex_detail_toolbar))
        setupTabs()
        requireView().findViewById<View>(R.id.earn_flex_detail_auto_subscribe_container_icon)
            .setAntiShakeClickListener {
                showAutoSubscribeWarningPop()
            }
        requireView().findViewById<View>(R.id.earn_flex_detail_auto_subscribe_container_cb)
            .setAntiShakeClickListener {

                // Turning the feature off sends flag 0 with no prompt. Turning it on goes through
                // showWarningDialog, which sends flag 1 only after the user confirms.
                if (autoSubscribe) {
                    requestSwitchAutoSubscribe(getProductId(), 0)
                } else {
                    showWarningDialog()
                }
            }
        requestData()

        requireView().findViewById<View>(R.id.earn_flex_btn_redemption)
            .setAntiShakeClickListener {
                activity?.supportFragmentManager?.let { fm ->
                    RedeemFlexibleFrag.newInstance(getCoinId(), getCoinName(),getProductId(),totalAmount).show(fm, SubscribeFlexibleFrag.toString())
                }
            }

        requireView().findViewById<View>(R.id.earn_flex_btn_buy)
            .setAntiShakeClickListener {
                activity?.supportFragmentManager?.let { fm ->
                    SubscribeFlexibleFrag.newInstance(getCoinName(), getProductId()).show(fm, SubscribeFlexibleFrag.toString())
                }
            }

        // The channel is observed with the view lifecycle, so events stop arriving once the view
        // is destroyed. Each event reloads the detail, whatever its payload.
        LiveDataBus.getInstance().getChannel("event_key_refresh_earn_list")
            .observe(viewLifecycleOwner) { handleRefreshEvent(it) }
    }

    private fun handleRefreshEvent(msg: Any) {
        requestData()
    }

    /**
     * Asks the earn service for the holding detail, passing the literal product type "flexible"
     * with the coin and product ids, and returns the data of the response.
     */
    private suspend fun getEarnDetail(coinId:String,productId:String): HoldingAssetDetail {
        return EarnDataManager.getInstance().getEarnService().getEarnAssetsFlexibleDetail("flexible",coinId, productId).data
    }


    /**
     * The request is bound to this fragment, and only its success path is handled here by binding
     * the result.
     */
    private fun requestData() {
        Request<HoldingAssetDetail>().apply {
            loader { getEarnDetail(getCoinId(), getProductId()) }
            onSuccess {
                bindDetail(it)
            }
        }.request(this)
    }

    private suspend fun requestAutoSubscribe(productId: String, autoSubscribeFlag: Int): Any {
        return EarnDataManager.getInstance().getEarnService().requestAutoSubscribe(productId, autoSubscribeFlag).data
    }

    /**
     * The icon and the local flag change only after the server accepts the switch, so a failed
     * request leaves the switch as it was. The posted state carries the product id, so listeners
     * can tell which product changed.
     */
    private fun requestSwitchAutoSubscribe(productId: String, autoSubscribeFlag: Int) {
        Request<Any>().apply {
            loader { requestAutoSubscribe(productId, autoSubscribeFlag) }
            onSuccess {
                updateAutoSubscribeIcon(autoSubscribeFlag == 1)
                LiveDataBus.getInstance().getChannel("event_key_earn_flexible_auto_subscribe")
                    .postValue(EarnFlexibleAutoSubscribeState(getProductId(),autoSubscribeFlag))
            }
        }.request(this)
    }

    /**
     * If flexibleData is null, the whole block is skipped and the views keep what they showed
     * before. Inside apply, autoSubscribe is the bean's integer field, and only 1 counts as
     * enabled.
     */
    private fun bindDetail(bean: HoldingAssetDetail) {
        bean.flexibleData?.apply {
            updateAutoSubscribeIcon(autoSubscribe == 1 )
            updateBuyButton(soldOut, state)
            GlideUtils.withFragment(this@FlexibleDetailFrag)
                .loadFromUrl(EndpointChecker.resolveUrl(coinIcon ?: ""))
                .placeholder(R.drawable.pic_coin_default)
                .into(requireView().findViewById<ImageView>(R.id.earn_flex_detail_coin_img))
            // The fragment qualifier is needed because, inside apply, the bare name totalAmount
            // refers to the bean's field, not the cached copy.
            this@FlexibleDetailFrag.totalAmount = this.totalAmount


            requireView().findViewById<TextView>(R.id.earn_flex_detail_coin_name).text = coinName
            requireView().findViewById<TextView>(R.id.earn_flex_detail_product_type).text =
                getString(R.string.earn_flexible_savings)
            // The total and accruing amounts get thousands separators. Today's subscription, the
            // redeeming amount and the cumulative interest are shown exactly as received.
            requireView().findViewById<TextView>(R.id.earn_flex_detail_coin_total_amount).text =
                NumberFormatter.addThousandsSeparator(totalAmount) + " " + coinName
            requireView().findViewById<TextView>(R.id.earn_flex_detail_interesting_amount).text =
                NumberFormatter.addThousandsSeparator(accruingInterest) + " " + coinName
            requireView().findViewById<TextView>(R.id.earn_flex_detail_coin_buy_today).text =
                "${todaySubscription} ${coinName}"
            requireView().findViewById<TextView>(R.id.earn_flex_detail_redeeming).text  =
                "${redeeming} ${coinName}"
            requireView().findViewById<TextView>(R.id.earn_flex_detail_coin_total_interests).text  =
                "${cumulativeInterest} ${coinName}"

            requireView().findViewById<TextView>(R.id.earn_flex_detail_coin_refer_annul).text = annualYield
        }
    }

    /**
     * The only writer of the autoSubscribe flag, which keeps the flag and the checkbox image in
     * step.
     */
    private fun updateAutoSubscribeIcon(enable: Boolean) {
        autoSubscribe = enable
        requireView().findViewById<ImageView>(R.id.earn_flex_detail_auto_subscribe_container_cb).setImageResource(
            if (autoSubscribe) R.drawable.earn_ic_auto_subscribe_checked else R.drawable.earn_ic_auto_subscribe_uncheck
        )
    }

    /**
     * The inflater and the popup are created on first use and kept for later taps.
     */
    private fun showAutoSubscribeWarningPop() {
        if (!this::mLayoutInflater.isInitialized) {
            mLayoutInflater = LayoutInflater.from(context)
        }
        if (popupWindow == null) {
            popupWindow = PopupWindow()
        }
        val text = SpannableString(getString(R.string.earn_detail_auto_subscribe_summary))
        popupWindow!!.showWarning(requireContext(), requireView().findViewById(R.id.earn_flex_detail_auto_subscribe_container_icon), text) {

        }
    }

    /**
     * The two texts are joined, and only the second is made bold. For example, if desc1 has 10
     * characters and desc2 has 5, the bold span covers offsets 10 to 15.
     */
    private fun showWarningDialog() {
        val desc1 = getString(R.string.earn_auto_subscribe_summary)
        val desc2 = getString(R.string.earn_auto_subscribe_summary2)
        val concatText = SpannableString("${desc1}${desc2}")
        concatText.setSpan(StyleSpan(Typeface.BOLD), desc1.length, desc1.length + desc2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        CommonDialog().apply {
            title = getString(R.string.earn_auto_subscribe)
            spannableMessage = concatText
            closeVisible = true
            positiveText = getString(R.string.ok)
            // Confirming sends flag 1 and closes the dialog at once, without waiting for the
            // request. The icon then changes only if the request succeeds.
            positiveListener = {
                requestSwitchAutoSubscribe(getProductId(), 1)
                it.dismiss()
            }
        }.create(requireContext()).show()
    }



    /**
     * A nonzero soldOut shows the sold-out label on a disabled button. With soldOut 0, the button
     * shows the subscribe label, but it is disabled when state is exactly "stop". The equals call
     * also handles a null state, which leaves the button enabled.
     */
    private fun updateBuyButton(soldOut: Int, state: String?) {
        if (soldOut == 0) {
            requireView().findViewById<TextView>(R.id.earn_flex_btn_buy).text = getString(R.string.earn_subscribe)
            requireView().findViewById<TextView>(R.id.earn_flex_btn_buy).setBackgroundResource(R.drawable.bg_positive_button)
            requireView().findViewById<TextView>(R.id.earn_flex_btn_buy).isEnabled = !"stop".equals(state)
        } else {
            requireView().findViewById<TextView>(R.id.earn_flex_btn_buy).text = getString(R.string.earn_sold_out)
            requireView().findViewById<TextView>(R.id.earn_flex_btn_buy).setBackgroundResource(R.drawable.bg_button_disable)
            requireView().findViewById<TextView>(R.id.earn_flex_btn_buy).isEnabled = false
        }
    }

    /**
     * Declared inner so it can read the fragment's argument getters and keep references to the
     * tabs it builds in the fragment's fields.
     */
    inner class FlexiblePagerAdapter(fm: FragmentManager, private val titles: Array<String>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Positions 0, 1 and 2 build the subscribe, redeem and interest tabs. Any other
                // position builds one more subscribe tab, which is not stored.
                0 -> FlexibleTabFragment.newInstance(getCoinId(), getCoinName(), getProductId(), "subscribe").also { subscribeTab = it }
                1 -> FlexibleTabFragment.newInstance(getCoinId(), getCoinName(), getProductId(), "redeem").also { redeemTab = it }
                2 -> FlexibleTabFragment.newInstance(getCoinId(), getCoinName(), getProductId(), "interest").also { interestTab = it }
                else -> FlexibleTabFragment.newInstance(getCoinId(), getCoinName(), getProductId(), "subscribe")
            }
        }

        /**
         * The page count follows the length of the title array, while getItem gives distinct tabs
         * only for the first three positions.
         */
        override fun getCount(): Int = titles.size

        override fun getPageTitle(position: Int): String = titles[position]
    }
}
