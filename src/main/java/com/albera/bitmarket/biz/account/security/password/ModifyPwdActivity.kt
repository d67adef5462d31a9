/*
 * Runs a two-round password change. The screen checks three inputs, hashes the current and new
 * passwords, and sends them through PasswordViewModel without a token. The observed result decides
 * the next step: a successful first round opens AuthDialogFragment with the verification methods
 * the server asks for, and a successful verification resends both hashes with the returned token.
 * mfaToken is the shared state that tells the two rounds apart: a success with an empty token
 * means verification is still due, and a success with a token ends the flow on StatusSucActivity.
 */
package com.albera.bitmarket.biz.account.security.password

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.data.model.ModifyPassword
import com.albera.bitmarket.biz.account.data.model.PasswordRequest
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.common.InputHelper
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CryptoHelper
import com.albera.core.widget.MultiInput
import com.albera.core.util2.disableCopyAndPaste

import java.util.Arrays
import java.util.Locale

class ModifyPwdActivity : BaseActivity() {

    /**
     * Each input keeps its own visibility flag, and all start false. The first icon click on a
     * field shows the eye icon with input type 11, and the next click returns to the eye-off icon
     * with type 13.
     */
    private var currentPwdVisible = false
    private var newPwdVisible = false
    private var confirmPwdVisible = false

    private var viewModel: PasswordViewModel? = null
    /**
     * Stays empty while the first round is pending and holds the token from AuthDialogFragment
     * once verification succeeds; handleResult reads it to tell the rounds apart.
     */
    private var mfaToken = ""

    /**
     * Checks the fields in screen order, stops at the first failure and writes one message under
     * the failing field. The current password only has to be non-empty. The new and confirm
     * passwords must each pass InputHelper.isValidPassword before they are compared, so a mismatch
     * is reported under the confirm field only when both are valid.
     */
    private fun validateInputs(): Boolean {
        val originChars: CharSequence? = findViewById<MultiInput>(R.id.modify_pwd_current).getInputCharS()
        if (originChars == null || originChars.isEmpty()) {
            findViewById<TextView>(R.id.modify_pwd_current_error)
                .text = getString(com.alsavo.bitmarket.R.string.account_enter_password_tips)
            return false
        }

        val newPwdChars: CharSequence? = findViewById<MultiInput>(R.id.modify_pwd_new).getInputCharS()
        if (!InputHelper.isValidPassword(newPwdChars)) {
            findViewById<TextView>(R.id.modify_pwd_new_error)
                .text = getString(com.alsavo.bitmarket.R.string.account_password_invalid_tips)
            return false
        }

        val confirmChars: CharSequence? = findViewById<MultiInput>(R.id.modify_pwd_confirm).getInputCharS()
        if (!InputHelper.isValidPassword(confirmChars)) {
            findViewById<TextView>(R.id.modify_pwd_confirm_error)
                .text = getString(com.alsavo.bitmarket.R.string.account_password_invalid_tips)
            return false
        }

        if (!InputHelper.isSame(newPwdChars, confirmChars)) {
            findViewById<TextView>(R.id.modify_pwd_confirm_error)
                .text = getString(com.alsavo.bitmarket.R.string.account_psw_diff)
            return false
        }

        return true
    }

    /**
     * Sends the first round. Both passwords are read as char arrays, passed through digestChars
     * and then sha512Hex, and lowercased, so the request carries only hex digests.
     */
    private fun submit() {
        if (!validateInputs()) return
        // A new submission always starts the first round again, without a token.
        mfaToken = ""
        val request = PasswordRequest().apply {
            val originChars = InputHelper.toCharArray(
                findViewById<MultiInput>(R.id.modify_pwd_current).getInputCharS()
            )

            originPwd = String(
                CryptoHelper.getInstance()
                    .sha512Hex(CryptoHelper.getInstance().digestChars(originChars))
            ).lowercase(Locale.getDefault())

            val newPwdChars = InputHelper.toCharArray(
                findViewById<MultiInput>(R.id.modify_pwd_new).getInputCharS()
            )

            newPwd = String(
                CryptoHelper.getInstance()
                    .sha512Hex(CryptoHelper.getInstance().digestChars(newPwdChars))
            ).lowercase(Locale.getDefault())

            viewModel?.modifyPassword2(this)

            // The plain-text char copies are overwritten once the call has been queued; the
            // request itself holds only the digest strings.
            Arrays.fill(originChars, '0')
            Arrays.fill(newPwdChars, '0')
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[PasswordViewModel::class.java]
        // Every modify response reaches the screen through this observer, which is bound to the
        // activity's lifecycle and attached once in onCreate after the views are wired.
        viewModel?.modifyResult?.observe(this) { it ->
            handleResult(it)
        }
    }

    /**
     * Statuses other than SUCCESS and responses with null data are ignored. For example, a success
     * while mfaToken is "" opens verification, while the same success after a token was stored
     * opens StatusSucActivity and closes this screen. A response with success false shows the
     * server error in either round.
     */
    private fun handleResult(resource: Resource<BaseRespondModel<ModifyPassword>>) {
        if (resource.status == DataStatus.SUCCESS) {
            resource.data?.let {
                if (it.success) {
                    if (mfaToken.isEmpty()) {
                        showAuthDialog(it.data)
                    } else {
                        startActivity(Intent(this, StatusSucActivity::class.java))
                        finish()
                    }
                } else {
                    ErrorResponseHandler.showErrorDialog(it, this)
                }
            }
        }
    }

    private fun initView() {
        findViewById<MultiInput>(R.id.modify_pwd_current).getInput().disableCopyAndPaste()
        findViewById<MultiInput>(R.id.modify_pwd_new).getInput().disableCopyAndPaste()
        findViewById<MultiInput>(R.id.modify_pwd_confirm).getInput().disableCopyAndPaste()

        findViewById<MultiInput>(R.id.modify_pwd_current).requestFocus()

        findViewById<Toolbar>(R.id.modify_pwd_toolbar).title = ""
        findViewById<MultiInput>(R.id.modify_pwd_current).setListener(object : MultiInput.OperateListener {
            override fun onIconClick(view: View) {
                if (currentPwdVisible) {
                    findViewById<MultiInput>(R.id.modify_pwd_current)
                        .setIcon(com.alsavo.bitmarket.R.string.assets_icon_eye_off)
                    findViewById<MultiInput>(R.id.modify_pwd_current).setInputType(13)
                } else {
                    findViewById<MultiInput>(R.id.modify_pwd_current)
                        .setIcon(com.alsavo.bitmarket.R.string.assets_icon_eye)
                    findViewById<MultiInput>(R.id.modify_pwd_current).setInputType(11)
                }
                currentPwdVisible = !currentPwdVisible
            }

            override fun onTextClick(view: View) {
            }

        })

        // Any edit clears that field's error text, so a message set by validateInputs lasts only
        // until the user types again.
        findViewById<MultiInput>(R.id.modify_pwd_current).setOnTextChange {
            findViewById<TextView>(R.id.modify_pwd_current_error).text = ""
        }

        findViewById<MultiInput>(R.id.modify_pwd_new).setListener(object : MultiInput.OperateListener {
            override fun onIconClick(view: View) {
                if (newPwdVisible) {
                    findViewById<MultiInput>(R.id.modify_pwd_new)
                        .setIcon(com.alsavo.bitmarket.R.string.assets_icon_eye_off)
                    findViewById<MultiInput>(R.id.modify_pwd_new).setInputType(13)
                } else {
                    findViewById<MultiInput>(R.id.modify_pwd_new)
                        .setIcon(com.alsavo.bitmarket.R.string.assets_icon_eye)
                    findViewById<MultiInput>(R.id.modify_pwd_new).setInputType(11)
                }
                newPwdVisible = !newPwdVisible
            }

            override fun onTextClick(view: View) {
            }

        })

        findViewById<MultiInput>(R.id.modify_pwd_new).setOnTextChange {
            findViewById<TextView>(R.id.modify_pwd_new_error).text = ""
        }

        findViewById<MultiInput>(R.id.modify_pwd_confirm).setListener(object : MultiInput.OperateListener {
            override fun onIconClick(view: View) {
                if (confirmPwdVisible) {
                    findViewById<MultiInput>(R.id.modify_pwd_confirm)
                        .setIcon(com.alsavo.bitmarket.R.string.assets_icon_eye_off)
                    findViewById<MultiInput>(R.id.modify_pwd_confirm).setInputType(13)
                } else {
                    findViewById<MultiInput>(R.id.modify_pwd_confirm)
                        .setIcon(com.alsavo.bitmarket.R.string.assets_icon_eye)
                    findViewById<MultiInput>(R.id.modify_pwd_confirm).setInputType(11)
                }
                confirmPwdVisible = !confirmPwdVisible
            }

            override fun onTextClick(view: View) {
            }

        })

        findViewById<MultiInput>(R.id.modify_pwd_confirm).setOnTextChange {
            findViewById<TextView>(R.id.modify_pwd_confirm_error).text = ""
        }

        // Tapping OK always restarts from validation, even after a first round has already
        // succeeded.
        findViewById<TextView>(R.id.modify_pwd_ok).setOnClickListener { submit() }


    }

    /**
     * Builds the bit flags from what the server needs. For example, needEmailCode and needTotpCode
     * true with needPhoneCode false gives 0 or 2 or 4 = 6.
     */
    private fun showAuthDialog(pwd: ModifyPassword) {
        // auth type flags: 2 = email, 1 = phone, 4 = TOTP
        var type = 0
        if (pwd.needEmailCode) {
            type = type or 2
        }

        if (pwd.needPhoneCode) {
            type = type or 1
        }

        if (pwd.needTotpCode) {
            type = type or 4
        }
        val dialog = AuthDialogFragment.newInstance(type, "PASSWORD_MODIFY")
        dialog.setResultCallback(object : AuthDialogFragment.ResultCallback {
            // A result with success false changes nothing here, so the inputs keep their text for
            // another submit.
            override fun onResult(dialog: AuthDialogFragment, success: Boolean, token: String) {
                if (success) {
                    // Stored before the resend, so when the second response arrives handleResult
                    // sees a non-empty token and ends the flow instead of opening verification
                    // again.
                    mfaToken = token
                    // ModifyPasswordCallback clears the first round's request when its response
                    // arrives, so the passwords are read again from the still-filled inputs and
                    // hashed the same way as in submit.
                    val originChars = InputHelper.toCharArray(
                        findViewById<MultiInput>(R.id.modify_pwd_current).getInputCharS()
                    )
                    val newPwdChars = InputHelper.toCharArray(
                        findViewById<MultiInput>(R.id.modify_pwd_new).getInputCharS()
                    )
                    val request = PasswordRequest().apply {
                        originPwd = String(
                            CryptoHelper.getInstance()
                                .sha512Hex(
                                    CryptoHelper.getInstance().digestChars(originChars)
                                )
                        ).lowercase(Locale.getDefault())

                        newPwd = String(
                            CryptoHelper.getInstance()
                                .sha512Hex(CryptoHelper.getInstance().digestChars(newPwdChars))
                        ).lowercase(Locale.getDefault())

                        mfaToken = token

                        viewModel?.modifyPassword2(this)
                    }
                    // clear old pwd
                    findViewById<MultiInput>(R.id.modify_pwd_current).getInput().setText("")
                    findViewById<MultiInput>(R.id.modify_pwd_new).getInput().setText("")
                    findViewById<MultiInput>(R.id.modify_pwd_confirm).getInput().setText("")

                    // The dialog is dismissed only after the resend is queued and the fields are
                    // emptied. If the second round then fails, all three passwords have to be
                    // typed again.
                    dialog.dismiss()

                    Arrays.fill(originChars, '0')
                    Arrays.fill(newPwdChars, '0')
                }
            }
        })
        // updateContacts runs after show is requested and passes the email and phone from the
        // first-round response.
        dialog.show(supportFragmentManager, "AuthDialogFragment")
        dialog.updateContacts(pwd.email, pwd.phone)
    }


    /**
     * setContentView must run before initView, because its findViewById calls need the inflated
     * layout. The observer in initViewModel is registered after the listeners exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.account_mofify_pwd)
        setupToolbar(findViewById<Toolbar>(R.id.modify_pwd_toolbar))
        initView()
        initViewModel()
    }

    /**
     * Empties all three inputs before the base class tears the screen down, so no typed password
     * stays in the views.
     */
    override fun onDestroy() {
        // clear old pwd
        findViewById<MultiInput>(R.id.modify_pwd_current).getInput().setText("")
        findViewById<MultiInput>(R.id.modify_pwd_new).getInput().setText("")
        findViewById<MultiInput>(R.id.modify_pwd_confirm).getInput().setText("")

        super.onDestroy()
    }
}
