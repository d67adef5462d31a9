/*
 * Shows the device-authorization step of login. Its arguments carry a verification type code, the
 * target address, and the location, IP and device of the login; onViewCreated renders the last
 * three through formatDetailText. The user types a code into a NumberInputView whose InputListener
 * writes into a shared Ref holder, and the authorize button sends the code to LoginActivity only
 * when it is exactly six characters. The send button asks LoginActivity to submit the login again.
 * onAction, also called once from onViewCreated, disables that button behind a 60-second countdown
 * that onDestroyView cancels. Both buttons cast the host activity to LoginActivity.
 */
package com.albera.bitmarket.biz.account.user

import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.alsavo.bitmarket.R
import com.albera.core.ui.BaseFragment
import com.albera.core.util.KeyboardUtils
import com.albera.core.util.DebouncedClickListener
import com.albera.core.widget.InputCallback
import com.albera.core.widget.NumberInputView
import kotlin.jvm.internal.Ref

class LoginDeviceAuthFragment : BaseFragment(), ActionListener {

    companion object {
        /**
         * Type 21 selects phone wording and 23 selects email wording; any other value leaves that
         * text empty. The keys match those read in onViewCreated.
         */
        fun newInstance(typeCode: Int, target: String?, local: String?, ip: String?, device: String?) = LoginDeviceAuthFragment().apply {
            arguments = Bundle().apply {
                putInt("key_type", typeCode)
                putString("key_target", target)
                putString("key_local", local)
                putString("key_ip", ip)
                putString("key_device", device)
            }
        }
    }

    /**
     * Kept in a field so onDestroyView can cancel it.
     */
    private var timer: CountDownTimer? = null

    /**
     * A nested class, not inner, so it takes the fragment explicitly. ref is the same holder that
     * the authorize button reads.
     */
    class InputListener(private val ref: Ref.ObjectRef<String>, private val fragment: LoginDeviceAuthFragment) : InputCallback {
        override fun onInput(content: String) {
            // Stores the content and hides the keyboard. onResult stores the content without
            // hiding the keyboard.
            ref.element = content
            KeyboardUtils.hideKeyboard(fragment.activity)
        }

        /**
         * Leaves ref unchanged, so it keeps the last stored value until new input arrives.
         */
        override fun onClear() {
        }

        override fun onResult(content: String) {
            ref.element = content
        }
    }

    // Replaces ':' and '*' with spaces and bolds the text from the colon position onward.
    private fun formatDetailText(@StringRes resId: Int, detailStr: String): SpannableString {
        val text = getString(resId, detailStr)
        val index = text.indexOf(":")
        val formatText = text.replace(':', ' ').replace('*', ' ')
        return SpannableString(formatText).apply {
            setSpan(StyleSpan(Typeface.BOLD), index, formatText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.account_device_auth
    }

    override fun onAction() {
        // The button is disabled first, so it is enabled again only by onFinish.
        requireView().findViewById<TextView>(R.id.device_verification_send).isEnabled = false
        // Runs 60000 ms with 1000 ms ticks. For example, at millisUntilFinished 45300 the label
        // shows "45 s" because of integer division.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.device_verification_send).setText(R.string.login_resend)
                requireView().findViewById<TextView>(R.id.device_verification_send).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Skips the update once the fragment has no context.
                if (context != null)
                    requireView().findViewById<TextView>(R.id.device_verification_send).text = getString(R.string.login_resend_time, "${(millisUntilFinished / 1000)} s")
            }
        }
        timer?.start()
    }

    override fun onDestroyView() {
        // Cancelled before super, so no timer callback runs against a view that is being torn
        // down.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // The !! means key_local, key_ip and key_device must be non-null, even though
            // newInstance accepts nulls; a null throws here.
            val local = it.getString("key_local")!!
            requireView().findViewById<TextView>(R.id.device_location_title).text = formatDetailText(R.string.account_location, local)
            val ip = it.getString("key_ip")!!
            requireView().findViewById<TextView>(R.id.device_ip_title).text = formatDetailText(R.string.account_ip_address, ip)
            val device = it.getString("key_device")!!
            requireView().findViewById<TextView>(R.id.device_name_title).text = formatDetailText(R.string.account_device, device)

            val codeType = when (it.getInt("key_type", 0)) {
                21 -> getString(R.string.account_phone)
                23 -> getString(R.string.account_email_address)
                else -> ""
            }
            requireView().findViewById<TextView>(R.id.device_verification_tip).text = getString(R.string.account_auth_code_tips, codeType)
            requireView().findViewById<TextView>(R.id.device_verification_address).text = it.getString("key_target")
        }

        // A mutable holder shared by the InputListener and the authorize click lambda, starting
        // empty.
        val code = Ref.ObjectRef<String>()
        code.element = ""
        requireView().findViewById<NumberInputView>(R.id.device_verification_code).setContentChangeListener(InputListener(code, this))
        requireView().findViewById<TextView>(R.id.device_verification_send).setOnClickListener {
            (activity as LoginActivity).submitLogin(true)
        }
        requireView().findViewById<TextView>(R.id.device_authorize).setOnClickListener(DebouncedClickListener({
            KeyboardUtils.hideKeyboard(activity)
            // Only the length is checked. "12345" shows the toast; "123456" is submitted and the
            // input is then cleared.
            if (code.element.length == 6) {
                (activity as LoginActivity).submitVerificationCode(code.element)
                requireView().findViewById<NumberInputView>(R.id.device_verification_code).clearAll()
            } else Toast.makeText(activity, getString(R.string.input_ident_code), Toast.LENGTH_SHORT).show()
        }))

        // Starts the countdown at once, so the send button stays disabled for the first 60
        // seconds.
        onAction()
    }

}
