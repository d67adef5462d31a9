/*
 * Runs the email bind or replace flow: an entry fragment collects the address, a code hub collects
 * the emailed code, and the bind call goes through EmailBindPresenter. The is_bind extra chooses
 * whether to open on the result page or on the entry form. It also selects EMAIL_REPLACE or
 * EMAIL_BIND as the code scene and rebindEmail or bindEmail as the call. email, emailCode and
 * scyToken carry state between steps: the entry fragment's onSubmit stores the email, the hub's
 * onSubmit stores the code, and onEmailBindResult uses scyToken to tell a first bind response from
 * the one after extra verification. Network callbacks switch to the UI thread before touching
 * fragments.
 */
package com.albera.bitmarket.biz.account.authentication.email

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.albera.bitmarket.biz.account.authentication.common.BaseAuthActivity
import com.albera.bitmarket.biz.account.authentication.common.BindResultFragment
import com.albera.bitmarket.biz.account.authentication.common.SafeAuthHubFragment2
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.net.request.AuthEmailRequest
import com.albera.bitmarket.net.response.EmailBindResult
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.util.UserSessionManager

class EmailAuthActivity : BaseAuthActivity(), BindPhoneEmailFragment.BindPhoneListener, SafeAuthHubFragment2.Listener,
    EmailBindPresenter.EmailBindView {

    private var email: String? = null
    private var emailCode: String? = null

    private val presenter = EmailBindPresenter(this)

    /**
     * Empty until a successful bind response stores the server's token. While it is empty, a
     * success in onEmailBindResult opens the auth dialog instead of finishing.
     */
    private var scyToken = ""

    private var isBind = false

    //是否是更新
    private var isUpdate = false
    /**
     * Set when the code request succeeds or when handleBindType builds a resend hub; onResend uses
     * it to restart the countdown.
     */
    private var hubFragment: SafeAuthHubFragment2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBind = intent.getBooleanExtra("is_bind", false)

        // With is_bind set, the passed email goes straight to a result fragment with true as the
        // last argument, unlike the false used after a new bind.
        if (isBind) {
            //已绑定邮箱 则显示绑定成功页
            val email = intent.getStringExtra("is_mail")
            val frag = BindResultFragment.newInstance("email", email ?: "", true)
            addFragment(frag)
        } else {
            addFragment(BindPhoneEmailFragment.newInstance("email", isUpdate))
        }
    }

    override fun onBack() {
        onBackPressed()
    }

    override fun onBack(requestCode: Int) {
        // Only decrements fragmentDepth; no fragment is removed here.
        fragmentDepth--
    }

    override fun onSubmit(type: String?, number: String?, countryCode: String?, isUpdate: Boolean) {
        //请求邮箱验证码
        email = number
        requestEmailCode(number)
    }

    override fun onSubmit(type: Int, code: String) {
        // Only type 23 replaces emailCode; any other type resubmits with the code stored earlier.
        if (type == 23) emailCode = code
        //提交绑定
        submitBind()
    }

    /**
     * Returns without a request if no email has been stored yet. On success it restarts the
     * existing hub's countdown instead of adding a new hub.
     */
    override fun onResend() {
        //重新发送验证码
        val email = this@EmailAuthActivity.email ?: return
        if (email.isNullOrEmpty()) return
        val replaceable = if (isBind) "EMAIL_REPLACE" else "EMAIL_BIND"
        Provider.instance.requestEmailCode(
            email, replaceable, "",
            object : Provider.ResponseCallback {
                override fun onResult(respondModel: BaseRespondModel<Any?>) {
                    runOnUiThread {
                        // 在主线程中执行更新UI和显示Toast的操作
                        if (respondModel.success) {
                            // 成功操作
                            hubFragment?.startTimeTicking()
                        } else {
                            ErrorResponseHandler.showErrorToast(respondModel, this@EmailAuthActivity)
                        }
                    }
                }
            }
        )
    }

    override fun onEmailBindResult(resp: BaseRespondModel<EmailBindResult>) {
        // On a success with an empty scyToken, the auth dialog collects the extra codes, and the
        // token saved below goes with the follow-up request. On a success while a token is held,
        // the flow ends: result OK, the cached user's message and enabled fields updated, and the
        // result fragment shown.
        if (resp.success) {
            if (scyToken.isEmpty()) {
                showAuthDialog(resp.data)
            } else {
                returnResult = true
                fragmentDepth = 0
                setResult(Activity.RESULT_OK)
                ;UserSessionManager.getUser()?.message = email
                ;UserSessionManager.getUser()?.enabled = true
                val resultFrag = BindResultFragment.newInstance("email", email ?: "", false)
                addFragment(resultFrag)
            }
            // Overwritten after either success branch, and read later by the dialog callback,
            // which fires after this line has run.
            scyToken = resp.data.scyToken

        } else if (resp.code == -34) {
            handleBindType(resp.data.bindType)

        } else {
            ErrorResponseHandler.showErrorToast(resp, this)
        }
    }

    private fun dismissPassDialog() {
        val dlg = supportFragmentManager.findFragmentByTag("pass")
        if (dlg != null && dlg is DialogFragment) {
            try {
                // dismissAllowingStateLoss lets the dialog close even after the activity's state
                // is saved; any exception from it is dropped.
                dlg.dismissAllowingStateLoss()
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * 请求邮箱验证码，成功后显示验证码输入页。
     */
    private fun requestEmailCode(email: String?) {
        // Both the argument and the stored email must be non-empty. The request uses the stored
        // field, while the new hub is built from the argument.
        if (email.isNullOrEmpty()) return
        val currentEmail = this@EmailAuthActivity.email ?: return
        if (currentEmail.isNullOrEmpty()) return
        val replaceable = if (isBind) "EMAIL_REPLACE" else "EMAIL_BIND"
        Provider.instance.requestEmailCode(
            currentEmail, replaceable, "",
            object : Provider.ResponseCallback {
                override fun onResult(respondModel: BaseRespondModel<Any?>) {
                    runOnUiThread {
                        // 在主线程中执行更新UI和显示Toast的操作
                        if (respondModel.success) {
                            // 成功操作
                            hubFragment = SafeAuthHubFragment2.newEmailInstance(email);
                            hubFragment!!.let {
                                addFragment(it)
                            }
                        } else {
                            ErrorResponseHandler.showErrorToast(respondModel, this@EmailAuthActivity)
                        }
                    }
                }
            }
        )
    }

    private fun showAuthDialog(result: EmailBindResult) {
        // 需要的验证方式：邮箱 2，手机 1，TOTP 4
        var token = 0
        // The flags combine, so needing the email and TOTP codes gives 2 or 4 = 6.
        if (result.needEmailCode) token = token or 2
        if (result.needPhoneCode) token = token or 1
        if (result.needTotpCode) token = token or 4

        val scene = if (isBind) "EMAIL_REPLACE" else "EMAIL_BIND"
        val dlg = AuthDialogFragment.newInstance(token, scene)
        dlg.updateContacts(result.email, result.phone)
        dlg.setResultCallback(object : AuthDialogFragment.ResultCallback {
            override fun onResult(dialog: AuthDialogFragment, success: Boolean, mfaToken: String) {
                dialog.dismiss()
                // The bind is resent with the dialog's mfaToken and the stored scyToken, so its
                // response takes the finishing branch of onEmailBindResult.
                if (success) {
                    //提交最终结果
                    val req = AuthEmailRequest()
                    req.local = BaseApplication.getInstance().localeConfig.localKey
                    req.email = email
                    req.emailCode = emailCode
                    req.mfaToken = mfaToken
                    req.scyToken = scyToken
                    if (isBind) presenter.rebindEmail(req) else presenter.bindEmail(req)
                }
            }
        })
        dlg.show(supportFragmentManager, "AuthDialogFragment")
    }

    private fun handleBindType(bindType: Int) {
        // The open hub and password dialog close first. Then 23 goes back to the email entry form,
        // 22 swaps in a resend hub, 21 stops with nothing shown, and any other value re-adds
        // whatever hub is held.
        dismissHub()
        dismissPassDialog()

        when (bindType) {
            23 -> {
                addFragment(BindPhoneEmailFragment.newInstance("email", isUpdate))
                return
            }
            22 -> hubFragment = SafeAuthHubFragment2.newResendInstance();
            21 -> return
        }
        // Routes the hub's callbacks to this activity's listener methods.
        hubFragment?.setListener(this)
        addFragment(hubFragment)
    }

    private fun dismissHub() {
        hubFragment?.dismiss()
    }

    private fun submitBind() {
        val req = AuthEmailRequest()
        req.local = BaseApplication.getInstance().localeConfig.localKey
        req.email = email
        req.emailCode = emailCode
        // Clearing the token makes the next successful response count as a first response, which
        // opens the auth dialog.
        scyToken = ""
        if (isBind) presenter.rebindEmail(req) else presenter.bindEmail(req)
    }

    companion object Launcher {
        /**
         * Starts the flow at the email entry form with the bind scene.
         */
        fun createIntent(context: Context?): Intent {
            val intent = Intent(context, EmailAuthActivity::class.java)
            intent.putExtra("is_bind", false)
            return intent
        }

        /**
         * Opens on the result page for the given email, and later code and bind calls use the
         * replace scene.
         */
        fun createBindIntent(context: Context?, email: String?): Intent {
            val intent = Intent(context, EmailAuthActivity::class.java)
            intent.putExtra("is_bind", true)
            intent.putExtra("is_mail", email)
            return intent
        }
    }
}
