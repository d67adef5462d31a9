/*
 * Shows a bottom dialog that collects one-time codes (email, phone, authenticator) for a security
 * operation and hands back an MFA token through ResultCallback. The creation arguments give the
 * needed code kinds as a bit mask, the operation type and an optional scyToken. If the mask is 0,
 * onCreate first asks SecurityViewModel.validate which codes are needed, and handleMfaResult
 * widens the mask from the reply. showInputFields shows one MultiInput per set bit, taps on an
 * input's text reach onTextClick to send or paste codes, and submit sends the typed codes through
 * the same validate call. Every validate reply comes back through the view model's LiveData into
 * handleMfaResult, which then shows more fields, reports the token or reports failure.
 */
package com.albera.bitmarket.biz.account.security

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.data.model.MFAInfo
import com.albera.bitmarket.biz.account.data.model.ValidateRequest
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.BaseApplication
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.DebouncedClickListener
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.MultiInput

import java.util.Locale

/**
 * Acts as the MultiInput.OperateListener for all three inputs, so a tap on any input's text lands
 * in onTextClick and is told apart by view id.
 */
class AuthDialogFragment : DialogFragment(), MultiInput.OperateListener {

    /**
     * Set by the host before the dialog is shown; while it is null, results are dropped without
     * notice.
     */
    private var resultCallback: ResultCallback? = null
    private var dismissListener: DismissListener? = null
    // Bit flags: 1 = phone code, 2 = email code, 4 = authenticator code
    private var authType: Int = 0

    /**
     * Obtained in onCreate and scoped to this fragment; its LiveData is observed with the fragment
     * as lifecycle owner.
     */
    private var securityViewModel: SecurityViewModel? = null

    /**
     * Sent as operationBizType and also used to pick the authenticator title, whether tips are
     * shown, and whether tracking fires.
     */
    private var bizType = ""
    /**
     * An empty value keeps scyToken off validate requests, but it is still passed unchanged to
     * sendEmailCode and sendSmsCode.
     */
    private var scyToken = ""
    /**
     * Set in onActivityCreated; updateContacts touches views only after this, while earlier calls
     * just store the values for showInputFields.
     */
    private var activityCreated = false
    /**
     * Used as input titles by showInputFields; a null value leaves the layout's title unchanged
     * there.
     */
    private var email: String? = ""
    private var phone: String? = ""

    fun setResultCallback(callback: ResultCallback) {
        this.resultCallback = callback
    }

    fun setDismissListener(listener: DismissListener) {
        this.dismissListener = listener
    }

    /**
     * Always stores both values, but retitles an input only once the view exists and the value is
     * non-empty; e.g. updateContacts(null, "x") retitles only the phone input and clears the
     * stored email.
     */
    fun updateContacts(email: String?, phone: String?) {
        if (activityCreated && !phone.isNullOrEmpty()) {
            requireView().findViewById<MultiInput>(R.id.auth_dialog_phone).setTitle(phone)
        }

        if (activityCreated && !email.isNullOrEmpty()) {
            requireView().findViewById<MultiInput>(R.id.auth_dialog_email).setTitle(email)
        }
        this.email = email
        this.phone = phone
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog)
        arguments?.let {
            authType = it.getInt(KEY_AUTH_TYPE)
            bizType = it.getString(KEY_BIZ_TYPE, "")
            scyToken = it.getString(KEY_SYC_TOKEN, "")
        }

        securityViewModel = ViewModelProvider(this).get(SecurityViewModel::class.java)
        // A lifecycle-bound observer gets LiveData values only once the fragment is started, which
        // comes after onViewCreated has built the views that handleMfaResult reads.
        securityViewModel?.liveData?.observe(
            this,
            Observer<Resource<*>> { resource -> handleMfaResult(resource) })


        // With no code kinds given, the dialog starts with no inputs shown and asks the server
        // what this operation needs; the reply adds the bits in handleMfaResult.
        if (authType == 0) {
            val validateRequest = ValidateRequest().apply {
                local = BaseApplication.getInstance().localeConfig.localKey
                operationBizType = bizType
            }
            if (scyToken.isNotEmpty()) {
                validateRequest.scyToken = scyToken
            }
            securityViewModel?.validate(validateRequest)
        }
    }

    /**
     * Checks only the inputs whose bit is set, in the order email, phone, authenticator, and stops
     * at the first empty one with its toast; e.g. authType 5 checks phone, then authenticator.
     * Content is not trimmed, so only fully empty input fails.
     */
    private fun validateInputs(): Boolean {

        if (authType and 2 == 2) {
            if (requireView().findViewById<MultiInput>(R.id.auth_dialog_email).getInputContent().isEmpty()) {
                Toast.makeText(
                    BaseApplication.getInstance(),
                    getString(R.string.email_code_error),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }

        if (authType and 1 == 1) {
            if (requireView().findViewById<MultiInput>(R.id.auth_dialog_phone).getInputContent().isEmpty()) {
                Toast.makeText(
                    BaseApplication.getInstance(),
                    getString(R.string.sms_code_error),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }
        if (authType and 4 == 4) {
            if (requireView().findViewById<MultiInput>(R.id.auth_dialog_2fa).getInputContent().isEmpty()) {
                Toast.makeText(
                    BaseApplication.getInstance(),
                    getString(R.string.ga_code_error),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }
        return true
    }

    /**
     * Makes visible and wires the inputs for set bits; inputs for unset bits keep whatever
     * visibility the layout gives them. Runs from onViewCreated when the mask is known up front,
     * or from handleMfaResult after the server reply.
     */
    private fun showInputFields() {
        if (authType and 2 == 2) {
            requireView().findViewById<MultiInput>(R.id.auth_dialog_email).setVisibility(View.VISIBLE)
            requireView().findViewById<MultiInput>(R.id.auth_dialog_email).setListener(this)
            email?.also {
                requireView().findViewById<MultiInput>(R.id.auth_dialog_email).setTitle(it)
            }
        }

        if (authType and 1 == 1) {
            requireView().findViewById<MultiInput>(R.id.auth_dialog_phone).setVisibility(View.VISIBLE)
            requireView().findViewById<MultiInput>(R.id.auth_dialog_phone).setListener(this)
            phone?.also {
                requireView().findViewById<MultiInput>(R.id.auth_dialog_phone).setTitle(it)
            }
        }
        if (authType and 4 == 4) {
            requireView().findViewById<MultiInput>(R.id.auth_dialog_2fa).setVisibility(View.VISIBLE)
            // The help line about a lost authenticator appears only when the authenticator bit is
            // set.
            requireView().findViewById<TextView>(R.id.auth_dialog_help).setVisibility(View.VISIBLE)
            requireView().findViewById<MultiInput>(R.id.auth_dialog_2fa).setListener(this)
        }

        // The help link text is built whatever the bits are, even when the help line stays hidden.
        setupHelpLink()
        requireView().findViewById<MultiInput>(R.id.auth_dialog_email).requestFocus()

    }

    /**
     * Both the initial lookup and every submit report back here. A non-blank mfaToken ends the
     * flow with success. A blank one means more codes are required. A non-success status reports
     * failure with an empty token. A successful status whose model is not successful shows the
     * server's message; a null model changes nothing.
     */
    private fun handleMfaResult(resource: Resource<*>) {
        if (resource.status == DataStatus.SUCCESS) {
            // The LiveData carries Resource<*>, so the payload is cast unchecked to a response
            // that wraps MFAInfo.
            val model = resource.data as BaseRespondModel<MFAInfo>?
            if (model != null && model.success) {
                val resultMFAToken = model.data.mfaToken
                if (resultMFAToken.isNullOrBlank()) {
                    if (model.data.needEmailCode) {
                        // Bits are OR-ed in, so any code already required stays required; e.g.
                        // authType 0 with needEmailCode and needTotpCode becomes 2 or 4 = 6.
                        authType = authType or 0x2
                        this@AuthDialogFragment.email = model.data.email
                    }
                    if (model.data.needPhoneCode) {
                        authType = authType or 0x1
                        this@AuthDialogFragment.phone = model.data.phone
                    }
                    if (model.data.needTotpCode) {
                        authType = authType or 0x4
                    }
                    showInputFields()
                } else {
                    // The blank check above has ruled out null, so the !! cannot throw here. The
                    // dialog does not dismiss itself on success; that is left to the callback.
                    resultCallback?.onResult(this, true, model.data.mfaToken!!)
                }
            } else if (model != null) {
                // A refused code: the dialog stays open with the server's message.
                ErrorResponseHandler.showErrorToast(model, activity)
            }
        } else {
            resultCallback?.onResult(this@AuthDialogFragment, false, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The DialogFragment's dialog already exists by the time onCreateView runs, so its window
        // is styled here: full width, content height, pinned to the bottom.
        val window = dialog?.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.color.color_background)
        window?.attributes?.windowAnimations = android.R.style.Animation_Dialog

        // An outside tap cancels the dialog, which also ends in onDismiss.
        getDialog()?.setCanceledOnTouchOutside(true)

        return inflater.inflate(R.layout.account_auth_dialog, container, false)
    }

    /**
     * Runs for the close button, outside taps and other cancels alike; it hides the loading view
     * and then tells the host.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ViewUtils.hide(requireView().findViewById(R.id.auth_dialog_loading))
        dismissListener?.onDismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the mask is known up front the fields show at once; otherwise they wait for the
        // server reply.
        if (authType != 0) {
            showInputFields()
        }

        // 判断是修改ga还是设置
        if (bizType == "GOOGLE_REPLACE") {
            requireView().findViewById<MultiInput>(R.id.auth_dialog_2fa).setTitle(getString(R.string.old_ga_code))
        } else {
            requireView().findViewById<MultiInput>(R.id.auth_dialog_2fa).setTitle(getString(R.string.google_2fa))
        }

        // Tips appear only for these five operations; any other bizType, including an empty one,
        // hides them.
        if (bizType == "EMAIL_REPLACE"
            || bizType == "PHONE_REPLACE"
            || bizType == "GOOGLE_REPLACE"
            || bizType == "PASSWORD_MODIFY"
            || bizType == "PASSWORD_FORGET"
        ) {
            ViewUtils.show(requireView().findViewById(R.id.auth_dialog_tips))
        } else {
            ViewUtils.hide(requireView().findViewById(R.id.auth_dialog_tips))
        }

        requireView().findViewById<FontIconTextView>(R.id.auth_dialog_close).setOnClickListener {
            onCloseClicked(
                it
            )
        }
        // Submit goes through DebouncedClickListener, while the close button uses a plain
        // listener.
        requireView().findViewById<TextView>(R.id.auth_dialog_submit)
            .setOnClickListener(DebouncedClickListener(View.OnClickListener { v: View ->
                onSubmitClicked(
                    v
                )
            }))


    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onSubmitClicked(view: View) {
        submitValidation()
    }

    /**
     * Fires a tracking event only when bizType is PASSWORD_FORGET; other operations send nothing.
     */
    private fun reportVerifyType(verifyType: String) {

        if (bizType == "PASSWORD_FORGET") {
            SensorsTracker.LoginTracker
                .trackGetCode(verifyType, "忘记密码", "忘记密码页")
        }
    }

    /**
     * Makes the tail of the lost-authenticator text a link. The span runs from two characters past
     * the first "?" to the end, so the words after the question and its following character become
     * tappable.
     */
    private fun setupHelpLink() {
        val activity = activity
        if (activity != null) {
            val fullText = activity.getString(R.string.lost_your_google_authenticator_click_here)
            if (fullText != null) {
                val ss = SpannableString(fullText)
                ss.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        this@AuthDialogFragment.activity?.let {
                            when {
                                // A local key that contains "cn" in any case opens the Chinese
                                // help article; any other value opens the English one.
                                MyApplication.getInstance().local.lowercase(Locale.getDefault()).contains("cn") -> {
                                    WebInfoActivity.start(
                                        it, getString(R.string.g_title),
                                        "https://support.exchange.example/hc/zh-cn/articles/360001861413"
                                    )
                                }

                                else -> {
                                    WebInfoActivity.start(
                                        it, getString(R.string.g_title),
                                        "https://support.exchange.example/hc/en-us/articles/360001861413"
                                    )
                                }
                            }
                        }
                    }
                }, ss.indexOf("?") + 2, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Colors the same range as the click span with color_primary.
                ss.setSpan(object : UnderlineSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = resources.getColor(R.color.color_primary)
                    }
                }, ss.indexOf("?") + 2, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                requireView().findViewById<TextView>(R.id.auth_dialog_help).text = ss
                // LinkMovementMethod is needed so that taps on the TextView reach
                // ClickableSpan.onClick.
                requireView().findViewById<TextView>(R.id.auth_dialog_help)
                    .movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * Builds a fresh request that holds only the codes for set bits, plus the locale, the
     * operation and the scyToken when there is one. The reply comes back through the same observer
     * as the first lookup.
     */
    private fun submitValidation() {
        if (validateInputs()) {

            val validateRequest = ValidateRequest()
            if (authType and 2 == 2) {
                validateRequest.emailCode =
                    requireView().findViewById<MultiInput>(R.id.auth_dialog_email).getInputContent()
            }

            if (authType and 1 == 1) {
                validateRequest.phoneCode =
                    requireView().findViewById<MultiInput>(R.id.auth_dialog_phone).getInputContent()
            }

            if (authType and 4 == 4) {
                validateRequest.totpCode =
                    requireView().findViewById<MultiInput>(R.id.auth_dialog_2fa).getInputContent()
            }
            validateRequest.local = BaseApplication.getInstance().localeConfig.localKey
            validateRequest.operationBizType = bizType
            if (scyToken.isNotEmpty()) {
                validateRequest.scyToken = scyToken
            }
            securityViewModel?.validate(validateRequest)
        }
    }


    @SuppressLint("UseRequireInsteadOfGet", "CheckResult")
    override fun onIconClick(v: View) {

    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onTextClick(v: View) {
        // The email and phone inputs request a code to be sent, and the authenticator input pastes
        // from the clipboard instead.
        when (v.id) {
            R.id.auth_dialog_email -> {
                reportVerifyType("邮件")
                securityViewModel?.sendEmailCode(bizType, scyToken, object : SecurityViewModel.ResponseCallback {
                    override fun onResponse(respondModel: BaseRespondModel<Any?>) {
                        // View work is posted with runOnUiThread, so it runs on the main thread
                        // whatever thread the callback uses. On success the input starts a
                        // 60-second countdown; on failure the server's message is shown.
                        activity?.runOnUiThread {
                            if (respondModel.success) {
                                requireView().findViewById<MultiInput>(R.id.auth_dialog_email)
                                    .startCountdown(60)
                            } else {
                                ErrorResponseHandler.showErrorToast(respondModel, activity)
                            }
                        }
                    }
                })
            }
            R.id.auth_dialog_phone -> {
                reportVerifyType("短信")

                securityViewModel?.sendSmsCode(bizType, scyToken, object : SecurityViewModel.ResponseCallback {
                    override fun onResponse(respondModel: BaseRespondModel<Any?>) {
                        activity?.runOnUiThread {
                            if (respondModel.success) {
                                requireView().findViewById<MultiInput>(R.id.auth_dialog_phone)
                                    .startCountdown(60)
                            } else {
                                ErrorResponseHandler.showErrorToast(respondModel, activity)
                            }
                        }
                    }
                })
            }
            R.id.auth_dialog_2fa -> {
                val clipboard =
                    activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // If the clipboard has no clip, or its first item has no text, the method returns
                // without changing the input.
                val text = clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: return

                requireView().findViewById<MultiInput>(R.id.auth_dialog_2fa).setInputContent(text)
            }
        }
    }

    interface ResultCallback {
        /**
         * The fragment is passed so the host can dismiss this dialog; result is false with an
         * empty token when the request itself did not succeed.
         */
        fun onResult(fragment: AuthDialogFragment, result: Boolean, token: String)
    }

    interface DismissListener {
        fun onDismiss()
    }

    companion object {
        private const val KEY_AUTH_TYPE = "key_auth_type"
        private const val KEY_BIZ_TYPE = "key_biz_type"
        private const val KEY_SYC_TOKEN = "key_scy_token"

        @JvmStatic
        fun newInstance(authType: Int, bizType: String): AuthDialogFragment {
            val fragment = AuthDialogFragment()
            val args = Bundle()
            args.apply {
                putInt(KEY_AUTH_TYPE, authType)
                putString(KEY_BIZ_TYPE, bizType)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Same as newInstance, but it also stores scyToken, which is added to validate requests
         * and passed to the send-code calls.
         */
        fun newInstanceWithScyToken(authType: Int, bizType: String, scyToken: String): AuthDialogFragment {
            val fragment = AuthDialogFragment()
            val args = Bundle()
            args.apply {
                putInt(KEY_AUTH_TYPE, authType)
                putString(KEY_BIZ_TYPE, bizType)
                putString(KEY_SYC_TOKEN, scyToken)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
