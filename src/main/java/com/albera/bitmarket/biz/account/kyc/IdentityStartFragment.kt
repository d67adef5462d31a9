/*
 * Shows the level-1 starter card and switches it to the verified state once the user's KYC level
 * reaches 1. onCreate takes the IdentifyViewModel scoped to the host activity and observes its
 * user-level state. onViewCreated fills the texts and wires the verify button to StarterActivity.
 * When that activity returns RESULT_OK, the view model reloads the user level, and the observer
 * swaps the verify button for the verified label.
 */
package com.albera.bitmarket.biz.account.kyc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as AlberaR
import com.albera.bitmarket.biz.account.data.model.UserLevel
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DebouncedClickListener

class IdentityStartFragment : BaseFragment() {

    /**
     * Stays null when the fragment has no activity in onCreate; every use goes through a safe
     * call, so nothing is then observed or reloaded.
     */
    private var viewModel: IdentifyViewModel? = null

    companion object {
        fun newInstance(level: Int): IdentityStartFragment {
            val fragment = IdentityStartFragment()
            val bundle = Bundle()
            bundle.putInt("key_level", level)
            fragment.arguments = bundle
            return fragment;
        }
    }

    private fun onUserLevelLoaded(resource: Resource<*>) {
        if (resource.status != DataStatus.SUCCESS)
            return

        // A payload that is not a BaseRespondModel, or one with null inner data, ends the handler
        // without touching the views.
        val data = (resource.data as? BaseRespondModel<*>)?.data ?: return
        // Only level 1 or higher changes the card; a lower level leaves the layout as inflated,
        // and nothing here switches it back.
        if (data is UserLevel && data.kycLevel >= 1) {
            ViewUtils.show(this@IdentityStartFragment.requireView().findViewById(AlberaR.id.identify_starter_verified))
            ViewUtils.hide(this@IdentityStartFragment.requireView().findViewById(AlberaR.id.identify_starter_verify))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(AlberaR.id.identify_starter_level).text = getString(R.string.account_level) + "1 - " + getString(R.string.account_starter)

        requireView().findViewById<View>(AlberaR.id.identify_starter_verify).setOnClickListener(DebouncedClickListener({
            // onActivityResult matches request code 17 to know that a result came from this
            // launch.
            startActivityForResult(Intent(requireContext(), StarterActivity::class.java), 17)
        }))

        requireView().findViewById<TextView>(AlberaR.id.identify_starter_btc).text = getString(R.string.account_withdraw_btc_daily, "0.06")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            viewModel?.requestUserLevel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProvider(it).get(IdentifyViewModel::class.java)
        }

        viewModel?.getUserLevelState()?.observe(this) { onUserLevelLoaded(it) }
    }

    override fun getLayoutId(): Int = R.layout.account_idetify_starter
}
