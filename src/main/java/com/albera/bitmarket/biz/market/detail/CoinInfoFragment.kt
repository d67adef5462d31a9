/*
 * Shows a coin's profile and rating. `newInstance` stores the coin name and `onCreate` reads it.
 * `onViewCreated` gets a `DetailViewModel` for this fragment, observes its coin info LiveData and
 * asks it to load the name with the "TOKEN_INSIGHT" source. Successful results reach `updateUi`,
 * which fills the text views, loads the icon and colours the rating by grade. It then binds the
 * website and white paper links, which open in `WebInfoActivity` and report the click to Sensors
 * analytics. Results with any other status leave the screen unchanged.
 */
package com.albera.bitmarket.biz.market.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.bitmarket.biz.market.data.modle.CoinInfo
import com.albera.core.ext.ViewUtils
import com.albera.core.config.http.EndpointChecker
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseFragment
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.GlideUtils
import kotlinx.android.synthetic.main.market_coin_detail.*

class CoinInfoFragment : BaseFragment() {
    // Null when no argument was given; then no load is requested and the views keep their layout
    // content.
    private var coinName: String?=null
    // Readable from outside but assigned only here; it stays null until `onViewCreated` runs.
    var viewModel: DetailViewModel? = null
        private set




    override fun getLayoutId(): Int {
        return R.layout.market_coin_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coinName = arguments?.getString("key_coin_name")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `ViewModelProviders.of(this)` scopes the ViewModel to this fragment, so the same
        // instance is returned across configuration changes.
        viewModel = ViewModelProviders.of(this).get(DetailViewModel::class.java)
        viewModel?.run {
            // The fragment itself, not its view lifecycle, is the LifecycleOwner, so the observer
            // stays registered until the fragment is destroyed.
            getCoinInfoLiveData().observe(this@CoinInfoFragment, Observer { updateUi(this@CoinInfoFragment,it) })
        }
        coinName?.let {
            // The observer is registered before the load starts, so the result is delivered
            // through it.
            viewModel?.loadCoinInfo(it,"TOKEN_INSIGHT")
        }
    }



    companion object {
        fun newInstance(coinName: String): CoinInfoFragment {
            val fragment = CoinInfoFragment()

            val args = Bundle()
            args.putString("key_coin_name", coinName)
            fragment.arguments = args
            return fragment
        }

        /**
         * Lives in the companion, so it takes the fragment explicitly. It ignores non-SUCCESS
         * statuses and null data. Each `details` field is read null-safely, so a missing details
         * object puts empty text in those views.
         */
        private fun updateUi(fragment:CoinInfoFragment,it: Resource<CoinInfo>) {
            if (it.status == DataStatus.SUCCESS) {
                val info = it.data
                info?.run {
                    iconUrl?.let {
                        // The icon URL is passed through `EndpointChecker.resolveUrl` before Glide
                        // loads it into the image view.
                        GlideUtils.withFragment(fragment).load(EndpointChecker.resolveUrl(it)).into(fragment.market_coin_image)
                    }
                    fragment.market_coin_name.text = details?.coinAbbreviation
                    fragment.market_coin_detailName.text = details?.coinFullName
                    fragment.market_coin_issuedDate.text = details?.issueDate
                    fragment.market_coin_issuedPrice.text = details?.issuePrice
                    fragment.market_coin_circulating.text = details?.circulating
                    fragment.market_coin_total.text = details?.totalSupply
                    fragment.market_coin_website.text = details?.websiteUrl
                    fragment.market_coin_whitePaper.text = details?.whitePaperUrl
                    fragment.market_project_desc.text = details?.projectDetailedIntroduction
                    // When rating is null this whole block is skipped and the rating views keep
                    // their layout state.
                    rating?.run {
                        fragment.market_level_rating.text = levelResult
                        // `getLevelColor` returns a colour resource id; `ContextCompat.getColor`
                        // turns it into the actual colour value.
                        fragment.market_level_rating.setBackgroundColor(
                                ContextCompat.getColor(fragment.requireContext(), fragment.getLevelColor(levelResult)))
                        fragment.market_project_rating.text = description
                        fragment.market_level_rating_desc.text = anticipation
                        fragment.market_level_rating_desc.setTextColor(
                                ContextCompat.getColor(fragment.requireContext(), fragment.getLevelColor(levelResult)))
                        fragment.market_coin_warning.text = warning
                        // These views are only shown here, never hidden, so they appear only when
                        // a grade is present.
                        if (levelResult != null) {
                            ViewUtils.show(fragment.market_tv_rating)
                            ViewUtils.show(fragment.market_level_rating)
                            ViewUtils.show(fragment.market_level_rating_desc)
                        }
                    }
                    // A click listener is attached only for links that are not null.
                    fragment.bindLinks(details?.websiteUrl, details?.whitePaperUrl)
                }
            }
        }

        /**
         * Opens the link with an empty title, only while the fragment is attached to an activity;
         * the click is recorded either way.
         */
        private fun openWhitePaper(fragment: CoinInfoFragment,s: String,p0:View) {
            fragment.activity?.let {activity->
                WebInfoActivity.start(activity, "", s)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(p0)
        }

        private fun openOfficialSite(fragment: CoinInfoFragment,s: String,p0:View) {
            fragment.activity?.let { act ->
                WebInfoActivity.start(act, "", s)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(p0)
        }
    }

    @SuppressLint("DefaultLocale")
    private fun getLevelColor(level: String?): Int {
        return when (level?.lowercase()) {
            "aa" -> R.color.level_aa
            "aaa" -> R.color.level_aaa
            "a" -> R.color.level_a
            "bb" -> R.color.level_bb
            "bbb" -> R.color.level_bbb
            "b" -> R.color.level_b
            "cc" -> R.color.level_cc
            "ccc" -> R.color.level_ccc
            "c" -> R.color.level_c
            "d" -> R.color.level_d
            else -> R.color.color_pop
        }
    }

    private fun bindLinks(officialSite: String?,whiteBookLink:String?) {
        // `s` is the captured URL, and `it` is the clicked view that is passed on for click
        // tracking.
        officialSite?.let {s->market_coin_website.setOnClickListener { openOfficialSite(this,s,it) } }
        whiteBookLink?.let {s->market_coin_whitePaper.setOnClickListener { openWhitePaper(this,s,it) } }
    }
}
