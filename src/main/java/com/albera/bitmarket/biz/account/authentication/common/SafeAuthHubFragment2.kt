/*
 * Shows a full-screen, top-aligned dialog where the user enters a verification code, with a resend
 * button that stays disabled during a countdown. The factory methods put type, address and area
 * code into the arguments, and onCreate reads them back, or reads the saved state that
 * onSaveInstanceState writes under the same keys. onViewCreated binds the tip text, the code input
 * and the buttons, then starts a countdown coroutine in GlobalScope on the main thread, which
 * onDestroyView cancels. Submit checks that the code has six characters before passing type and
 * code to the Listener, which is either the host context or one set with setListener.
 */
package com.albera.bitmarket.biz.account.authentication.common

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.alsavo.bitmarket.R
import com.albera.bitmarket.common.AlertDialogBuilder
import com.albera.core.util2.setAntiShakeClickListener as setOnThrottleClickListener
import com.albera.core.util.KeyboardUtils
import com.albera.core.util.StringUtils
import com.albera.core.widget.InputCallback
import com.albera.core.widget.NumberInputView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 安全驗證流程
 *
 */
class SafeAuthHubFragment2 : DialogFragment() {
    /**
     * Each factory writes all three keys, using an empty string where a value does not apply, so
     * onCreate always finds a string for address and area code.
     */
    companion object Factory {
        /**
         * Type 23 is the one bindTipText shows as email; the area code is left empty because the
         * email tip uses only the address.
         */
        fun newEmailInstance(
            address: String
        ): SafeAuthHubFragment2 {
            val bundle = Bundle()
            bundle.apply {
                putInt("safe_auth_type", 23)
                putString("safe_auth_address", address)
                putString("safe_auth_area_code", "")
            }

            return SafeAuthHubFragment2().apply {
                arguments = bundle
            }
        }

        fun newPhoneInstance(
            areaCode: String,
            address: String
        ): SafeAuthHubFragment2 {
            val bundle = Bundle()
            bundle.apply {
                putInt("safe_auth_type", 21)
                putString("safe_auth_address", address)
                putString("safe_auth_area_code", areaCode)
            }

            return SafeAuthHubFragment2().apply {
                arguments = bundle
            }
        }

        /**
         * Type 22 is the case in which bindTipText hides the resend button and the tip text, so
         * neither an address nor an area code is needed.
         */
        fun newResendInstance(): SafeAuthHubFragment2 {
            val bundle = Bundle()
            bundle.apply {
                putInt("safe_auth_type", 22)
                putString("safe_auth_address", "")
                putString("safe_auth_area_code", "")
            }

            return SafeAuthHubFragment2().apply {
                arguments = bundle
            }
        }
    }

    //Listener
    private var listener: Listener? = null

    //time ticker
    private var timerJob: Job? = null

    /**
     * Stays -1 only until onCreate runs; getInt then yields 0 if the key is absent.
     */
    private var authType = -1
    private var areaCode: String = ""
    private var address: String = ""
    /**
     * Holds the latest content reported by the code input, and is the value that submit validates
     * and sends.
     */
    private var code: String = ""

    /**
     * Saved state takes priority over arguments, so values changed by setAuthArgs survive
     * recreation, because onSaveInstanceState writes those fields back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.let { bundle ->
            authType = bundle.getInt("safe_auth_type")
            areaCode = bundle.getString("safe_auth_area_code") ?: ""
            address = bundle.getString("safe_auth_address") ?: ""
        }
    }

    /**
     * MATCH_PARENT in both directions with TOP gravity makes the dialog cover the whole window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.BottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.account_auth_frag_safe_auth_hub)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let {
            it.attributes.gravity = Gravity.TOP
            it.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return dialog
    }

    /**
     * The findViewById lookups below go through this fragment view, so every bind step needs it to
     * exist; the !! calls throw otherwise.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_auth_frag_safe_auth_hub, container, false)
    }

    /**
     * The countdown starts only after the views are bound, because each tick updates the resend
     * button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        startTimeTicking()
    }

    /**
     * A host that implements Listener replaces any listener passed earlier through setListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Stops the countdown here so that ticks no longer touch a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimeTicking()
    }

    /**
     * Both onViewCreated and setAuthArgs call this, so it must only run while the view exists.
     */
    private fun initViews() {
        bindTipText()
        setupCodeInput()
        bindClickListeners()
    }

    /**
     * 為 view 綁定 Tip 文字
     */
    private fun bindTipText() {
        // An authType other than 21, 22 or 23 leaves the layout's default texts unchanged.
        when (authType) {
            //手機號
            21 -> {
                view?.findViewById<TextView>(R.id.account_auth_tv_tip_title)!!.text = getString(R.string.phone_ident_code)
                view?.findViewById<TextView>(R.id.account_auth_tv_tips)!!.text = getString(R.string.phone_confirm_tips, StringUtils.formatPhone(areaCode, address))
            }
            //Email
            23 -> {
                view?.findViewById<TextView>(R.id.account_auth_tv_tip_title)!!.text = getString(R.string.email_ident_code)
                view?.findViewById<TextView>(R.id.account_auth_tv_tips)!!.text = getString(R.string.email_confirm_tips, StringUtils.maskEmail(address))
            }
            //Google 驗證不需要重新發送按鈕與提示文字
            22 -> {
                // Hides the resend button; the countdown still updates it, but its null-safe calls
                // keep working on the hidden view.
                view?.findViewById<TextView>(R.id.account_auth_tv_tip_title)!!.text = getString(R.string.google_ident_code)
                view?.findViewById<TextView>(R.id.account_auth_btn_resend)!!.visibility = View.GONE
                view?.findViewById<TextView>(R.id.account_auth_tv_tips)!!.visibility = View.GONE
            }
        }
    }

    /**
     * 監聽 Code 輸入
     */
    private fun setupCodeInput() {
        // Every callback overwrites code, so a clear followed by new input never leaves a stale
        // value behind.
        view?.findViewById<NumberInputView>(R.id.account_auth_code_input)!!
            .setContentChangeListener(object : InputCallback {
                override fun onInput(content: String) {
                    code = content
                    KeyboardUtils.hideKeyboard(activity)
                }

                override fun onResult(content: String) {
                    code = content
                }

                override fun onClear() {
                    code = ""
                }
            })
    }

    /**
     * 綁定各種按鈕點擊事件
     * */
    private fun bindClickListeners() {
        //重新發送驗證碼
        view?.findViewById<View>(R.id.account_auth_btn_resend)!!.setOnThrottleClickListener(500) {
            // Uses the throttled listener with 500 as its argument, like the submit and back
            // buttons.
            listener?.onResend()
        }

        //送出驗證碼
        view?.findViewById<View>(R.id.account_auth_btn_submit)!!.setOnThrottleClickListener(500) {
            // An invalid length shows both the error dialog from validateCodeLength and this
            // toast; for example, "12345" triggers both and onSubmit is not called.
            if (validateCodeLength()) {
                listener?.onSubmit(authType, code)
            } else {
                Toast.makeText(activity, getString(R.string.input_ident_code), Toast.LENGTH_SHORT).show()
            }
        }

        //返回
        view?.findViewById<View>(R.id.account_auth_btn_back)!!.setOnThrottleClickListener(500) {
            // The listener is told first, then the dialog is dismissed; a null listener still lets
            // the dismiss happen.
            listener?.onBack(authType)
            dismiss()
        }
    }

    /**
     * 更新重新發送按鈕的倒數顯示
     *
     * @param tickInterval : interval time between two ticks
     * @param totalTime : total time
     * @param tickTime : current single time
     */
    @SuppressLint("SetTextI18n")
    private fun updateResendCountdown(tickInterval: Long, totalTime: Long, tickTime: Int) {
        // Trims the part of totalTime that is not a whole interval. With 1000 and 60300, the
        // remainder is 60000, and at tick 0 this gives 60000 - 1000 = 59000, shown as "59s".
        val countDownRemainder = totalTime - (totalTime % tickInterval)
        val millisUntilFinished: Long = countDownRemainder - (tickTime + 1L) * tickInterval
        // At the last tick of 60 (tickTime 59), the value reaches 0, so the button is re-enabled
        // and shows the resend text in the primary color.
        if (millisUntilFinished <= 0L) {
            view?.findViewById<TextView>(R.id.account_auth_btn_resend)?.isEnabled = true
            view?.findViewById<TextView>(R.id.account_auth_btn_resend)?.setText(R.string.resend)
            view?.findViewById<TextView>(R.id.account_auth_btn_resend)?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_primary
                )
            )
        } else {
            view?.findViewById<TextView>(R.id.account_auth_btn_resend)?.isEnabled = false
            view?.findViewById<TextView>(R.id.account_auth_btn_resend)?.text = "${(millisUntilFinished / tickInterval)}s"
        }
    }

    /**
     * 顯示提示訊息
     */
    private fun showErrorDialog(title: String, msg: String) {
        // The positive button only closes this alert; the verification dialog stays open for
        // another try.
        AlertDialogBuilder(context)
            .setTitle(title)
            .setContent(msg)
            .setPositiveText(getString(R.string.ok))
            .setPositiveListener { dialog -> dismissDialog(dialog) }
            .show()
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    /**
     * 更新倒數時間
     */
    private suspend fun runTickLoop(scope: CoroutineScope, tickInterval: Long, totalTime: Long) {
        // The fraction of an interval is spent as the first delay. For 60300 and 1000 that is 300
        // ms, followed by 60 ticks one second apart.
        val initDelay = totalTime % tickInterval
        val tickAmount = (totalTime / tickInterval).toInt()
        val ticker = ticker(delayMillis = tickInterval, initialDelayMillis = initDelay)

        try {
            repeat(tickAmount) {
                // Once the scope is cancelled, the remaining iterations skip both the receive and
                // the UI update.
                if (scope.isActive) {
                    ticker.receive()
                    updateResendCountdown(tickInterval, totalTime, it)
                }
            }
        } finally {
            // Runs on cancellation too, so the ticker channel is closed whichever way the loop
            // ends.
            ticker.cancel()
        }
    }

    /**
     * 開始倒數時間
     */
    fun startTimeTicking(): Unit {
        // The job is kept so that stopTimeTicking can cancel it.
        timerJob = GlobalScope.launch(Dispatchers.Main) {
            runTickLoop(this, 1000, 60300)
        }
    }

    /**
     * 停止倒數
     */
    private fun stopTimeTicking() {
        // cancelAndJoin is a suspend function, so it is launched in its own coroutine rather than
        // called directly.
        GlobalScope.launch(Dispatchers.Main) {
            timerJob?.run {
                if (isActive) {
                    cancelAndJoin()
                }
            }
        }
    }

    /**
     * code 數字驗證
     */
    private fun validateCodeLength(): Boolean {
        // Checks only the length: exactly six characters passes, and anything else, including an
        // empty code, shows the error dialog.
        return if (code.length != 6) {
            val title = getString(R.string.dialog_tips)
            val msg = getString(R.string.vilidate_code_error)
            showErrorDialog(title, msg)
            false
        } else {
            true
        }
    }

    /**
     * setAuthArgs
     * 用於重複彈出輸入狀態
     */
    fun setAuthArgs(type: Int, address: String, areaCode: String) {
        // Updates the fields that onSaveInstanceState persists, then rebinds the views, so it must
        // be called while the view exists.
        this.authType = type
        this.address = address
        this.areaCode = areaCode
        initViews()
    }

    /**
     * 保存 bundle 資訊
     * */
    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same keys as the factories, so onCreate can restore from either source the same
        // way.
        super.onSaveInstanceState(outState)
        outState.run {
            putInt("safe_auth_type", authType)
            putString("safe_auth_address", address)
            putString("safe_auth_area_code", areaCode)
        }
    }

    /**
     * onSubmit receives the current authType and a six-character code, onBack receives the
     * authType before the dismiss, and onResend takes no arguments.
     */
    interface Listener {
        fun onSubmit(type: Int, code: String)

        fun onBack(authType: Int)

        fun onResend()
    }
}
