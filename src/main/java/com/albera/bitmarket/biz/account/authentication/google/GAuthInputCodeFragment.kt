/*
 * Collects the six-digit verifier code and drives a two-round request to bind or replace the
 * verifier. onInputComplete sends the code alone with an empty scyToken. A successful reply opens
 * AuthDialogFragment for the extra checks the reply asks for. When that dialog succeeds, a second
 * request carries the reply's scyToken, the dialog's token and the same code. onGoogleBindResult
 * tells the rounds apart by the stored scyToken field and reports completion to the host through
 * BindGoogleListener, while onResume enables pasting when the clipboard holds a six-digit number.
 */
package com.albera.bitmarket.biz.account.authentication.google

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.util.KeyboardUtils
import com.albera.bitmarket.net.request.AuthGoogleRequest
import com.albera.bitmarket.net.response.GABindResult
import com.albera.bitmarket.ui.BaseFragment
import com.albera.bitmarket.widget.VerifyCodeLayout
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.util.UserSessionManager
import java.util.regex.Pattern

class GAuthInputCodeFragment : BaseFragment(), GoogleBindPresenter.GoogleBindView, VerifyCodeLayout.OnInputCompleteListener {

    /**
     * Read from the "is_bind" argument in onCreate and false when there are no arguments. It picks
     * between bindGoogle and rebindGoogle and chooses the dialog type string.
     */
    private var isBindMode = false
    private var listener: GAuthInitFragment.BindGoogleListener? = null
    private var presenter: GoogleBindPresenter? = null
    /**
     * The last code entered, kept so that the request sent after the auth dialog repeats the same
     * code.
     */
    private var code = ""
    /**
     * Empty during the first round. After a successful reply it holds the server's token, which
     * makes the next successful reply count as the final one.
     */
    private var scyToken = ""


    companion object {
        fun newInstance(isBind: Boolean): GAuthInputCodeFragment {
            val fragment = GAuthInputCodeFragment()
            val args = Bundle()
            args.putBoolean("is_bind", isBind)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Matches digits only, but also matches an empty string, so the caller checks the length
     * separately; "123456" passes and "12a456" does not.
     */
    private fun isNumeric(str: String): Boolean {
        val pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

    private fun showAuthDialog(data: GABindResult) {
        // 验证方式位标记：2 邮箱，1 手机，4 谷歌验证器
        var authType = 0
        // Each required check sets its own bit, so any combination can be encoded: email plus
        // verifier gives 2 or 4 = 6, and phone alone gives 1.
        if (data.needEmailCode) {
            authType = authType or 2
        }
        if (data.needPhoneCode) {
            authType = authType or 1
        }
        if (data.needTotpCode) {
            authType = authType or 4
        }
        val type: String = if (!isBindMode) {
            "GOOGLE_BIND"
        } else {
            "GOOGLE_REPLACE"
        }
        val authDialog = AuthDialogFragment.newInstance(authType, type)
        authDialog.setResultCallback(object : AuthDialogFragment.ResultCallback {
            // Only a successful result sends the second request and dismisses the dialog; this
            // callback leaves the dialog open after a failure.
            override fun onResult(dialog: AuthDialogFragment, success: Boolean, authToken: String) {
                if (success) {
                    val body = AuthGoogleRequest()
                    body.scyToken = data.scyToken
                    body.local = BaseApplication.getInstance().localeConfig.localKey
                    body.mfaToken = authToken
                    body.totpCode = code

                    // Makes the same mode choice as onInputComplete, so both rounds go to the same
                    // presenter call.
                    if (!isBindMode) {
                        presenter?.rebindGoogle(body)

                    } else {
                        presenter?.bindGoogle(body)
                    }
                    authDialog.dismiss()
                }
            }
        })
        authDialog.setDismissListener(object : AuthDialogFragment.DismissListener {

            override fun onDismiss() {
                val vLayout = authDialog.view?.findViewById<VerifyCodeLayout>(R.id.account_auth_lyt_vcode)
                vLayout?.reset() // 恢复验证码UI
            }
        })
        authDialog.show(childFragmentManager, "AuthDialogFragment")
        authDialog.updateContacts(data.email, data.phone)
    }

    /**
     * Starts the first round. Clearing scyToken makes the reply take the auth-dialog path, even if
     * an earlier attempt had stored a token.
     */
    override fun onInputComplete(code: String) {
        this.code = code
        this.scyToken = ""

        val body = AuthGoogleRequest()
        body.totpCode = code
        body.local = BaseApplication.getInstance().localeConfig.localKey
        if (!isBindMode) {
            presenter?.rebindGoogle(body)
        } else {
            presenter?.bindGoogle(body)
        }
    }

    fun getListener(): GAuthInitFragment.BindGoogleListener? {
        return listener
    }

    fun getPresenter(): GoogleBindPresenter? {
        return presenter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GAuthInitFragment.BindGoogleListener) {
            this.listener = context
        } else {
            throw RuntimeException("$context must implement BindPhoneListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            isBindMode = arguments!!.getBoolean("is_bind")
        }
        presenter = GoogleBindPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.alsavo.bitmarket.R.layout.account_auth_frag_google_input, container, false)
    }

    override fun onGoogleBindResult(resp: BaseRespondModel<GABindResult>) {
        if (resp.success) {
            // An empty token means this reply answers the code-only request, and its data tells
            // which extra checks and contacts the dialog needs.
            if (scyToken.isEmpty()) {
                showAuthDialog(resp.data)
            } else {
                val user = UserSessionManager.getUser()
                if (user != null) {
                    user.visible = true
                }

                val vLayout = view?.findViewById<VerifyCodeLayout>(R.id.account_auth_lyt_vcode)
                vLayout?.clearBoxFocus()
                listener?.onBindSucceeded()
            }
            // Stored after the branch, so when the server returns a non-empty token the next
            // successful reply takes the completion path. The dialog request itself uses
            // data.scyToken directly.
            this.scyToken = resp.data.scyToken
        } else {
            // A failure in either round clears the code boxes and shows the server's error.
            val vLayout = view?.findViewById<VerifyCodeLayout>(R.id.account_auth_lyt_vcode)
            vLayout?.reset()
            ErrorResponseHandler.showErrorToast(resp, context)
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }


    override fun onResume() {
        super.onResume()
        if (activity == null) {
            return
        }
        // Only a six-digit numeric first clip item turns pasting on. Other clipboard contents
        // leave the paste state unchanged, and an empty clipboard returns early.
        val cmb = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = cmb.primaryClip ?: return
        val item = clipData.getItemAt(0)
        val textHasData = item.text != null && item.text.length > 0
        var hasValidData = false
        if (textHasData) {
            hasValidData = item.text != null && 6 == item.text.length && isNumeric(item.text.toString())
        }

        if (hasValidData) {
            val vLayout = view?.findViewById<VerifyCodeLayout>(R.id.account_auth_lyt_vcode)
            vLayout?.setCanPaste(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vLayout = getView()?.findViewById<VerifyCodeLayout>(R.id.account_auth_lyt_vcode)
        // Registers this fragment so that a completed entry calls onInputComplete, which starts
        // the request chain.
        vLayout?.setListener(this)
        requireView().findViewById<View>(R.id.account_auth_btn_back).setAntiShakeClickListener {
            listener?.onBack()
            KeyboardUtils.hideKeyboard(activity)
        }
    }

}
