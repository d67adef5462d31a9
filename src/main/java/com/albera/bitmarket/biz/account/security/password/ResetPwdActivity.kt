/*
 * Runs a password-reset screen. It copies the login name, login type, area code and two tokens
 * from the launching intent into one PasswordRequest, reads a new password and its confirmation
 * from two MultiInput fields, and sends a lowercase hex digest of the new password through
 * PasswordViewModel. A tap on OK goes through onOkClick, submit and validateInputs to
 * resetPassword2. The view model's resetResult LiveData then calls onResetResult, which either
 * shows a toast and closes the screen or shows an error dialog. Both fields are emptied whenever
 * the activity pauses.
 */
package com.albera.bitmarket.biz.account.security.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R.id
import com.albera.bitmarket.biz.account.data.model.PasswordRequest
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.common.InputHelper
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CryptoHelper
import com.albera.core.widget.MultiInput
import com.albera.core.util2.disableCopyAndPaste
import java.util.Arrays
import java.util.Locale

class ResetPwdActivity : BaseActivity() {

    /**
     * Set in initData. Because of the safe calls on these nullable fields, submit does nothing if
     * it runs before initData.
     */
    private var viewModel: PasswordViewModel? = null
    private var request: PasswordRequest? = null
    /**
     * Each flag records the icon state of one field and starts false. It is flipped on every icon
     * tap, so the first tap takes the else branch.
     */
    private var newPwdVisible: Boolean = false
    private var confirmPwdVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_reset_pwd)
        val toolbar = findViewById<Toolbar>(id.reset_pwd_toolbar)
        setupToolbar(toolbar)
        initView()
        initData()
    }

    private fun initData() {
        // The view model is scoped to this activity, and the observer is tied to its lifecycle, so
        // results arrive only while the screen is active.
        viewModel = ViewModelProvider(this).get(PasswordViewModel::class.java)
        viewModel?.resetResult?.observe(this) { resource -> onResetResult(resource) }
        request = PasswordRequest()
        request?.apply {
            // getStringExtra returns null when a key is absent, so these fields can be null if the
            // screen is opened without Navigator.start.
            loginName = intent.getStringExtra(Navigator.KEY_LOGIN_NAME)
            loginNameType = intent.getStringExtra(Navigator.KEY_LOGIN_TYPE)
            areaCode = intent.getStringExtra(Navigator.KEY_ARE_CODE)
            scyToken = intent.getStringExtra(Navigator.KEY_SCY_TOKEN)
            mfaToken = intent.getStringExtra(Navigator.KEY_MFA_TOKEN)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing both fields here means the user has to retype them after leaving and returning.
        findViewById<MultiInput>(id.reset_pwd_new).getInput().setText("")
        findViewById<MultiInput>(id.reset_pwd_confirm).getInput().setText("")
    }

    private fun onResetResult(resource: Resource<BaseRespondModel<Any>>) {
        // Only SUCCESS is handled. Other statuses, and a SUCCESS with null data, leave the screen
        // unchanged.
        if (resource.status == DataStatus.SUCCESS) {
            val data = resource.data
            if (data != null) {
                if (data.success) {
                    // The toast uses the application instance as its context, so it keeps showing
                    // after finish closes this activity.
                    Toast.makeText(
                        BaseApplication.getInstance(),
                        R.string.modify_success,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    finish()
                } else {
                    ErrorResponseHandler.showErrorDialog(data, this)
                }
            }
        }
    }

    private fun initView() {
        val input = findViewById<MultiInput>(id.reset_pwd_new).getInput()
        input.disableCopyAndPaste()
        val input2 = findViewById<MultiInput>(id.reset_pwd_confirm).getInput()
        input2.disableCopyAndPaste()
        findViewById<Toolbar>(id.reset_pwd_toolbar).setTitle("")
        findViewById<MultiInput>(id.reset_pwd_new).requestFocus()
        // The icon toggles whether the password is shown
        findViewById<MultiInput>(id.reset_pwd_new).setListener(object : MultiInput.OperateListener {
            override fun onIconClick(view: View) {
                // The icon and input type are set from the current flag before it flips. From the
                // start (false), the first tap sets assets_icon_eye and type 11. The second tap
                // sets assets_icon_eye_off and type 13.
                if (newPwdVisible) {
                    findViewById<MultiInput>(id.reset_pwd_new).setIcon(R.string.assets_icon_eye_off)
                    findViewById<MultiInput>(id.reset_pwd_new).setInputType(13)
                } else {
                    findViewById<MultiInput>(id.reset_pwd_new).setIcon(R.string.assets_icon_eye)
                    findViewById<MultiInput>(id.reset_pwd_new).setInputType(11)
                }
                newPwdVisible = !newPwdVisible
            }

            override fun onTextClick(view: View) {

            }
        })
        // Any edit clears this field's error text, so a message left by validateInputs disappears
        // once the user types.
        findViewById<MultiInput>(id.reset_pwd_new).setOnTextChange {
            findViewById<TextView>(id.reset_pwd_new_error).text = ""
        }
        findViewById<MultiInput>(id.reset_pwd_confirm).setListener(object : MultiInput.OperateListener {
            override fun onIconClick(view: View) {
                if (confirmPwdVisible) {
                    findViewById<MultiInput>(id.reset_pwd_confirm).setIcon(R.string.assets_icon_eye_off)
                    findViewById<MultiInput>(id.reset_pwd_confirm).setInputType(13)
                } else {
                    findViewById<MultiInput>(id.reset_pwd_confirm).setIcon(R.string.assets_icon_eye)
                    findViewById<MultiInput>(id.reset_pwd_confirm).setInputType(11)
                }
                confirmPwdVisible = !confirmPwdVisible
            }

            override fun onTextClick(view: View) {

            }
        })
        findViewById<MultiInput>(id.reset_pwd_confirm).setOnTextChange {
            findViewById<TextView>(id.reset_pwd_confirm_error).text = ""
        }
        // The click is routed through onOkClick so that the analytics tracking runs with it.
        findViewById<TextView>(id.reset_pwd_ok).setOnClickListener { view -> onOkClick(view) }
    }

    @SensorsDataInstrumented
    private fun onOkClick(view: View) {
        submit()
        // Tracking runs after submit, whether or not validation passed.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The checks stop at the first failure, so only one error shows at a time. For example, if the
     * new password is valid but the confirmation differs, account_psw_diff appears under the
     * confirm field and the new-password error stays empty.
     */
    private fun validateInputs(): Boolean {
        if (!InputHelper.isValidPassword(findViewById<MultiInput>(id.reset_pwd_new).getInputCharS())) {
            findViewById<TextView>(id.reset_pwd_new_error).text =
                getString(R.string.account_password_invalid_tips)
            return false
        }
        if (!InputHelper.isValidPassword(findViewById<MultiInput>(id.reset_pwd_confirm).getInputCharS())) {
            findViewById<TextView>(id.reset_pwd_confirm_error).text =
                getString(R.string.account_password_invalid_tips)
            return false
        }
        if (!InputHelper.isSame(findViewById<MultiInput>(id.reset_pwd_new).getInputCharS(),
                findViewById<MultiInput>(id.reset_pwd_confirm).getInputCharS())) {
            findViewById<TextView>(id.reset_pwd_confirm_error).text =
                getString(R.string.account_psw_diff)
            return false
        }
        return true
    }

    private fun submit() {
        // On failure nothing is sent, and the error text stays until the user edits the field.
        if (validateInputs()) {
            request?.let {
                // Only the lowercase digest is sent; the plain chars are wiped afterwards
                val pwdChars = InputHelper.toCharArray(findViewById<MultiInput>(id.reset_pwd_new).getInputCharS())
                // The chars first pass through digestChars, and that result goes to sha512Hex. The
                // hex output is then turned into a String and lowercased using the default locale.
                val digest = CryptoHelper.getInstance().sha512Hex(CryptoHelper.getInstance().digestChars(pwdChars))
                it.newPwd = String(digest).lowercase(Locale.getDefault())
                // The same request object is reused on every submit. Only newPwd changes, and the
                // login fields and tokens read in initData stay as they were.
                viewModel?.resetPassword2(it)
                Arrays.fill(pwdChars, '0')
            }
        }
    }

    /**
     * The keys are private, so start is the only place that builds the extras initData reads.
     */
    companion object Navigator {
        private const val KEY_LOGIN_NAME = "key_login_name"
        private const val KEY_ARE_CODE = "key_are_code"
        private const val KEY_LOGIN_TYPE = "key_login_type"
        private const val KEY_SCY_TOKEN = "key_scy_token"
        private const val KEY_MFA_TOKEN = "key_mfa_token"

        /**
         * All five values are non-null here. Each one is stored under its own key, including
         * KEY_ARE_CODE for areaCode.
         */
        fun start(
            context: Context,
            loginNameType: String,
            loginName: String,
            areaCode: String,
            scyToken: String,
            mfaToken: String
        ) {
            val intent = Intent(context, ResetPwdActivity::class.java)
            intent.putExtra(KEY_LOGIN_NAME, loginName)
            intent.putExtra(KEY_LOGIN_TYPE, loginNameType)
            intent.putExtra(KEY_ARE_CODE, areaCode)
            intent.putExtra(KEY_SCY_TOKEN, scyToken)
            intent.putExtra(KEY_MFA_TOKEN, mfaToken)
            context.startActivity(intent)
        }
    }
}
