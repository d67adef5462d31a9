/*
 * Shows the second login step for the factor type and target that create packs into the arguments.
 * The input callbacks keep `code` equal to the latest input. Submit hands a six-character code to
 * the host LoginActivity, and send asks that activity to post the login again. onAction locks the
 * send button behind a 60-second countdown: it runs once when the view is created for every type
 * but Google and is cancelled in onDestroyView. Both clicks cast the activity to LoginActivity, so
 * the fragment must be hosted there.
 */
package com.albera.bitmarket.biz.account.user

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alsavo.bitmarket.R
import com.albera.core.ext.ViewUtils
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.KeyboardUtils
import com.albera.core.widget.InputCallback
import com.albera.core.widget.NumberInputView

/**
 * The login's second step: the six-digit code of the factor the server asks for (21 SMS, 22 Google,
 * 23 e-mail), which LoginActivity posts with the login again.
 */
class LoginVerificationFragment : BaseFragment(), ActionListener {

    companion object {
        /**
         * onViewCreated reads these two keys back. A null bindInfo leaves the address text empty.
         */
        fun create(bindType: Int, bindInfo: String?) = LoginVerificationFragment().apply {
            arguments = Bundle().apply {
                putInt("key_type", bindType)
                putString("key_target", bindInfo)
            }
        }
    }

    private var timer: CountDownTimer? = null
    private var code = ""

    override fun getLayoutId(): Int = R.layout.account_login_verification

    /**
     * A code was sent (again): resend is locked for 60 s.
     */
    override fun onAction() {
        val send = requireView().findViewById<TextView>(R.id.login_verification_send)
        send.isEnabled = false
        // Cancelling the previous timer keeps two countdowns from writing to the same button when
        // a code is sent again.
        timer?.cancel()
        // This counts 60000 ms in 1000 ms ticks. The label uses whole seconds, so 59400 ms left
        // shows "59 s".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                send.setText(R.string.login_resend)
                send.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // getString needs an attached fragment, so a tick that arrives after detaching
                // skips the update instead of throwing.
                if (context != null) send.text = getString(R.string.login_resend_time, "${millisUntilFinished / 1000} s")
            }
        }.start()
    }

    override fun onDestroyView() {
        // The timer holds the send view, and cancelling it stops ticks on a destroyed view.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val type = requireArguments().getInt("key_type")
        // Every type other than phone or email, Google included, gets the Google tip.
        view.findViewById<TextView>(R.id.login_verification_tip).text = when (type) {
            LoginActivity.BIND_TYPE_PHONE -> getString(R.string.account_auth_code_tips, getString(R.string.account_phone))
            LoginActivity.BIND_TYPE_EMAIL -> getString(R.string.account_auth_code_tips, getString(R.string.account_email_address))
            else -> getString(R.string.google_ident_code)
        }
        view.findViewById<TextView>(R.id.login_verification_address).text = requireArguments().getString("key_target")
        view.findViewById<NumberInputView>(R.id.login_verification_code).setContentChangeListener(object : InputCallback {
            override fun onInput(input: String) {
                code = input
                KeyboardUtils.hideKeyboard(activity)
            }

            override fun onResult(result: String) {
                code = result
            }

            override fun onClear() {
                code = ""
            }
        })
        val send = view.findViewById<TextView>(R.id.login_verification_send)
        // A Google code is read from the user's app: nothing to send.
        if (type == LoginActivity.BIND_TYPE_GOOGLE) ViewUtils.hide(send)
        send.setOnClickListener { (activity as LoginActivity).submitLogin(true) }
        view.findViewById<TextView>(R.id.login_verification_submit).setOnClickListener(DebouncedClickListener({
            KeyboardUtils.hideKeyboard(activity)
            // Only a six-character code is submitted. The input is then cleared so that a retry
            // starts empty; anything shorter gets a toast.
            if (code.length == 6) {
                (activity as LoginActivity).submitVerificationCode(code)
                view.findViewById<NumberInputView>(R.id.login_verification_code).clearAll()
            } else Toast.makeText(activity, R.string.input_ident_code, Toast.LENGTH_SHORT).show()
        }))
        // A Google code is not sent, so no countdown runs for it.
        if (type != LoginActivity.BIND_TYPE_GOOGLE) onAction()
    }
}
