/*
 * Shows the first step of the binding flow. It inflates the tip layout and underlines a tip text
 * that opens a help web page, and it passes back and submit taps to the hosting activity. The host
 * must implement BindGoogleListener, which onAttach checks. The reference is held from onAttach
 * until onDetach. The nested interface is also the callback contract that the other fragments in
 * this package use to report to the same host.
 */
package com.albera.bitmarket.biz.account.authentication.google

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.ui.BaseFragment
import com.albera.core.ui.common.web.WebInfoActivity
import java.util.Locale

class GAuthInitFragment : BaseFragment() {

    /**
     * Set only in onAttach and cleared in onDetach. The click handlers use safe calls, so a tap
     * while it is null does nothing.
     */
    private var listener: BindGoogleListener? = null

    /**
     * Callbacks the host activity receives from the steps of the flow; this fragment itself only
     * calls onBack and onConfirm.
     */
    interface BindGoogleListener {
        fun onBack()

        fun onBindSucceeded()

        fun onConfirm()

        fun onSecretKeySubmitted(key: String)
    }

    fun getListener(): BindGoogleListener? {
        return this.listener
    }

    companion object Companion {
        fun create(): GAuthInitFragment {
            return GAuthInitFragment()
        }

        @SensorsDataInstrumented
        private fun openHelpPage(frag: GAuthInitFragment, v: View) {
            val activity = frag.activity
            if (activity != null) {
                val q = MyApplication.getInstance().local
                val locale = Locale.getDefault()
                if (q.lowercase(locale).startsWith("cn")) {
                    val string = frag.getString(com.alsavo.bitmarket.R.string.g_title)
                    WebInfoActivity.start(activity, string, "https://help.example/hc/zh-cn/articles/360005877374")
                } else {
                    val string2 = frag.getString(com.alsavo.bitmarket.R.string.g_title)
                    WebInfoActivity.start(activity, string2, "https://help.example/hc/en-us/articles/360005877374")
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    private fun setupTipView() {
        requireView().findViewById<TextView>(R.id.account_auth_tv_tip).apply {
            // 给文字添加下划线
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG

            setOnClickListener { v: View -> openHelpPage(this@GAuthInitFragment, v) }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BindGoogleListener) {
            this.listener = context
        } else {
            // Failing here means a host that cannot receive the step callbacks is found at attach
            // time, instead of later taps being silently dropped by the safe calls.
            throw  RuntimeException("$context must implement BindGoogleListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.alsavo.bitmarket.R.layout.account_auth_frag_google_tip, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists, because setupTipView and the lookups below use
        // requireView, which throws when there is no view.
        setupTipView()
        requireView().findViewById<View>(R.id.account_auth_btn_back).setAntiShakeClickListener {
            listener?.onBack()
        }
        requireView().findViewById<View>(R.id.account_auth_btn_submit).setAntiShakeClickListener {
            listener?.onConfirm()
        }
    }

}
