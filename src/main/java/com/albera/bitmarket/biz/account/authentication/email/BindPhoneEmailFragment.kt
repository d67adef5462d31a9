/*
 * Shows a single bind form for either an email address or a phone number, picked by the type given
 * to newInstance, and passes a checked value to the host activity. The host must implement
 * BindPhoneListener: onAttach stores it and onDetach clears it, so callbacks reach only an
 * attached host. Arguments are read in onCreate before onViewCreated runs initView, which picks
 * the visible input and wires the back, submit and country-code clicks. The country picker is
 * started for a result, and onActivityResult writes the chosen code into the phone input, where
 * submit later reads it along with the number.
 */
package com.albera.bitmarket.biz.account.authentication.email

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.countryselect.SelectCountryCodeActivity
import com.albera.bitmarket.biz.account.countryselect.item.CountryCode
import com.albera.bitmarket.callback.AccountPresenter
import com.albera.bitmarket.common.InputValidator
import com.albera.bitmarket.ui.BaseFragment
import com.albera.bitmarket.widget.LableInputView
import com.albera.bitmarket.widget.LableInputViewWithUnCode

class BindPhoneEmailFragment : BaseFragment(), AccountPresenter.AccountView {

    /**
     * Read from the "agr_type" argument. "email" selects the email form and any other value shows
     * the phone form, but submit acts only on "email" or "phone".
     */
    private var accountType: String? = null
    /**
     * Handed on unchanged to onSubmit; the fragment does not otherwise branch on it.
     */
    private var isUpdate = false

    private var listener: BindPhoneListener? = null

    private var presenter: AccountPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.alsavo.bitmarket.R.layout.account_auth_frag_email_phone_bind, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is created without newInstance, arguments is null and both fields keep
        // their defaults, so a null accountType makes initView show the phone form.
        val bundle = arguments
        if (bundle != null) {
            accountType = bundle.getString("agr_type")
            isUpdate = bundle.getBoolean("arg_is_update", false)
        }
        presenter = AccountPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Needs the view inflated in onCreateView, which is why it runs from onViewCreated; the view!!
     * calls would throw any earlier.
     */
    private fun initView() {
        if (accountType == "email") {
            view!!.findViewById<View>(R.id.account_auth_input_email).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.account_auth_input_phone).visibility = View.GONE
            (view!!.findViewById<View>(R.id.account_auth_tv_bind_type) as TextView).setText(com.alsavo.bitmarket.R.string.bind_emial)
        } else {
            view!!.findViewById<View>(R.id.account_auth_input_phone).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.account_auth_input_email).visibility = View.GONE
            (view!!.findViewById<View>(R.id.account_auth_tv_bind_type) as TextView).setText(com.alsavo.bitmarket.R.string.bind_phone)
        }
        view!!.findViewById<View>(R.id.account_auth_btn_back).setAntiShakeClickListener {
            getListener()?.onBack()
        }
        view!!.findViewById<View>(R.id.account_auth_btn_submit).setAntiShakeClickListener {
            submit()
        }
        view!!.findViewById<LableInputViewWithUnCode>(R.id.account_auth_input_phone).setCountryCodeClickListener {
            openCountryPicker()
        }
    }

    fun getListener(): BindPhoneListener? {
        return listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener fails at attach time rather than silently losing back and
        // submit events.
        if (context is BindPhoneListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement BindPhoneListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun openCountryPicker() {
        val intent = Intent(context, SelectCountryCodeActivity::class.java)
        // The request code lets onActivityResult recognise the picker's answer among other
        // results.
        startActivityForResult(intent, REQUEST_SELECT_COUNTRY)
    }

    /**
     * Checks only the input that matches accountType and stops on invalid input with a message
     * dialog, so the listener gets only values that passed InputValidator. Email submits pass null
     * as countryCode. Phone submits pass the country code's value.
     */
    private fun submit() {
        if ("email" == accountType) {
            //邮箱账户
            val email =
                (view!!.findViewById<View>(R.id.account_auth_input_email) as LableInputView).value
            if (!InputValidator.isValidEmail(email)) {
                showMessageDialog(
                    com.alsavo.bitmarket.R.string.dialog_tips,
                    com.alsavo.bitmarket.R.string.email_error
                )
                return
            }
            if (listener != null) listener!!.onSubmit(accountType, email, null, isUpdate)
        } else if ("phone" == accountType) {
            val phoneCountryCodeInput =
                view!!.findViewById<View>(R.id.account_auth_input_phone) as LableInputViewWithUnCode
            // This is whatever onActivityResult last stored in the input, or the value the input
            // started with if the picker was not used.
            val countryType = phoneCountryCodeInput.countryCode.value
            val phone = phoneCountryCodeInput.value
            if (!InputValidator.isValidPhone(countryType, phone)) {
                showMessageDialog(
                    com.alsavo.bitmarket.R.string.dialog_tips,
                    com.alsavo.bitmarket.R.string.phone_error
                )
                return
            }
            if (listener != null) listener!!.onSubmit(accountType, phone, countryType, isUpdate)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the current country code as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SELECT_COUNTRY) {
            // Missing data or missing extras become empty strings, so a CountryCode is still built
            // and set. For example, a result carrying only "value" yields CountryCode("", value,
            // "").
            var index = ""; var desc = ""; var value = ""
            if (data != null) {
                index = data.getStringExtra("index") ?: ""; desc = data.getStringExtra("desc") ?: ""; value = data.getStringExtra("value") ?: ""
            }
            val code = CountryCode(index, value, desc)
            (view!!.findViewById<View>(R.id.account_auth_input_phone) as LableInputViewWithUnCode).countryCode = code
        }
    }

    interface BindPhoneListener {
        fun onBack()
        fun onSubmit(type: String?, number: String?, countryCode: String?, isUpdate: Boolean)
        fun onCancel()
    }

    companion object Factory {
        /**
         * Shared by openCountryPicker and onActivityResult to match the picker's result.
         */
        private const val REQUEST_SELECT_COUNTRY = 100

        @JvmStatic
        fun newInstance(accountType: String?, isUpdate: Boolean): BindPhoneEmailFragment {
            val frag = BindPhoneEmailFragment()
            val args = Bundle()
            args.putString("agr_type", accountType)
            args.putBoolean("arg_is_update", isUpdate)
            frag.arguments = args
            return frag
        }
    }
}
