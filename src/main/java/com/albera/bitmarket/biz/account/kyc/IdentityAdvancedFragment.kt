/*
 * Shows the level-2 verification card, configured by the level and status that newInstance passes
 * in, and opens the KYC guide steps screen from its verify button. The arguments are read once in
 * onViewCreated, so later level or status changes don't reach an already created view.
 */
package com.albera.bitmarket.biz.account.kyc

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alsavo.bitmarket.R
import com.alsavo.kyc_ixrerex.KycGuideStepsActivity
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DebouncedClickListener

import kotlinx.android.synthetic.main.account_idetify_advanced.*

class IdentityAdvancedFragment : BaseFragment() {
    companion object {
        /**
         * Values go into arguments so they survive fragment recreation.
         */
        fun newInstance(kycStatus: Int, kycLevel: Int): IdentityAdvancedFragment {
            val fragment = IdentityAdvancedFragment()
            val bundle = Bundle()
            bundle.putInt("key_kyc_level", kycLevel)
            bundle.putInt("key_kyc_status", kycStatus)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.account_idetify_advanced

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // get returns Any?, compared here with 0; level 0 dims and disables the verify button.
        arguments?.get("key_kyc_level")?.let {
            if (it == 0) {
                identify_advanced_verify.alpha = 0.4f
                identify_advanced_verify.isEnabled = false
            }
        }

        arguments?.get("key_kyc_status")?.let {
            // Statuses 2 and 5 swap the button for the review view, 1 for the verified view; any
            // other status leaves the button as it is.
            when (it) {
                2, 5 -> {
                    identify_advanced_verify.hide()
                    identify_advanced_verify_review.show()
                }
                1 -> {
                    identify_advanced_verify.hide()
                    identify_advanced_verified.show()
                }
            }
        }
        identify_advanced_btc.text =
                getString(R.string.account_withdraw_btc_daily, "100")
        identify_advanced_level.text =
                getString(R.string.account_level) + "2 - " + getString(R.string.account_advanced)

        identify_advanced_verify.setOnClickListener(DebouncedClickListener({
            // The tracking call fires after the launch on each accepted click.
            startActivityForResult(Intent(requireContext(), KycGuideStepsActivity::class.java), 18)
            SensorsTracker.PageTracker.trackIdVerificationClick()
        }))
    }
}
