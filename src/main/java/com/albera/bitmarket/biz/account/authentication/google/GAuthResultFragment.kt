/*
 * Shows the result screen of the binding flow, with a toolbar and a submit button that passes
 * onConfirm to the host. The "arg_show_change_bottom" argument decides whether that button is
 * visible.
 */
package com.albera.bitmarket.biz.account.authentication.google

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.ui.BaseFragment

class GAuthResultFragment : BaseFragment() {

    companion object {
        fun newInstance(showChangeBottom: Boolean): GAuthResultFragment {
            val fragment = GAuthResultFragment()
            val args = Bundle()
            args.putBoolean("arg_show_change_bottom", showChangeBottom)
            fragment.arguments = args
            return fragment
        }
    }

    private var listener: GAuthInitFragment.BindGoogleListener? = null
    /**
     * Defaults to true, so the button stays visible when the fragment is created without
     * arguments.
     */
    private var showChangeBottom = true

    fun getListener(): GAuthInitFragment.BindGoogleListener? {
        return listener
    }

    override fun onAttach(context: Context) {
        // Unlike the other steps, this one accepts a host without BindGoogleListener. The listener
        // then stays null and the submit tap does nothing.
        super.onAttach(context)
        if (context is GAuthInitFragment.BindGoogleListener) {
            this.listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            showChangeBottom = arguments!!.getBoolean("arg_show_change_bottom")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.alsavo.bitmarket.R.layout.account_auth_frag_google_auth_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!showChangeBottom) {
            val btnSubmit = getView()?.findViewById<TextView>(R.id.account_auth_btn_submit)
            btnSubmit?.visibility = View.GONE
        }
        setupToolbar(getView()?.findViewById<Toolbar>(R.id.account_auth_v_title))

        // The handler is attached even when the button was hidden above, so it only has an effect
        // while the button is visible.
        requireView().findViewById<View>(R.id.account_auth_btn_submit).setAntiShakeClickListener {
            listener?.onConfirm()
        }
    }

}
