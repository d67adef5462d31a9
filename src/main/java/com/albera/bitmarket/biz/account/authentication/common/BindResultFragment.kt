/*
 * Shows the outcome of binding an email address or phone number: a success icon, the masked value,
 * a tip and an optional button to change it. newInstance packs type, number, optional area code
 * and the button flag into arguments; onCreate reads them back, and onViewCreated calls initView
 * to fill the views by type. The change button pushes a new BindPhoneEmailFragment onto the
 * hosting BaseAuthActivity, while a toolbar click hands control to the host's listener to cancel
 * the flow.
 */
package com.albera.bitmarket.biz.account.authentication.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.authentication.email.BindPhoneEmailFragment
import com.albera.bitmarket.common.StringMasker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.DINTextVIew

class BindResultFragment : BaseFragment() {
    private var number: String = ""
    private var areaCode: String = ""
    private var showChangeBottom = true
    private var type: String = TYPE_EMAIL
    /**
     * Set only in onAttach, and only when the host context implements BindPhoneListener; otherwise
     * it stays null and toolbar clicks do nothing.
     */
    var listener: BindPhoneEmailFragment.BindPhoneListener? = null
        private set

    override fun getLayoutId(): Int {
        return com.alsavo.bitmarket.R.layout.account_auth_frag_bind_result
    }

    private fun initView() {
        // initView runs from onViewCreated, so the fragment's view is available for these lookups.
        val toolbar = view!!.findViewById<Toolbar>(R.id.account_auth_title_layout)
        setupToolbar(toolbar)
        // Any type other than "email" takes the phone branch, which formats the number together
        // with the area code.
        if (isEmailType()) {
            view!!.findViewById<ImageView>(R.id.account_auth_img_type).setImageResource(com.alsavo.bitmarket.R.drawable.security_icon_email_success)
            view!!.findViewById<DINTextVIew>(R.id.account_auth_tv_bind_number).text = StringMasker.maskEmail(number)
            view!!.findViewById<TextView>(R.id.account_auth_btn_submit).setText(com.alsavo.bitmarket.R.string.change_email)
            view!!.findViewById<TextView>(R.id.account_auth_tv_bind_tip).setText(com.alsavo.bitmarket.R.string.tip_bind_emial_number)
            view!!.findViewById<Toolbar>(R.id.account_auth_title_layout).setTitle(com.alsavo.bitmarket.R.string.mail_auth)
        } else {
            view!!.findViewById<ImageView>(R.id.account_auth_img_type).setImageResource(com.alsavo.bitmarket.R.drawable.security_icon_mobile_success)
            view!!.findViewById<DINTextVIew>(R.id.account_auth_tv_bind_number).text = StringMasker.formatPhoneNumber(areaCode, number)
            view!!.findViewById<TextView>(R.id.account_auth_btn_submit).setText(com.alsavo.bitmarket.R.string.change_phone)
            view!!.findViewById<TextView>(R.id.account_auth_tv_bind_tip).setText(com.alsavo.bitmarket.R.string.binded_number)
            view!!.findViewById<Toolbar>(R.id.account_auth_title_layout).setTitle(com.alsavo.bitmarket.R.string.phone_auth)
        }

        // This must follow the type branch: hiding the button also replaces the tip just set with
        // the reset-result text.
        if (!showChangeBottom) {
            view!!.findViewById<TextView>(R.id.account_auth_btn_submit).setVisibility(View.GONE)
            if (isEmailType()) {
                view!!.findViewById<TextView>(R.id.account_auth_tv_bind_tip).setText(com.alsavo.bitmarket.R.string.email_reset_result)
            } else {
                view!!.findViewById<TextView>(R.id.account_auth_tv_bind_tip).setText(com.alsavo.bitmarket.R.string.phone_reset_result)
            }
        }

        toolbar.setAntiShakeClickListener { listener?.onCancel() }
        view!!.findViewById<View>(R.id.account_auth_btn_submit).setAntiShakeClickListener {
            activity?.let {
                // The next fragment is added only when requireLogin returns true and the host is a
                // BaseAuthActivity; the boolean passed to BindPhoneEmailFragment.newInstance is
                // always true here.
                if (UserSessionManager.requireLogin(it)) {
                    (activity as? BaseAuthActivity)?.addFragment(
                        BindPhoneEmailFragment.newInstance(
                            type ,
                            true
                        )
                    )
                }
            }
        }
    }

    private fun isEmailType(): Boolean = TYPE_EMAIL == type

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BindPhoneEmailFragment.BindPhoneListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            // Missing arguments fall back to email type, an empty number and area code, and false
            // for the button flag, which would hide the change button.
            type = it.getString(ARG_TYPE) ?: TYPE_EMAIL
            number = it.getString(ARG_NUMBER)?:""
            areaCode = it.getString(ARG_AREA_CODE)?:""
            showChangeBottom = it.getBoolean(ARG_SHOW_CHANGE_BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are filled here because the arguments were read in onCreate and the view exists
        // only from this point.
        initView()
    }

    companion object {
        private const val ARG_TYPE: String = "agr_type"
        private const val ARG_NUMBER: String = "arg_number"
        private const val ARG_AREA_CODE = "arg_area_code"

        private const val ARG_SHOW_CHANGE_BOTTOM: String = "arg_show_change_bottom"

        private const val TYPE_EMAIL: String = "email"

        /**
         * This overload stores no area code, so onCreate reads an empty one and a phone result is
         * formatted with an empty area code.
         */
        fun newInstance(type: String, number: String, showChangeBottom: Boolean): BindResultFragment {
            val fragment = BindResultFragment()
            val args = Bundle()
            args.putString(ARG_TYPE, type)
            args.putString(ARG_NUMBER, number)
            args.putBoolean(ARG_SHOW_CHANGE_BOTTOM, showChangeBottom)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(type: String , number : String , areaCode : String , showChangeBottom: Boolean): BindResultFragment {
            val fragment = BindResultFragment()
            val args = Bundle()
            args.putString(ARG_TYPE, type)
            args.putString(ARG_NUMBER, number)
            args.putBoolean(ARG_SHOW_CHANGE_BOTTOM, showChangeBottom)
            args.putString(ARG_AREA_CODE , areaCode)
            fragment.arguments = args
            return fragment
        }
    }
}
