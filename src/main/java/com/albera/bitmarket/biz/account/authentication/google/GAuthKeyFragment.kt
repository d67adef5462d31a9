/*
 * Displays the verifier's secret key and passes it on to the host. When the view is created, it
 * asks GoogleValidatePresenter for the key. showGoogleValidate then writes the returned totpKey
 * into the key text view or shows the server error. The submit button reads that text view and
 * hands its content to onSecretKeySubmitted, so what is submitted is whatever the view holds when
 * it is tapped.
 */
package com.albera.bitmarket.biz.account.authentication.google

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.callback.GoogleValidatePresenter
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.net.response.UserAddValidateGoogleResp
import com.albera.bitmarket.ui.BaseFragment

class GAuthKeyFragment : BaseFragment(), GoogleValidatePresenter.GoogleValidateView {

    companion object {
        fun create(): GAuthKeyFragment {
            return GAuthKeyFragment()
        }

        @SensorsDataInstrumented
        private fun onSubmitClick(frag: GAuthKeyFragment, v: View) {
            frag.getListener()?.onSecretKeySubmitted(frag.requireView().findViewById<TextView>(R.id.account_auth_tv_s_key).text.toString())
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    private var listener: GAuthInitFragment.BindGoogleListener? = null
    private var presenter: GoogleValidatePresenter? = null

    override fun showGoogleValidate(resp: UserAddValidateGoogleResp) {
        if (resp.isSuc) {
            // view is null if the reply arrives after the view is gone, and in that case the key
            // is dropped.
            view?.findViewById<TextView>(R.id.account_auth_tv_s_key)?.text = resp.data.totpKey
        } else {
            ErrorResponseHandler.showErrorToast(resp, context)
        }
    }

    private fun loadKey() {
        presenter?.loadGoogleValidate()
    }

    fun initView() {
        requireView().findViewById<View>(R.id.account_auth_btn_back).setAntiShakeClickListener {
            listener?.onBack()
        }

        requireView().findViewById<TextView>(R.id.account_auth_btn_submit).setOnClickListener { v -> onSubmitClick(this@GAuthKeyFragment, v) }
    }

    fun getListener(): GAuthInitFragment.BindGoogleListener? {
        return listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GAuthInitFragment.BindGoogleListener) {
            this.listener = context
        } else {
            throw RuntimeException("$context must implement BindPhoneListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before onViewCreated, which needs it for loadKey; the safe call in loadKey does
        // nothing if it is missing.
        presenter = GoogleValidatePresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.alsavo.bitmarket.R.layout.account_auth_frag_google_key, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadKey()
        initView()
    }
}
