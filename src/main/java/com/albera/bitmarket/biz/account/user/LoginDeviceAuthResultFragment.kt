/*
 * Shows the result of device authorization from one boolean argument. Success shows a
 * link-coloured success icon, success texts and a confirm button. Failure shows a
 * secondary-coloured failure icon, failure texts and an authorize button. On success the button
 * finishes the host activity; on failure it calls dismissDeviceAuthResult, so the host must then
 * be a LoginActivity.
 */
package com.albera.bitmarket.biz.account.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.albera.core.ui.BaseFragment
import com.albera.core.widget.FontIconTextView

class LoginDeviceAuthResultFragment : BaseFragment() {

    companion object {
        /**
         * Stored under key_result and read back in onViewCreated.
         */
        fun newInstance(isSuccess: Boolean) = LoginDeviceAuthResultFragment().apply {
            arguments = Bundle().apply { putBoolean("key_result", isSuccess) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.account_device_auth_result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments nothing is filled in and the button gets no listener.
        arguments?.let {
            // A missing key defaults to false, which shows the failure layout.
            val isSuccess = it.getBoolean("key_result", false)
            if (isSuccess) {
                // The colour is set only while attached to an activity; the texts below are set
                // either way.
                activity?.let {
                    view.findViewById<FontIconTextView>(R.id.auth_result_icon).setTextColor(ContextCompat.getColor(it, R.color.color_link))
                }
                view.findViewById<FontIconTextView>(R.id.auth_result_icon).text = getString(R.string.app_icon_success)
                view.findViewById<TextView>(R.id.auth_result_title).text = getString(R.string.account_device_auth_success)
                view.findViewById<TextView>(R.id.auth_result_tips).text = getString(R.string.account_device_auth_result_success)
                view.findViewById<TextView>(R.id.auth_result_submit).text = getString(R.string.account_confirm)
            } else {
                activity?.let {
                    view.findViewById<FontIconTextView>(R.id.auth_result_icon).setTextColor(ContextCompat.getColor(it, R.color.color_secondary))
                }
                view.findViewById<FontIconTextView>(R.id.auth_result_icon).text = getString(R.string.app_icon_failed)
                view.findViewById<TextView>(R.id.auth_result_title).text = getString(R.string.account_device_auth_failed)
                view.findViewById<TextView>(R.id.auth_result_tips).text = getString(R.string.account_device_auth_result_failed)
                view.findViewById<TextView>(R.id.auth_result_submit).text = getString(R.string.account_authorize)
            }

            // isSuccess is captured when the view is created, so the click follows the layout that
            // was shown.
            view.findViewById<TextView>(R.id.auth_result_submit).setOnClickListener {
                if (isSuccess)
                    activity?.finish()
                else (activity as LoginActivity).dismissDeviceAuthResult()
            }
        }
    }
}
