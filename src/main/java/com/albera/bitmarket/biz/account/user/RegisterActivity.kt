/*
 * Runs the sign-up screen, where the user picks phone or email and enters an account, a password
 * and an optional invitation code. onClick validates the form, stores a hash of the password in
 * the password field and calls startVerification. onTokenReceived then sends a first register
 * request through UserViewModel.register2, and the -34 callback from registerCallbacks shows a
 * SafeAuthHubFragment2 whose onSubmit resends that request with the entered code. A successful
 * answer reaches handleRegisterResult through registerLiveData, and onRegisterSuccess stores the
 * session, fetches user info and opens MainActivity through onLoginSuccess. The fields
 * accountType, gwToken, password and configuration carry state between these steps, and onDestroy
 * wipes the password and unregisters the callbacks.
 */
package com.albera.bitmarket.biz.account.user

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.albera.bitmarket.biz.MainActivity
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.authentication.common.SafeAuthHubFragment2
import com.albera.bitmarket.biz.account.countryselect.SelectCountryCodeActivity
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.RegisterRequest
import com.albera.bitmarket.biz.account.data.model.RegisterResponse
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.bitmarket.biz.account.data.model.UserLevel
import com.albera.bitmarket.biz.account.data.model.UserLoginStatus
import com.albera.bitmarket.common.AnalyticsTracker
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.common.InputHelper
import com.albera.core.BaseApplication
import com.albera.core.ext.ActivityUtil
import com.albera.core.ext.ViewUtils
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.ErrorHandler
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.coroutine.http.Request
import com.albera.core.event.LiveDataBus
import com.albera.core.model.BaseRespondModel
import com.albera.core.model.DialogConfig
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.CryptoHelper
import com.albera.core.util.DisplayUtil
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.MultiInput

import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Also the click listener for every view wired in initView; the base GeetestActivity supplies
 * startVerification and the onTokenReceived hook overridden below.
 */
class RegisterActivity : GeetestActivity(), View.OnClickListener {

    /**
     * Set once in setupViewModel during onCreate; every later use goes through ?., so a call made
     * before that is skipped without error.
     */
    private var viewModel: UserViewModel? = null
    /**
     * False while the password is masked; the eye icon click in initView flips it after swapping
     * the icon and input type.
     */
    private var passwordVisible: Boolean = false
    /**
     * Kept so that a repeat -34 callback updates the visible fragment through setAuthArgs instead
     * of adding a second one.
     */
    private var authFragment: SafeAuthHubFragment2? = null
    /**
     * Whether the invitation field is expanded; toggled only by the register_show_invitation
     * click.
     */
    private var invitationShown: Boolean = false
    /**
     * Snapshot of the resource configuration, taken in onClick right before startVerification and
     * reapplied in onTokenReceived, so any change made to the resources during verification is
     * undone before the request is built.
     */
    private val configuration = Configuration()
    /**
     * 1 is phone and 2 is email, as the tab clicks set it. It picks the validation rules,
     * loginNameType, whether an area code is sent, which code field is filled and the auth type 21
     * or 23.
     */
    private var accountType = 1
    /**
     * Starts true, so the terms box begins checked; validateInput refuses to submit while it is
     * false.
     */
    private var agreeTerms: Boolean = true
    /**
     * Token from the latest onTokenReceived, reused by the fragment's onSubmit when the request is
     * resent with a verification code.
     */
    private var gwToken: String = ""
    /**
     * Holds the hex digest built in onClick, not the typed text; it is sent as loginPassword and
     * overwritten with '0' in onDestroy. It stays the empty array if no input chars were ever
     * read.
     */
    private var password = CharArray(0)

    /**
     * Span for the login part of the account_have text: tapping it only finishes this screen, and
     * updateDrawState keeps the colour but removes the underline.
     */
    private fun createLoginSpan(): ClickableSpan {
        return object : ClickableSpan() {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
    }

    /**
     * Copies the register response into the session user: accessToken goes to secondaryUrl,
     * accessSalt to primaryUrl, and label becomes EMAIL or PHONE from accountType. If
     * UserSessionManager.user is null, every ?. assignment is skipped and no user is saved, but
     * the refresh time and login record are still written and the user info request still runs.
     */
    private fun onRegisterSuccess(resp: BaseRespondModel<RegisterResponse>) {
        val u = UserSessionManager.user
        u?.secondaryUrl = resp.data.accessToken
        u?.primaryUrl = resp.data.accessSalt
        u?.label = if (accountType == 2) {
            "EMAIL"
        } else {
            "PHONE"
        }

        // The bind flags arrive as strings and only the exact value "T" counts as true; any other
        // value, null included, gives false.
        resp.data.basicInfo?.apply {
            u?.iconUrl = this.loginName
            u?.actionText = this.areaCode
            u?.footer = this.phone
            u?.message = this.email
            u?.clickable = this.bindPhone == "T"
            u?.enabled = this.bindEmail == "T"
            u?.visible = this.bindGoogle == "T"
        }

        if (u != null) {
            // subtitle is filled only when it is empty, from a digest of the login name held in
            // iconUrl; onLoginSuccess later uses subtitle as the key for updateUserCid.
            if (!TextUtils.isEmpty(u.iconUrl) && TextUtils.isEmpty(u.subtitle)) {
                u.subtitle = u.iconUrl?.let { CryptoHelper.getInstance().digestString(it) }
            }
            LocalStore.getInstance().saveUser(u)
        }

        // Stored as decimal text of milliseconds since the epoch.
        LocalStore.getInstance().putConfig("lastTokenRefreshTime", System.currentTimeMillis().toString())

        resp.data.basicInfo?.apply {
            this.loginName?.let {
                saveLoginRecord(it)
            }
        }

        // Follow-up user info fetch. Only its success path is handled here, and it finishes
        // sign-up in onLoginSuccess.
        Request<BaseRespondModel<UserInfo>>().apply {
            this.loader {
                AccountDataManager.getInstance().userInfoService.getUserInfo2()
            }
            this.onSuccess {
                this@RegisterActivity.onLoginSuccess(it)
            }
            this.request(this@RegisterActivity)
        }

        // refreshKycLevel makes a blocking network call, so it runs on the IO executor and not on
        // the main thread. It runs apart from the user info request above, so either one may
        // finish first.
        IoExecutor.getInstance().execute {
            refreshKycLevel(u)
        }
    }

    /**
     * Ends sign-up once the user info call returns. A body with success false returns early and
     * leaves this screen open with no message. A null accountInfo sets title, area code, badge,
     * email and phone to null and the three bind flags to false, but columns keeps its old value
     * because it is set only inside the let.
     */
    private fun onLoginSuccess(baseRespondModel: BaseRespondModel<UserInfo>) {
        if (!baseRespondModel.success) {
            return
        }

        val userInfo = baseRespondModel.data
        val u = UserSessionManager.user
        u?.title = userInfo.accountInfo?.cid
        u?.actionText = userInfo.accountInfo?.areaCode
        u?.enabled = userInfo.accountInfo?.bindEmail == "T"
        u?.clickable = userInfo.accountInfo?.bindPhone == "T"
        u?.visible = userInfo.accountInfo?.bindGoogle == "T"
        u?.badge = userInfo.accountInfo?.userIntroNo
        userInfo.accountInfo?.let {
            u?.columns = it.introUserTotal
        }
        u?.message = userInfo.accountInfo?.email
        u?.footer = userInfo.accountInfo?.phone
        u?.tag = userInfo.kycInfo?.country

        // Posts true on the shared login success channel so listeners elsewhere see the new
        // session.
        LiveDataBus.peekInstance().getChannel("event_key_login_success").postValue(true)

        SensorsTracker.LoginTracker.loginUser(u?.title ?: "")
        // Keyed by subtitle, the login-name digest set in onRegisterSuccess; missing values are
        // passed as empty strings.
        LocalStore.getInstance().updateUserCid(UserSessionManager.user?.subtitle ?: "", userInfo.accountInfo?.cid ?: "")
        Provider.instance.reportUserTrack()
        uploadFirebaseToken()

        Toast.makeText(this, R.string.register_suc, Toast.LENGTH_SHORT).show()
        // finish() only marks the activity for closing, so the startActivity below still runs.
        // FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainActivity, and
        // key_fresh_guide is passed as true.
        finish()

        val intent = Intent(this@RegisterActivity, MainActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            this.putExtra("key_fresh_guide", true)
        }
        startActivity(intent)
    }

    /**
     * Linear search that returns the first record whose userLoginName equals loginName exactly, or
     * null for an empty list or when nothing matches.
     */
    private fun findLoginStatus(list: List<UserLoginStatus>, loginName: String): UserLoginStatus? {
        list.forEach {
            if (it.userLoginName == loginName) {
                return it
            }
        }
        return null
    }

    /**
     * Keeps one record per login name in the secure config key_pre_config_record, as a JSON array.
     * A known name only copies its userIsFpOpen value into key_is_fp_open and leaves the list as
     * it is. An unknown name is appended with false and the whole list is written back. Example:
     * stored [a] and newUserName b gives [a, b], and a second call with b changes nothing.
     */
    private fun saveLoginRecord(newUserName: String) {
        val json = LocalStore.getInstance().getSecureConfig("key_pre_config_record")
        // A null or empty stored value starts a new list sized for the single entry about to be
        // added.
        val statusArray: MutableList<UserLoginStatus> = if (json.isNullOrEmpty()) {
            ArrayList(1)
        } else {
            JsonUtil.parseArray(json, Array<UserLoginStatus>::class.java).toMutableList()
        }

        val status = this.findLoginStatus(statusArray, newUserName)
        if (status != null) {
            LocalStore.getInstance().putSecureConfig("key_is_fp_open", status.userIsFpOpen.toString())
        } else {
            statusArray.add(UserLoginStatus(newUserName, false))
            LocalStore.getInstance().putSecureConfig("key_pre_config_record", JsonUtil.toJson(statusArray))
        }
    }

    /**
     * Builds the form once from onCreate. It focuses the account field, sets up the terms and
     * login links, the default area code with its padding, the password eye toggle and the click
     * listeners, and adds watchers that clear each inline error as soon as its field changes.
     */
    private fun initView() {
        findViewById<AppCompatEditText>(R.id.register_account).requestFocus()
        findViewById<MultiInput>(R.id.register_password).setTitleVisible(false)
        setupTermsLink()
        setupLoginLink()
        setAreaCode(defaultAreaCode())

        // passwordVisible starts false, so the first icon tap shows the eye icon with input type
        // 11, and the next tap goes back to eye_off with 13.
        findViewById<MultiInput>(R.id.register_password).setListener(object : MultiInput.OperateListener {
            override fun onIconClick(view: View) {
                if (passwordVisible) {
                    findViewById<MultiInput>(R.id.register_password).setIcon(R.string.assets_icon_eye_off)
                    findViewById<MultiInput>(R.id.register_password).setInputType(13)
                } else {
                    findViewById<MultiInput>(R.id.register_password).setIcon(R.string.assets_icon_eye)
                    findViewById<MultiInput>(R.id.register_password).setInputType(11)
                }
                passwordVisible = !passwordVisible
            }

            override fun onTextClick(view: View) {}
        })

        // The create button goes through the anti-shake helper, while the other views get a plain
        // click listener.
        ViewUtils.setAntiShakeListener(findViewById<TextView>(R.id.register_create), this)
        findViewById<RadioButton>(R.id.register_phone_tab).setOnClickListener(this)
        findViewById<RadioButton>(R.id.register_email_tab).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.register_agree).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(R.id.register_area_code).setOnClickListener(this)
        findViewById<FontIconDrawableTextView>(R.id.register_show_invitation).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.register_account).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.register_account_error).text = ""
            }
        })

        findViewById<MultiInput>(R.id.register_password).setOnTextChange {
            findViewById<TextView>(R.id.register_password_error).text = ""
        }
    }

    private fun setupTermsLink() {
        findViewById<TextView>(R.id.register_terms_name).setOnClickListener(View.OnClickListener { view: View ->
            openUserAgreement(view)
        })
    }

    /**
     * Only the text after the first "?" is clickable and tinted color_primary. Example: in a
     * 24-character string with "?" at index 15, both spans cover 16 to 24. With no "?", indexOf
     * gives -1, the start becomes 0 and the whole text is the link.
     */
    private fun setupLoginLink() {
        val string = this.getString(R.string.account_have)
        val startIndex = string.indexOf("?") + 1
        val spannable = SpannableString(string)
        spannable.setSpan(this.createLoginSpan(), startIndex, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_primary)), startIndex, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.register_login).text = spannable
        // LinkMovementMethod is what lets the ClickableSpan react to taps; without it the text
        // would only show the colour.
        findViewById<TextView>(R.id.register_login).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Checks in a fixed order and stops at the first failure. It checks the account first (empty,
     * then phone format with the shown area code, which still carries its "+", or email format),
     * then the password, then the terms box. Field errors go to the inline labels and the terms
     * error goes to a dialog. An accountType other than 1 or 2 skips the account checks.
     */
    private fun validateInput(): Boolean {
        val account = findViewById<AppCompatEditText>(R.id.register_account).text.toString()
        if (accountType == 1) {
            val areaCode = findViewById<FontIconDrawableTextView>(R.id.register_area_code).text.toString()
            if (TextUtils.isEmpty(account)) {
                findViewById<TextView>(R.id.register_account_error).text = getString(R.string.account_enter_phone_tips)
                return false
            }
            if (!InputHelper.isValidPhone(areaCode, account)) {
                findViewById<TextView>(R.id.register_account_error).text = getString(R.string.account_phone_invalid)
                return false
            }
        } else if (accountType == 2) {
            if (TextUtils.isEmpty(account)) {
                findViewById<TextView>(R.id.register_account_error).text = getString(R.string.account_enter_email_tips)
                return false
            }
            if (!InputHelper.isValidEmail(account)) {
                findViewById<TextView>(R.id.register_account_error).text = getString(R.string.account_email_invialid)
                return false
            }
        }

        val password = findViewById<MultiInput>(R.id.register_password).getInputContent()
        if (!InputHelper.isValidPassword(password)) {
            findViewById<TextView>(R.id.register_password_error).text = getString(R.string.account_password_invalid_tips)
            return false
        }

        if (!agreeTerms) {
            showAlert(R.string.read_agreement)
            return false
        }

        return true
    }

    /**
     * Shows the code with a leading "+", which is why readers of this label drop the first
     * character with substring(1) or length - 1. Example: "84" is shown as +84 and gets 60 dp of
     * left padding.
     */
    private fun setAreaCode(areaCode: String) {
        updateAccountPadding(areaCode.length)
        findViewById<FontIconDrawableTextView>(R.id.register_area_code).text = "+$areaCode"
    }

    /**
     * Makes room for the area code label over the account field: 40 dp plus 10 dp per digit, for 1
     * to 4 digits. Any other length leaves the padding as it was.
     */
    private fun updateAccountPadding(areaCodeLength: Int) {
        when (areaCodeLength) {
            1 -> findViewById<AppCompatEditText>(R.id.register_account).setPadding(
                    DisplayUtil.dpToPixels(this, 50.0f), 0, 0, 0)
            2 -> findViewById<AppCompatEditText>(R.id.register_account).setPadding(
                    DisplayUtil.dpToPixels(this, 60.0f), 0, 0, 0)
            3 -> findViewById<AppCompatEditText>(R.id.register_account).setPadding(
                    DisplayUtil.dpToPixels(this, 70.0f), 0, 0, 0)
            4 -> findViewById<AppCompatEditText>(R.id.register_account).setPadding(
                    DisplayUtil.dpToPixels(this, 80.0f), 0, 0, 0)
        }
    }

    /**
     * One-button dialog whose OK only dismisses it; used when the terms box is unchecked.
     */
    private fun showAlert(@StringRes contentId: Int) {
        CommonDialog().apply {
            title = getString(R.string.dialog_tips)
            message = getString(contentId)
            positiveText = getString(R.string.ok)
            positiveListener = { it.dismiss() }
        }.create(this).show()
    }

    /**
     * Picks the default from the app locale prefix: vi gives 84, and every other locale, zh and en
     * included, gives 1.
     */
    private fun defaultAreaCode(): String {
        val currentLanguage = MyApplication.getInstance().local
        return if (currentLanguage.startsWith("zh")) "1"
        else if (currentLanguage.startsWith("vi")) "84"
        else if (currentLanguage.startsWith("en")) "1"
        else "1"
    }

    /**
     * Maps 21 to a phone instance with area code and number, 22 to a resend instance and 23 to an
     * email instance. Any other value gives null, and then no fragment is shown. registerCallbacks
     * only ever passes 21 or 23.
     */
    private fun createAuthFragment(authType: Int, areaCode: String, account: String): SafeAuthHubFragment2? {
        return when (authType) {
            21 -> SafeAuthHubFragment2.newPhoneInstance(areaCode, account)
            22 -> SafeAuthHubFragment2.newResendInstance()
            23 -> SafeAuthHubFragment2.newEmailInstance(account)
            else -> null
        }
    }

    /**
     * Registers two callbacks on the shared ErrorHandler, which stay active until removeCallbacks
     * runs in onDestroy. -34 parses its JSON payload as a RegisterResponse and shows or updates
     * the code-entry fragment; -3501 restarts verification.
     */
    private fun registerCallbacks() {
        ErrorHandler.getInstance().registerCallback(-34) { json ->
        val resp = JsonUtil.fromJson(json, RegisterResponse::class.java)
        // 21 for phone and 23 for email, matching the cases in createAuthFragment.
        val authType = if (accountType == 1) {
            21
        } else {
            23
        }
        // A visible fragment is reused. setAuthArgs gets the email when it is non-empty, otherwise
        // the phone, and then the area code or an empty string. createAuthFragment below takes the
        // area code before the account.
        if (authFragment != null && authFragment!!.isVisible) {
            authFragment!!.setAuthArgs(authType,
                if (TextUtils.isEmpty(resp.email)) resp.phone else resp.email,
                resp.basicInfo?.areaCode ?: "")
        } else {
        // Otherwise a new fragment is created and added.
        authFragment = createAuthFragment(authType, resp.basicInfo?.areaCode ?: "",
            if (TextUtils.isEmpty(resp.email)) resp.phone else resp.email)
        // onSubmit rebuilds the request from the current fields and the stored gwToken and adds
        // the entered token as phoneCode or emailCode, so editing the form while the fragment is
        // open changes what is sent.
        authFragment?.let { fragment ->
            fragment.setListener(object : SafeAuthHubFragment2.Listener {
                override fun onSubmit(authType: Int, token: String) {
                    val requestData = RegisterRequest().apply {
                        loginName = findViewById<AppCompatEditText>(R.id.register_account).text.toString()
                        loginNameType =
                            if (accountType == 1) "PHONE" else "EMAIL"
                        loginPassword = String(password)
                        this.gwToken = this@RegisterActivity.gwToken
                    }
                    // substring(1) drops the "+" that setAreaCode adds; the email path sends no
                    // area code.
                    if (accountType == 1) {
                        requestData.areaCode =
                            findViewById<FontIconDrawableTextView>(R.id.register_area_code).text.toString()
                                .substring(1)
                        requestData.phoneCode = token
                    } else {
                        requestData.emailCode = token
                    }
                    requestData.local = BaseApplication.getInstance().localeConfig.localKey
                    requestData.introNo = findViewById<AppCompatEditText>(R.id.register_invitation).text.toString()

                    viewModel?.register2(requestData)
                }

                // Reports the channel chosen from this callback's authType, then runs the whole
                // verification again.
                override fun onResend() {
                    SensorsTracker.LoginTracker.trackGetCode(
                        if (authType == 21) "短信" else "邮件",
                        "注册","注册页")
                    startVerification()
                }

                override fun onBack(verificationStep: Int) {}
            })
        }

        authFragment?.let { fragment ->
            ViewUtils.show(findViewById(R.id.register_auth_contain))
            // The add is skipped once the activity is no longer alive. commitAllowingStateLoss
            // avoids the exception a plain commit throws after state is saved, at the cost of
            // losing the add if that state is later restored.
            if (ActivityUtil.isAlive(this)) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.register_auth_contain, fragment)
                    .commitAllowingStateLoss()
            }
        }
        }
        }
        // The payload is ignored; this code only restarts verification.
        ErrorHandler.getInstance().registerCallback(-3501) {
            startVerification()
        }
    }

    /**
     * Unregisters both codes so the shared ErrorHandler stops calling lambdas that reference this
     * destroyed activity.
     */
    private fun removeCallbacks() {
        ErrorHandler.getInstance().unregisterCallback(-34)
        ErrorHandler.getInstance().unregisterCallback(-3501)
    }

    /**
     * The observer is bound to this activity's lifecycle, so results are delivered only while it
     * is started and stop after destroy.
     */
    private fun setupViewModel() {
        this.viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        this.viewModel?.registerLiveData?.observe(this, Observer { result: Resource<*> ->
            handleRegisterResult(result)
        })
    }

    /**
     * Acts only on SUCCESS with a non-null body; other statuses are ignored here. success true
     * runs onRegisterSuccess and logs y or n for whether an invitation code was typed. success
     * false shows the server error as a toast.
     */
    private fun handleRegisterResult(result: Resource<*>) {
        if (result.status === DataStatus.SUCCESS) {
            val baseRespondModel = result.data as BaseRespondModel<RegisterResponse>?
            if (baseRespondModel == null) {
                return
            }

            if (baseRespondModel.success) {
                onRegisterSuccess(baseRespondModel)

                AnalyticsTracker.logEvent("registerUsers", "invite",
                    if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.register_invitation).text.toString())) "n" else "y")
            } else {
                ErrorResponseHandler.showErrorToast(baseRespondModel, this)
            }
        }
    }

    @SensorsDataInstrumented
    private fun openUserAgreement(view: View) {
        val userAgreementTitle = getString(R.string.use_agree)
        val userAgreementUrl = "https://www.exchange.example/userAgreement.html?lang=%s".format(
            MyApplication.getInstance().local)

        WebInfoActivity.start(this, userAgreementTitle, userAgreementUrl)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Receives the gateway token from verification. It restores the configuration snapshot, keeps
     * the token for later onSubmit calls and sends a first register request with the hashed
     * password, the area code without its "+", the locale and the invitation code. This request
     * has no phone or email code; only the fragment's onSubmit adds one.
     */
    override fun onTokenReceived(token: String) {
        resources.updateConfiguration(configuration, resources.displayMetrics)
        gwToken = token

        // The tracking label comes from accountType.
        val flag = if (accountType == 2) "邮件" else "短信"
        SensorsTracker.LoginTracker.trackGetCode(flag, "注册","注册页")

        val requestData = RegisterRequest().apply {
            loginName = findViewById<AppCompatEditText>(R.id.register_account).text.toString()
            loginNameType =
                if (accountType == 1) "PHONE" else "EMAIL"
            loginPassword = String(password)
            gwToken = token
        }
        if (accountType == 1) {
            requestData.areaCode =
                findViewById<FontIconDrawableTextView>(R.id.register_area_code).text.toString()
                    .substring(1)
        }
        requestData.local = BaseApplication.getInstance().localeConfig.localKey
        requestData.introNo = findViewById<AppCompatEditText>(R.id.register_invitation).text.toString()

        viewModel?.register2(requestData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the country picker that onClick starts with request code 10. Only RESULT_OK
        // (-1) with a non-null intent counts, and a missing value extra is ignored.
        if (resultCode == -1 && requestCode == 10 && data != null) {
            val areaCode = data.getStringExtra("value") ?: return
            setAreaCode(areaCode)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.register_create -> {
                // Only valid input goes further. The password chars are digested and then turned
                // into SHA-512 hex, so only the derived value is kept in password. The config
                // snapshot is taken right before startVerification so that onTokenReceived can
                // restore it.
                if (validateInput()) {
                    SensorsTracker.LoginTracker.trackSignUpClick(
                        if (accountType == 2) "邮箱" else "手机")

                    val content = findViewById<MultiInput>(R.id.register_password).getInputCharS()
                    // If getInputCharS returns null, password keeps its earlier value.
                    if (content != null) {
                        val chars = InputHelper.toCharArray(content)
                        val hash = CryptoHelper.getInstance().digestChars(chars)
                        password = CryptoHelper.getInstance().sha512Hex(hash)
                    }

                    configuration.setTo(resources.configuration)
                    startVerification()
                }
            }
            // Switching to phone shows the area code, restores its padding, clears both inputs and
            // sets input type 2, the platform's TYPE_CLASS_NUMBER.
            R.id.register_phone_tab -> {
                accountType = 1
                findViewById<RadioButton>(R.id.register_email_tab).setTypeface(Typeface.DEFAULT)
                findViewById<RadioButton>(R.id.register_phone_tab).setTypeface(Typeface.DEFAULT_BOLD)
                ViewUtils.show(findViewById<FontIconDrawableTextView>(R.id.register_area_code))
                // Room for the area code label as it stands, as updateAccountPadding gives it.
                updateAccountPadding(findViewById<FontIconDrawableTextView>(R.id.register_area_code).text.length - 1)
                findViewById<MultiInput>(R.id.register_password).setInputContent("")
                findViewById<AppCompatEditText>(R.id.register_account).setText("")
                findViewById<AppCompatEditText>(R.id.register_account).inputType = 2
                findViewById<AppCompatEditText>(R.id.register_account).requestFocus()
                findViewById<AppCompatEditText>(R.id.register_account).setHint(R.string.enter_phone_number)
            }
            R.id.register_email_tab -> {
                // Switching to email hides the area code and removes its padding, since nothing
                // sits over the field any more, and clears both inputs.
                accountType = 2
                findViewById<RadioButton>(R.id.register_email_tab).setTypeface(Typeface.DEFAULT_BOLD)
                findViewById<RadioButton>(R.id.register_phone_tab).setTypeface(Typeface.DEFAULT)
                ViewUtils.hide(findViewById<FontIconDrawableTextView>(R.id.register_area_code))
                findViewById<AppCompatEditText>(R.id.register_account).setPadding(0, 0, 0, 0)
                findViewById<MultiInput>(R.id.register_password).setInputContent("")
                findViewById<AppCompatEditText>(R.id.register_account).setText("")
                // 33 is TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS (32).
                findViewById<AppCompatEditText>(R.id.register_account).inputType = 33
                findViewById<AppCompatEditText>(R.id.register_account).requestFocus()
                findViewById<AppCompatEditText>(R.id.register_account).setHint(R.string.enter_email_address)
            }
            R.id.register_agree -> {
                // agreeTerms starts true, so the first tap shows the unchecked icon and sets it to
                // false.
                if (agreeTerms) {
                    findViewById<FontIconTextView>(R.id.register_agree).text =
                        getString(R.string.app_icon_checkbox_off)
                } else {
                    findViewById<FontIconTextView>(R.id.register_agree).text =
                        getString(R.string.app_icon_checkbox_on)
                }
                agreeTerms = !agreeTerms
            }
            R.id.register_area_code -> {
                startActivityForResult(SelectCountryCodeActivity.createIntent(this, false, true),
                    10)
            }
            R.id.register_show_invitation -> {
                // Toggles the invitation field and flips the arrow icon. Its text is still sent
                // with every request, even while it is hidden.
                invitationShown = if (!invitationShown) {
                    ViewUtils.show(findViewById<AppCompatEditText>(R.id.register_invitation))
                    findViewById<FontIconDrawableTextView>(R.id.register_show_invitation).setCompoundIcons(
                        0, 0, R.string.app_icon_up, 0)
                    true
                } else {
                    ViewUtils.hide(findViewById<AppCompatEditText>(R.id.register_invitation))
                    findViewById<FontIconDrawableTextView>(R.id.register_show_invitation).setCompoundIcons(
                        0, 0, R.string.app_icon_down, 0)
                    false
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Clears the toolbar title before setupToolbar and builds the views. It then registers the
     * error callbacks and the ViewModel observer, all before any click can reach onClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_register)
        findViewById<Toolbar>(R.id.register_toolbar).title = ""
        setupToolbar(findViewById(R.id.register_toolbar))
        initView()
        registerCallbacks()
        setupViewModel()
    }

    /**
     * Overwrites the password hash chars, empties the password field and unregisters the error
     * callbacks before the base class tears down.
     */
    override fun onDestroy() {
        password.fill('0')
        findViewById<MultiInput>(R.id.register_password).getInput().setText("")
        removeCallbacks()
        super.onDestroy()
    }

    /**
     * ApiEndpoints.pendingUrl holds the push token here. An empty value skips the upload;
     * otherwise the three blocking posts run on the IO executor.
     */
    private fun uploadFirebaseToken() {
        if (ApiEndpoints.pendingUrl.isEmpty()) {
            return
        }

        IoExecutor.getInstance().execute {
            postUserSettings()
        }
    }

    companion object {
        /**
         * Plain intent with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RegisterActivity::class.java)
        }

        /**
         * execute() runs the call on the calling thread, so it is only invoked from the IO
         * executor. A null body changes nothing; otherwise kycLevel goes to the session user's
         * spacing, to rows of the passed object and to the event_key_user_identify_status channel.
         * onRegisterSuccess passes the session user it read, so spacing and rows land on that same
         * object. Nothing here catches a network exception, so one would end the task.
         */
        private fun refreshKycLevel(dialogConfig: DialogConfig?) {
            val userLevel = AccountDataManager.getInstance().securityService.userLevel
                .execute()
                .body() as BaseRespondModel<UserLevel>?
            
            if (userLevel != null) {
                UserSessionManager.user?.spacing = userLevel.data.kycLevel

                dialogConfig?.rows = userLevel.data.kycLevel

                val level = userLevel.data.kycLevel
                LiveDataBus.peekInstance().getChannel("event_key_user_identify_status").postValue(level)
            }
        }

        /**
         * Sends three POSTs one after another on the calling thread, each on a new client from the
         * factory. Every value appears both in the JSON body and in the query string.
         * toRequestBody with no argument encodes UTF-8 and sets no content type. The responses are
         * closed unread, so their results are never checked, and an exception from one call stops
         * the calls after it.
         */
        private fun postUserSettings() {
            var message = "{\"firebaseToken\":\"" + ApiEndpoints.pendingUrl + "\"}"
            var request = okhttp3.Request.Builder()
                .url(
                    ApiEndpoints.apiUrl + "/notification/firebase/sync/logged?firebaseToken=" + ApiEndpoints.pendingUrl)
                .post(message.toRequestBody())
                .build()
            // close() releases the response and its connection without reading the body.
            OkHttpClientFactory.getInstance().createClient().newCall(request).execute().close()

            message = "{\"local\":\"" + BaseApplication.getInstance().localeConfig.localKey + "\"}"
            request =
                okhttp3.Request.Builder().url(ApiEndpoints.apiUrl + "/user-center/user/ext/lang?local=" + BaseApplication.getInstance().localeConfig.localKey)
                    .post(message.toRequestBody())
                    .build()
            OkHttpClientFactory.getInstance().createClient().newCall(request).execute().close()

            // The last call sends a fixed body together with type=1 in the query.
            message = "{\"local\":\"1\"}"
            request =
                okhttp3.Request.Builder().url(ApiEndpoints.apiUrl + "/user-center/user/ext/client?type=1")
                    .post(message.toRequestBody())
                    .build()
            OkHttpClientFactory.getInstance().createClient().newCall(request).execute().close()
        }
    }
}
