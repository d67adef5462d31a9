/*
 * Runs the forgot-password screen, where the user enters a phone number with an area-code prefix
 * or an email address. The phone/email tab state in phoneMode decides validation, keyboard,
 * padding and the loginNameType sent. submitForgetRequest sends the request through UserViewModel,
 * and forgetLiveData, observed from onCreate, brings the reply back to handleForgetStatus. A
 * successful reply opens AuthDialogFragment, and a passed check starts ResetPwdActivity. The next
 * button and one registered error code call LoginActivity.resetConfiguration, so the host activity
 * must be a LoginActivity.
 */
package com.albera.bitmarket.biz.account.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.countryselect.SelectCountryCodeActivity
import com.albera.bitmarket.biz.account.data.model.ForgetResponse
import com.albera.bitmarket.biz.account.data.model.ForgotPassRequest
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.biz.account.security.password.ResetPwdActivity
import com.albera.bitmarket.common.InputValidator
import com.albera.core.config.http.ErrorHandler
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.DisplayUtil
import kotlinx.android.synthetic.main.acount_forget_pwd.*

class ForgetFragment : BaseFragment(), View.OnClickListener {

    // Set in onCreate before setupLiveData runs, so the observer is attached to this instance's
    // forgetLiveData.
    private var viewModel: UserViewModel? = null
    override fun getLayoutId(): Int {
        return R.layout.acount_forget_pwd
    }

    /**
     * true is phone mode else email mode
     */
    private var phoneMode = true

    /**
     * 校验账号，返回true若校验通过
     */
    private fun validateInput(): Boolean {
        // Shows an alert for the first failed check and returns false, so callers only act when
        // true comes back.
        if (phoneMode) {
            val phone = forget_account.text.toString()
            val areaCode = forget_area_code.text.toString()

            if (TextUtils.isEmpty(phone)) {
                showAlert(R.string.account_phone_invalid)
                return false
            } else if ("43" == areaCode && phone.length != 11) {
                showAlert(R.string.account_phone_invalid)
                return false
            }
        } else {
            val email = forget_account.text.toString()
            if (!InputValidator.isValidEmail(email)) {
                showAlert(R.string.account_email_invialid)
                return false
            }
        }
        return true
    }

    // Makes room for the area-code label over the account field: 10dp per digit above a 40dp base,
    // so "+86" (2 digits) gives 60dp. Digit counts outside 1..4 leave the current padding as it
    // is.
    private fun setAccountPadding(length: Int) {
        when (length) {
            1 -> activity?.let {
                forget_account.setPadding(DisplayUtil.dpToPixels(it, 50.0f), 0, 0, 0)
            }
            2 -> activity?.let {
                forget_account.setPadding(DisplayUtil.dpToPixels(it, 60.0f), 0, 0, 0)
            }
            3 -> activity?.let {
                forget_account.setPadding(DisplayUtil.dpToPixels(it, 70.0f), 0, 0, 0)
            }
            4 -> activity?.let {
                forget_account.setPadding(DisplayUtil.dpToPixels(it, 80.0f), 0, 0, 0)
            }
        }
    }

    /**
     * 弹出消息框
     */
    private fun showAlert(@StringRes contentId: Int) {
        // Does nothing once the fragment is detached, since the dialog needs the activity as its
        // context.
        activity?.let {
            CommonDialog().apply {
                title = getString(R.string.dialog_tips)
                message = getString(contentId)
                positiveText = getString(R.string.ok)
                positiveListener = { dialog -> dialog.dismiss() }
            }.create(it)
                .show()
        }
    }

    private fun setupLiveData() {
        // Tied to this fragment's lifecycle rather than the view's, so replies that come back
        // while no view exists are still delivered.
        viewModel?.forgetLiveData?.observe(this, Observer {
            handleForgetStatus(it)
        })
    }


    // Acts only on SUCCESS with a response whose success flag is set; loading, error and
    // unsuccessful replies show nothing here.
    private fun handleForgetStatus(status: Resource<BaseRespondModel<ForgetResponse>>) {
        if (status.status == DataStatus.SUCCESS) {
            val response = status.data
            if (response != null && response.success) {
                showAuthDialog(response.data)
            }
        }
    }

    private fun showAuthDialog(forgetRespond: ForgetResponse) {
        SensorsTracker.LoginTracker.trackGetCode(
            "mfa",
            "\u5fd8\u8bb0\u5bc6\u7801",
            "\u5fd8\u8bb0\u5bc6\u7801\u9875"
        )
        // bit flags: email = 2, phone = 1, totp = 4
        var methods = 0
        if (forgetRespond.needEmailCode)
            methods = methods or 2
        if (forgetRespond.needPhoneCode)
            methods = methods or 1
        if (forgetRespond.needTotpCode)
            methods = methods or 4
        // For example, a reply that needs an email code and a TOTP code gives 2 or 4 = 6, and one
        // needing only a phone code gives 1.
        val dialog = AuthDialogFragment.newInstanceWithScyToken(
            methods,
            "PASSWORD_FORGET",
            forgetRespond.scyToken
        )
        // Passes the email and phone from the reply so the dialog can show where codes go.
        dialog.updateContacts(forgetRespond.email, forgetRespond.phone)
        dialog.setResultCallback(object : AuthDialogFragment.ResultCallback {
            override fun onResult(dialog: AuthDialogFragment, success: Boolean, gwToken: String) {
                dialog.dismiss()
                // On failure the dialog is still dismissed, but the user stays on this screen.
                if (success) {
                    activity?.let {
                        // The area code is sent without its leading plus, so "+86" becomes "86";
                        // the scyToken from the forget reply and the gwToken from the dialog are
                        // both handed on.
                        ResetPwdActivity.start(
                            it,
                            if (phoneMode) "PHONE" else "EMAIL",
                            forget_account.text.toString(),
                            forget_area_code.text.toString().substring(1),
                            forgetRespond.scyToken,
                            gwToken
                        )
                        // Backs out of this screen once the reset screen has been started.
                        activity?.onBackPressed()
                    }
                }

            }
        })
        dialog.show(childFragmentManager, "AuthDialogFragment")
    }

    // Reads the live field values, so the account and tab state must be unchanged since
    // validation; the area code is always sent, even in email mode.
    fun submitForgetRequest(gtToken: String) {
        val request = ForgotPassRequest()
        request.loginName = forget_account.text.toString()
        request.gwToken = gtToken
        request.loginNameType = if (phoneMode) "PHONE" else "EMAIL"
        request.areaCode = forget_area_code.text.toString().substring(1)
        viewModel?.forgetPassword2(request)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1001 is the request code used when opening SelectCountryCodeActivity below; results with
        // no "value" extra change nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001 && data != null) {
            data.getStringExtra("value")?.let {
                // Padding uses the bare digit count before the plus is added, so "852" gives 70dp
                // and the label "+852".
                setAccountPadding(it.length)
                forget_area_code.text = "+$it"
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Only the four views wired in onViewCreated route here; any other view only reaches the
        // tracking call below.
        when (v?.id) {
            R.id.forget_phone_tab -> {
                phoneMode = true
                forget_email_tab.typeface = Typeface.DEFAULT
                forget_phone_tab.typeface = Typeface.DEFAULT_BOLD

                ViewUtils.show(forget_area_code)
                // The label includes its plus sign, so one is subtracted to get the digit count.
                setAccountPadding(forget_area_code.text.length - 1)
                // Clearing the field on each tab switch keeps a phone number from being sent as an
                // email or the reverse.
                forget_account.setText("")
                forget_account.inputType = InputType.TYPE_CLASS_NUMBER
                forget_account.setHint(R.string.enter_phone_number)
            }
            R.id.forget_email_tab -> {
                phoneMode = false
                forget_email_tab.typeface = Typeface.DEFAULT_BOLD
                forget_phone_tab.typeface = Typeface.DEFAULT

                ViewUtils.hide(forget_area_code)
                // Email mode hides the area-code label, so the field drops the extra left padding.
                forget_account.setPadding(0, 0, 0, 0)
                forget_account.setText("")
                forget_account.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                forget_account.setHint(R.string.enter_email_address)
            }
            R.id.forget_area_code -> {
                startActivityForResult(
                    Intent(activity, SelectCountryCodeActivity::class.java),
                    1001
                )
            }
            R.id.forget_next -> {
                if (validateInput()) {
                    // Only runs after validation passes; the cast fails if the host is not a
                    // LoginActivity.
                    val loginActivity = activity as LoginActivity
                    loginActivity.resetConfiguration()
                }
            }
        }
        // Reached for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Error callbacks are keyed by numeric code on a shared ErrorHandler instance, and
        // onDestroy unregisters both codes.
        ErrorHandler.getInstance().registerCallback(
            -3501
        ) {
            val loginActivity = activity as LoginActivity
            loginActivity.resetConfiguration()
        }
        ErrorHandler.getInstance().registerCallback(
            -3005
        ) {
            // Locales whose lowercased name contains "cn" open the Chinese help page; all others
            // open the English one.
            val language = MyApplication.getInstance().local.lowercase()
            if (language.contains("cn")) {
                val loginActivity = activity as LoginActivity
                WebInfoActivity.start(loginActivity, getString(R.string.g_title), "https://support.exchange.example/hc/zh-cn/articles/360001861413")
            } else {
                val loginActivity = activity as LoginActivity
                WebInfoActivity.start(loginActivity, getString(R.string.g_title), "https://support.exchange.example/hc/en-us/articles/360001861413")
            }
        }
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        setupLiveData()
    }

    override fun onDestroy() {
        // Removes by code alone, so any other callback held under these codes is removed as well.
        ErrorHandler.getInstance().unregisterCallback(-3501)
        ErrorHandler.getInstance().unregisterCallback(-3005)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Chooses the first area-code prefix from the app locale; "en" and any unmatched locale
        // both fall back to "+1".
        val language = MyApplication.getInstance().local
        val prefix = when {
            language.startsWith("zh") -> "+86"
            language.startsWith("vi") -> "+84"
            language.startsWith("en") -> "+1"
            else -> "+1"
        }
        setAccountPadding(prefix.length - 1)
        forget_area_code.text = prefix
        forget_phone_tab.setOnClickListener(this)
        forget_email_tab.setOnClickListener(this)
        forget_area_code.setOnClickListener(this)
        forget_next.setOnClickListener(this)
    }

}
