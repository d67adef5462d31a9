/*
 * Signs a user in with a phone number or email and a password, then handles whatever second step
 * the reply asks for. On submit the input is checked, the password digest is kept in passwordChars
 * and startVerification runs; onTokenReceived stores the token and sends the login body to
 * viewModel.login2. onLoginResult observes the view model's loginLiveData and routes each reply to
 * the success path, device approval or a code-entry fragment hosted in login_container. On success
 * the session user is filled and saved, then user info, user level and push-token requests follow.
 * The steps share the flags loginType, bindType, currentFragment, codeRequested, deviceAuthActive
 * and geetestPassed.
 */
package com.albera.bitmarket.biz.account.user

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.countryselect.SelectCountryCodeActivity
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.LoginResponse
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.bitmarket.biz.account.data.model.UserLoginStatus
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.common.InputHelper
import com.albera.core.BaseApplication
import com.albera.core.util2.disableCopyAndPaste
import com.albera.core.ext.ViewUtils.hide
import com.albera.core.ext.ViewUtils.isVisible
import com.albera.core.ext.ViewUtils.show
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.ErrorHandler
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.coroutine.http.Request
import com.albera.core.event.LiveDataBus
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker.LoginTracker
import com.albera.core.util.CommonDialog
import com.albera.core.util.CryptoHelper
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.DisplayUtil
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Arrays

/**
 * One onClick dispatches by view id for every control registered in initViews; forgot and submit
 * reach it through a DebouncedClickListener wrapper, while the rest call it directly.
 */
class LoginActivity : GeetestActivity(), View.OnClickListener {

    /**
     * False means the password field is masked; it is flipped only after the input type has been
     * changed.
     */
    private var passwordVisible = false
    /**
     * 1 is phone and 2 is email; it is set by the two tabs and read by validateInput, the request
     * builders and the tracking labels.
     */
    private var loginType = 1
    /**
     * Second factor the reply asked for, compared with the companion constants; while it is
     * BIND_TYPE_NONE, submitVerificationCode ignores codes.
     */
    private var bindType = BIND_TYPE_NONE
    /**
     * Overlay fragment in login_container (verification, device auth or forget). A non-null value
     * makes back remove it instead of leaving. The device-auth result fragment is never stored
     * here.
     */
    private var currentFragment: Fragment? = null
    /**
     * Created in initViewModel; every call goes through ?. so a missing view model means no
     * request is sent.
     */
    private var viewModel: UserViewModel? = null
    /**
     * Snapshot of the resources configuration taken just before startVerification and reapplied in
     * onTokenReceived.
     */
    private var savedConfiguration = Configuration()
    /**
     * Set by the ErrorHandler callback for -3501; the next submitLogin consumes it by restarting
     * verification instead of sending a request.
     */
    private var geetestPassed = false
    /**
     * Only ever set to true, in showDeviceAuth. From then on failures show the result page,
     * applyUserInfo no longer finishes the activity and back goes to the default handler.
     */
    private var deviceAuthActive = false
    /**
     * Set by submitLogin. If the next second-factor or device reply arrives while a fragment is
     * shown, that fragment is notified instead of a new one being added, and the flag is cleared.
     */
    private var codeRequested = false

    // Token from the captcha check, sent with every login request
    private var gwToken: String = ""

    // Digest of the entered password; wiped in onDestroy
    private var passwordChars: CharArray = CharArray(0)

    /**
     * Dial code digits without "+", chosen by locale prefix: a locale starting with "zh" gives
     * "86", "vi" gives "84", and anything else gives "1".
     */
    private val defaultAreaCode: String
        get() {
            val locale = MyApplication.getInstance().local
            return when {
                locale.startsWith("zh") -> "86"
                locale.startsWith("vi") -> "84"
                locale.startsWith("en") -> "1"
                else -> "1"
            }
        }

    /**
     * Must run after setContentView, since every view is looked up by id.
     */
    private fun initViews() {
        findViewById<Toolbar>(R.id.login_toolbar).title = ""
        setupToolbar(findViewById(R.id.login_toolbar))
        // Also sets the account padding from the digit count, e.g. "86" has length 2, giving 60dp.
        setAreaCode(defaultAreaCode)

        findViewById<FontIconTextView>(R.id.login_eye).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.login_clear).setOnClickListener(this)
        findViewById<TextView>(R.id.login_forgot).setOnClickListener(DebouncedClickListener(this))
        findViewById<TextView>(R.id.login_submit).setOnClickListener(DebouncedClickListener(this))
        findViewById<FontIconDrawableTextView>(R.id.login_area_code).setOnClickListener(this)
        findViewById<RadioButton>(R.id.login_phone_tab).setOnClickListener(this)
        findViewById<RadioButton>(R.id.login_email_tab).setOnClickListener(this)

        val tipStr = getString(R.string.to_register)
        // The link covers everything after the first '?'. With no '?', indexOf returns -1, start
        // becomes 0 and the whole string becomes the link.
        val start = tipStr.indexOf("?") + 1
        val spannable = SpannableString(tipStr)
        spannable.setSpan(createRegisterLink(), start, tipStr.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_primary)),
                start, tipStr.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.login_register_tip).setText(spannable)
        findViewById<TextView>(R.id.login_register_tip).setMovementMethod(LinkMovementMethod.getInstance())

        // Copy and paste are turned off on the password field, and a watcher ties the clear icon
        // to whether the field has text.
        findViewById<AppCompatEditText>(R.id.login_password).apply {
            disableCopyAndPaste()
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    if (s != null) {
                        // Empty text hides the clear icon; non-empty text shows it only if it is
                        // not already visible. A null Editable changes nothing.
                        if (s.isEmpty()) {
                            hide(this@LoginActivity.findViewById<FontIconTextView>(R.id.login_clear))
                        } else if (s.isNotEmpty() && !isVisible(this@LoginActivity.findViewById<FontIconTextView>(R.id.login_clear))) {
                            show(this@LoginActivity.findViewById<FontIconTextView>(R.id.login_clear))
                        }
                    }
                }
            })
        }
    }

    /**
     * The loading overlay is hidden for every status. Any status other than SUCCESS, or a null
     * payload, does nothing else.
     */
    private fun onLoginResult(resource: Resource<*>) {
        val loading = findViewById<FrameLayout>(R.id.login_loading)
        hide(loading)
        // Order matters: an access token means done, device info means device approval, otherwise
        // a second factor is asked for. A failed response shows the device-auth failure page while
        // device auth is active, otherwise the server's message.
        if (resource.status == DataStatus.SUCCESS) {
            val respond = resource.data as BaseRespondModel<*>?
            if (respond != null) {
                if (respond.success) {
                    val login = respond.data as LoginResponse
                    val accessToken = login.accessToken
                    if (!accessToken.isNullOrEmpty()) {
                        onLoginSuccess(login)
                    } else if (login.deviceInfo != null) {
                        showDeviceAuth(login)
                    } else {
                        showVerification(login)
                    }
                } else if (deviceAuthActive) {
                    showDeviceAuthResult(false)
                } else ErrorResponseHandler.showErrorToast(respond, this)
            }
        }
    }

    /**
     * When device approval was running, the success result page is added first. The session user
     * is then filled and saved, the login name recorded, and three follow-up requests started.
     */
    private fun onLoginSuccess(resp: LoginResponse) {
        if (deviceAuthActive) {
            showDeviceAuthResult(true)
        }
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show()

        val user = UserSessionManager.user
        // The access token is kept in secondaryUrl and the salt in primaryUrl.
        user?.secondaryUrl = resp.accessToken
        user?.primaryUrl = resp.accessSalt
        // Taken from the typed account, not from loginType: any '@' gives "EMAIL", otherwise
        // "PHONE".
        user?.label = if (findViewById<AppCompatEditText>(R.id.login_account).text.toString().contains("@")) "EMAIL" else "PHONE"

        resp.basicInfo?.let {
            user?.iconUrl = it.loginName
            user?.actionText = it.areaCode
            user?.footer = it.phone
            user?.message = it.email
            // The bind flags are true only for the exact string "T"; null or any other value gives
            // false.
            user?.clickable = "T" == it.bindPhone
            user?.enabled = "T" == it.bindEmail
            user?.visible = "T" == it.bindGoogle
        }

        if (user != null) {
            // subtitle is filled only when it is still empty, using a digest of iconUrl, which is
            // the login name just set; an existing subtitle is kept.
            if (!TextUtils.isEmpty(user.iconUrl) && TextUtils.isEmpty(user.subtitle)) {
                user.subtitle = user.iconUrl?.let { CryptoHelper.getInstance().digestString(it) }
            }
            LocalStore.getInstance().saveUser(user)
        }
        // Stored as epoch milliseconds in string form.
        LocalStore.getInstance().putConfig("lastTokenRefreshTime", System.currentTimeMillis().toString())

        // The login record is saved only when the reply carries a login name.
        resp.basicInfo?.loginName?.let { saveLoginRecord(it) }

        // Tied to this activity through request(this); a successful reply goes to applyUserInfo.
        Request<BaseRespondModel<UserInfo>>().apply {
            loader { AccountDataManager.getInstance().userInfoService.getUserInfo2() }
            onSuccess { applyUserInfo(it) }
        }.request(this@LoginActivity)

        // Runs on IoExecutor because fetchUserLevel makes a blocking call.
        IoExecutor.getInstance().execute { fetchUserLevel() }
        syncFcmToken()
    }

    /**
     * Does nothing unless respond.success is true. It overwrites session fields from accountInfo,
     * including the bind flags already set from basicInfo, posts the KYC status and login-success
     * events, and finishes unless device approval is shown.
     */
    private fun applyUserInfo(respond: BaseRespondModel<UserInfo>) {
        if (respond.success) {
            val user = respond.data
            UserSessionManager.user?.title = user.accountInfo?.cid
            UserSessionManager.user?.actionText = user.accountInfo?.areaCode
            UserSessionManager.user?.enabled = "T" == user.accountInfo?.bindEmail
            UserSessionManager.user?.clickable = "T" == user.accountInfo?.bindPhone
            UserSessionManager.user?.visible = "T" == user.accountInfo?.bindGoogle
            UserSessionManager.user?.badge = user.accountInfo?.userIntroNo
            // columns changes only when introUserTotal is non-null, whereas badge and the other
            // fields take null as it comes.
            user.accountInfo?.introUserTotal?.let { UserSessionManager.user?.columns = it }
            UserSessionManager.user?.message = user.accountInfo?.email
            UserSessionManager.user?.footer = user.accountInfo?.phone
            UserSessionManager.user?.tag = user.kycInfo?.country
            user.kycInfo?.kycStatus?.let {
                UserSessionManager.user?.rows = it
                LiveDataBus.peekInstance().getChannel("event_key_user_identify_status").postValue(it)
            }

            // title was just set to the cid, so the tracker gets the cid, or "" if it is missing.
            LoginTracker.loginUser(UserSessionManager.user?.title ?: "")
            // The cid is stored against subtitle, the digest set in onLoginSuccess.
            LocalStore.getInstance().updateUserCid(UserSessionManager.user?.subtitle ?: "", user.accountInfo?.cid ?: "")
            LiveDataBus.peekInstance().getChannel("event_key_login_success").postValue(true)

            Provider.instance.reportUserTrack()

            if (!deviceAuthActive) {
                finish()
            }
        }
    }

    /**
     * Keeps a JSON list of UserLoginStatus in secure config. A known name copies its userIsFpOpen
     * into key_is_fp_open and leaves the list as it is. A new name is appended with false and the
     * list is written back, and key_is_fp_open is left untouched.
     */
    private fun saveLoginRecord(newUserName: String) {
        val store = LocalStore.getInstance()
        val recordJson = store.getSecureConfig("key_pre_config_record")
        // A missing or empty record gives an empty list with capacity 1.
        val records: MutableList<UserLoginStatus> = if (recordJson.isNullOrEmpty()) {
            ArrayList(1)
        } else {
            JsonUtil.parseArray(recordJson, Array<UserLoginStatus>::class.java).toMutableList()
        }

        val existing = findStatusByLoginName(records, newUserName)
        if (existing != null) {
            store.putSecureConfig("key_is_fp_open", existing.userIsFpOpen.toString())
        } else {
            records.add(UserLoginStatus(newUserName, false))
            val updated = JsonUtil.toJson(records)
            store.putSecureConfig("key_pre_config_record", updated)
        }
    }

    /**
     * Uses a blocking execute(), so it is only started from IoExecutor. A null body leaves the
     * session user unchanged.
     */
    private fun fetchUserLevel() {
        val respond = AccountDataManager.getInstance().securityService.userLevel.execute().body()
        if (respond != null) {
            UserSessionManager.user?.spacing = respond.data.kycLevel
            UserSessionManager.user?.rows = respond.data.kycStatus
        }
    }

    /**
     * With codeRequested set and a fragment shown, the reply counts as a resend: the fragment is
     * told through ActionListener and nothing new is added. Otherwise the hint is the phone for
     * 21, the email for 23, and "" otherwise (for example 22).
     */
    private fun showVerification(resp: LoginResponse) {
        if (codeRequested && currentFragment != null) {
            codeRequested = false
            (currentFragment as? ActionListener)?.onAction()
            return
        }
        var bindInfo: String? = ""
        when (resp.bindType) {
            BIND_TYPE_PHONE -> bindInfo = resp.phone
            BIND_TYPE_EMAIL -> bindInfo = resp.email
        }
        // A null bindType becomes 0, BIND_TYPE_NONE, so submitVerificationCode will ignore any
        // code entered.
        bindType = resp.bindType ?: 0
        currentFragment = LoginVerificationFragment.create(bindType, bindInfo)
        currentFragment?.let {
            show(findViewById<FrameLayout>(R.id.login_container))
            supportFragmentManager.beginTransaction()
                    .add(R.id.login_container, it, "LoginVerificationFragment")
                    .commit()
        }
    }

    private fun showDeviceAuth(resp: LoginResponse) {
        // Set before the resend check, so even a resend reply marks device approval as active.
        deviceAuthActive = true
        if (codeRequested && currentFragment != null) {
            codeRequested = false
            (currentFragment as? ActionListener)?.onAction()
            return
        }
        var bindInfo: String? = ""
        // Only 21 and 23 change bindType; any other value keeps the previous bindType and leaves
        // bindInfo empty.
        when (resp.bindType) {
            21 -> {
                bindInfo = resp.phone
                bindType = BIND_TYPE_PHONE
            }
            23 -> {
                bindInfo = resp.email
                bindType = BIND_TYPE_EMAIL
            }
        }
        // The container is shown before deviceInfo is checked; with null deviceInfo it stays
        // empty, though onLoginResult only calls this when deviceInfo is non-null.
        show(findViewById<FrameLayout>(R.id.login_container))
        resp.deviceInfo?.let { device ->
            currentFragment = LoginDeviceAuthFragment.newInstance(bindType, bindInfo, device.location, device.ipAddress, device.deviceName)
            currentFragment?.let {
                supportFragmentManager.beginTransaction()
                        .add(R.id.login_container, it, "LoginDeviceAuthFragment")
                        .commit()
            }
            findViewById<Toolbar>(R.id.login_toolbar).title = getString(R.string.account_auth_device)
        }
    }

    /**
     * Returns the first exact, case-sensitive match on userLoginName, or null.
     */
    private fun findStatusByLoginName(statuses: List<UserLoginStatus>, loginName: String): UserLoginStatus? {
        for (status in statuses) {
            if (status.userLoginName == loginName) {
                return status
            }
        }
        return null
    }

    // Reports the push token, the language and the client type once logged in
    private fun syncFcmToken() {
        // Skipped when there is no token. The three posts run in order in one task, so an
        // exception from one stops the later ones; each response is closed to release its body.
        if (ApiEndpoints.pendingUrl.isEmpty()) return
        IoExecutor.getInstance().execute {
            val token = ApiEndpoints.pendingUrl
            // The token is sent both in the URL query and in the JSON body.
            val body = "{\"firebaseToken\":\"${ApiEndpoints.pendingUrl}\"}"
            val fcmRequest = okhttp3.Request.Builder()
                    .url("${ApiEndpoints.apiUrl}/notification/firebase/sync/logged?firebaseToken=$token")
                    .post(body.toRequestBody())
                    .build()
            val factory = OkHttpClientFactory.getInstance()
            factory.createClient().newCall(fcmRequest).execute().close()

            val locale = BaseApplication.getApplication().mLocalConfig.localKey
            val lang = "{\"local\":\"$locale\"}"
            val langRequest = okhttp3.Request.Builder()
                    .url("${ApiEndpoints.apiUrl}/user-center/user/ext/lang?local=$locale")
                    .post(lang.toRequestBody())
                    .build()
            factory.createClient().newCall(langRequest).execute().close()

            // The client type is fixed at 1 in both the query and the body.
            val clientBody = "{\"local\":\"1\"}"
            val clientRequest = okhttp3.Request.Builder()
                    .url("${ApiEndpoints.apiUrl}/user-center/user/ext/client?type=1")
                    .post(clientBody.toRequestBody())
                    .build()
            factory.createClient().newCall(clientRequest).execute().close()
        }
    }

    /**
     * The first failing rule shows an alert and returns false. For phone, the trimmed length must
     * be 5 to 11, e.g. "1234" fails, and then isValidPhone gets the area code text with its "+". A
     * null account skips the account checks; the password only has to be non-empty.
     */
    private fun validateInput(): Boolean {
        val account = findViewById<AppCompatEditText>(R.id.login_account).text
        if (account != null) {
            val trimmed = account.trim()
            if (loginType == 1) {
                if (TextUtils.isEmpty(trimmed)) {
                    showAlert(R.string.account_phone_invalid)
                    return false
                } else if (trimmed.length < 5 || trimmed.length > 11) {
                    showAlert(R.string.account_phone_invalid)
                    return false
                } else {
                    val areaCode = findViewById<FontIconDrawableTextView>(R.id.login_area_code).text.toString()
                    if (!InputHelper.isValidPhone(areaCode, trimmed)) {
                        showAlert(R.string.account_phone_invalid)
                        return false
                    }
                }
            } else if (loginType == 2 && !InputHelper.isValidEmail(trimmed)) {
                showAlert(R.string.account_email_invialid)
                return false
            }
        }
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.login_password).text)) {
            showAlert(R.string.input_pass)
            return false
        }
        return true
    }

    /**
     * Opens RegisterActivity. Drawing turns the underline off, and the colour comes from a
     * separate span in initViews.
     */
    private fun createRegisterLink(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(RegisterActivity.createIntent(this@LoginActivity))
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.isUnderlineText = false
            }
        }
    }

    /**
     * One-button dialog whose button only dismisses it.
     */
    private fun showAlert(@StringRes messageId: Int) {
        val dialog = CommonDialog()
        dialog.title = getString(R.string.dialog_tips)
        dialog.message = getString(messageId)
        dialog.positiveText = getString(R.string.ok)
        dialog.positiveListener = { it.dismiss() }
        dialog.create(this).show()
    }

    /**
     * Added on top of whatever the container holds and tagged, so dismissDeviceAuthResult can find
     * it; it is not tracked in currentFragment.
     */
    private fun showDeviceAuthResult(success: Boolean) {
        val fragment = LoginDeviceAuthResultFragment.newInstance(success)
        supportFragmentManager.beginTransaction()
                .add(R.id.login_container, fragment, "LoginDeviceAuthResultFragment")
                .commit()
    }

    /**
     * Does nothing if no fragment with that tag is attached.
     */
    fun dismissDeviceAuthResult() {
        val fragment = supportFragmentManager.findFragmentByTag("LoginDeviceAuthResultFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.login_eye -> {
                // Visible goes back to the password variation with the eye-off icon; masked
                // switches to plain text.
                if (passwordVisible) {
                    findViewById<FontIconTextView>(R.id.login_eye).setText(R.string.assets_icon_eye_off)
                    findViewById<AppCompatEditText>(R.id.login_password).inputType =
                            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    findViewById<FontIconTextView>(R.id.login_eye).setText(R.string.assets_icon_eye)
                    findViewById<AppCompatEditText>(R.id.login_password).inputType = InputType.TYPE_CLASS_TEXT
                }
                passwordVisible = !passwordVisible
            }
            // Clearing the field also hides the clear icon through the watcher.
            R.id.login_clear -> findViewById<AppCompatEditText>(R.id.login_password).setText("")
            R.id.login_forgot -> {
                show(findViewById<FrameLayout>(R.id.login_container))
                // Kept as currentFragment so onTokenReceived sends the token to it instead of
                // logging in.
                currentFragment = ForgetFragment()
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right, R.anim.slide_out_right
                        )
                        .add(R.id.login_container, currentFragment!!, "ForgetFragment")
                        .commit()
            }
            R.id.login_submit -> {
                if (validateInput()) {
                    LoginTracker.trackLoginClick(if (loginType == 1) "手机" else "邮箱")
                    // The password is digested with digestChars and then sha512Hex, and the result
                    // replaces passwordChars. A null text keeps the previous digest. The
                    // configuration snapshot must come before startVerification.
                    val passwordText = findViewById<AppCompatEditText>(R.id.login_password).text
                    if (passwordText != null) {
                        val chars = InputHelper.toCharArray(passwordText)
                        passwordChars = CryptoHelper.getInstance().sha512Hex(CryptoHelper.getInstance().digestChars(chars))
                    }
                    savedConfiguration.setTo(resources.configuration)
                    startVerification()
                }
            }
            // Request code 11 is the one onActivityResult checks for.
            R.id.login_area_code -> startActivityForResult(
                    Intent(this, SelectCountryCodeActivity::class.java),
                    11
            )
            // Switches to phone: clears both fields, shows the area code and uses numeric input.
            R.id.login_phone_tab -> {
                loginType = 1
                findViewById<RadioButton>(R.id.login_email_tab).typeface = Typeface.DEFAULT
                findViewById<RadioButton>(R.id.login_phone_tab).typeface = Typeface.DEFAULT_BOLD
                show(findViewById<FontIconDrawableTextView>(R.id.login_area_code))
                // Room for the area code label as it stands, as setAreaCode gives it.
                setAccountPadding(findViewById<FontIconDrawableTextView>(R.id.login_area_code).text.length - 1)
                findViewById<AppCompatEditText>(R.id.login_password).setText("")
                findViewById<AppCompatEditText>(R.id.login_account).setText("")
                findViewById<AppCompatEditText>(R.id.login_account).inputType = InputType.TYPE_CLASS_NUMBER
                findViewById<AppCompatEditText>(R.id.login_account).requestFocus()
                findViewById<AppCompatEditText>(R.id.login_account).setHint(R.string.enter_phone_number)
            }
            // Switches to email: hides the area code, removes the padding it needed and uses email
            // input.
            R.id.login_email_tab -> {
                loginType = 2
                findViewById<RadioButton>(R.id.login_email_tab).typeface = Typeface.DEFAULT_BOLD
                findViewById<RadioButton>(R.id.login_phone_tab).typeface = Typeface.DEFAULT
                hide(findViewById<FontIconDrawableTextView>(R.id.login_area_code))
                findViewById<AppCompatEditText>(R.id.login_account).setPadding(0, 0, 0, 0)
                findViewById<AppCompatEditText>(R.id.login_password).setText("")
                findViewById<AppCompatEditText>(R.id.login_account).setText("")
                findViewById<AppCompatEditText>(R.id.login_account).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                findViewById<AppCompatEditText>(R.id.login_account).requestFocus()
                findViewById<AppCompatEditText>(R.id.login_account).setHint(R.string.enter_email_address)
            }
        }
    }

    /**
     * Public entry point that marks the next reply as a code request. When -3501 was seen or
     * reSend is true, verification runs again and the request is sent from onTokenReceived;
     * otherwise the current gwToken is sent at once.
     */
    fun submitLogin(reSend: Boolean = false) {
        codeRequested = true
        LoginTracker.trackGetCode(if (loginType == 1) "短信" else "邮件", "登录", "登录页")

        if (geetestPassed || reSend) {
            resetConfiguration()
            geetestPassed = false
            return
        }

        val body = HashMap<String, Any>()
        body["loginName"] = findViewById<AppCompatEditText>(R.id.login_account).text.toString()
        // The digest is sent in lowercase whatever case sha512Hex returned.
        body["loginPassword"] = String(passwordChars).lowercase()
        val locale = BaseApplication.getApplication().mLocalConfig.localKey
        body["local"] = locale
        body["gwToken"] = gwToken
        if (loginType == 1) {
            val areaCode = findViewById<FontIconDrawableTextView>(R.id.login_area_code).text.toString()
            // "+86" or " +86 " both become "86".
            body["areaCode"] = areaCode.trim().replace("+", "")
        }
        viewModel?.login2(body)
    }

    /**
     * The same snapshot-then-verify pair used on submit.
     */
    fun resetConfiguration() {
        savedConfiguration.setTo(resources.configuration)
        startVerification()
    }

    /**
     * Ignored while bindType is NONE. It shows the loading overlay, which onLoginResult hides. The
     * code goes under phoneCode, totpCode or emailCode according to bindType; any other value adds
     * no code key.
     */
    fun submitVerificationCode(code: String) {
        if (bindType == BIND_TYPE_NONE) return
        show(findViewById<FrameLayout>(R.id.login_loading))

        val body = HashMap<String, Any>()
        // loginName is put as the Editable itself, and !! throws if the text is null.
        body["loginName"] = findViewById<AppCompatEditText>(R.id.login_account).text!!
        body["loginPassword"] = String(passwordChars).lowercase()
        val locale = BaseApplication.getApplication().mLocalConfig.localKey
        body["local"] = locale
        body["gwToken"] = gwToken
        when (bindType) {
            BIND_TYPE_PHONE -> body["phoneCode"] = code
            BIND_TYPE_GOOGLE -> body["totpCode"] = code
            BIND_TYPE_EMAIL -> body["emailCode"] = code
        }
        if (loginType == 1) {
            val areaCode = findViewById<FontIconDrawableTextView>(R.id.login_area_code).text.toString()
            body["areaCode"] = areaCode.trim().replace("+", "")
        }
        viewModel?.login2(body)
    }

    /**
     * Restores the configuration saved before verification, then keeps the token. When
     * ForgetFragment is current it gets the token and no login is sent.
     */
    override fun onTokenReceived(token: String) {
        resources.updateConfiguration(savedConfiguration, resources.displayMetrics)
        gwToken = token
        LoginTracker.trackGetCode(if (loginType == 1) "短信" else "邮件", "登录", "登录页")

        if (currentFragment is ForgetFragment) {
            (currentFragment as ForgetFragment).submitForgetRequest(token)
            return
        }

        val body = HashMap<String, Any>()
        body["loginName"] = findViewById<AppCompatEditText>(R.id.login_account).text!!
        body["loginPassword"] = String(passwordChars).lowercase()
        val locale = BaseApplication.getApplication().mLocalConfig.localKey
        body["local"] = locale
        body["gwToken"] = gwToken
        if (loginType == 1) {
            val areaCode = findViewById<FontIconDrawableTextView>(R.id.login_area_code).text.toString()
            body["areaCode"] = areaCode.trim().replace("+", "")
        }
        viewModel?.login2(body)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without a "value" extra leaves the area code as it is.
        if (resultCode == RESULT_OK && requestCode == 11 && data != null) {
            val value = data.getStringExtra("value")
            if (value != null) {
                setAreaCode(value)
            }
        }
    }

    /**
     * Removes the current overlay with the slide animation, hides the container and resets the
     * title. While device approval is active, or with no overlay, back uses the default handling.
     */
    override fun onBackPressed() {
        if (!deviceAuthActive && currentFragment != null) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right, R.anim.slide_out_right
                    )
                    .remove(currentFragment!!)
                    .commit()
            currentFragment = null
            hide(findViewById<FrameLayout>(R.id.login_container))
            findViewById<Toolbar>(R.id.login_toolbar).title = " "
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Lengths 1 to 4 give 50, 60, 70 or 80dp of left padding; any other length leaves the padding
     * as it is. For example "+852" on the phone tab gives 4 - 1 = 3, so 70dp.
     */
    private fun setAccountPadding(length: Int) {
        when (length) {
            1 -> findViewById<AppCompatEditText>(R.id.login_account).setPadding(DisplayUtil.dpToPixels(this, 50f), 0, 0, 0)
            2 -> findViewById<AppCompatEditText>(R.id.login_account).setPadding(DisplayUtil.dpToPixels(this, 60f), 0, 0, 0)
            3 -> findViewById<AppCompatEditText>(R.id.login_account).setPadding(DisplayUtil.dpToPixels(this, 70f), 0, 0, 0)
            4 -> findViewById<AppCompatEditText>(R.id.login_account).setPadding(DisplayUtil.dpToPixels(this, 80f), 0, 0, 0)
        }
    }

    /**
     * Takes digits without "+"; "852" sets 70dp padding and shows "+852".
     */
    private fun setAreaCode(value: String) {
        setAccountPadding(value.length)
        findViewById<FontIconDrawableTextView>(R.id.login_area_code).text = "+$value"
    }

    /**
     * initViewModel comes last because its performClick depends on the listeners set up in
     * initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login)
        initViews()
        // The callback registered for -3501 is removed again in onDestroy.
        ErrorHandler.getInstance().registerCallback(-3501) { geetestPassed = true }
        initViewModel()
    }

    override fun onDestroy() {
        ErrorHandler.getInstance().unregisterCallback(-3501)
        // Overwrites the digest with '0' before the activity goes away.
        Arrays.fill(passwordChars, '0')
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The password field is cleared on every pause, while the digest in passwordChars is kept.
        findViewById<AppCompatEditText>(R.id.login_password).setText("")
    }

    /**
     * Prefills the account from the session user's iconUrl. The email tab click clears the fields,
     * so it runs before setText. The observer is bound to this activity's lifecycle.
     */
    private fun initViewModel() {
        val name = UserSessionManager.user?.iconUrl
        if (name != null && name.isNotEmpty()) {
            if (name.contains('@')) {
                findViewById<RadioButton>(R.id.login_email_tab).performClick()
            }
            findViewById<AppCompatEditText>(R.id.login_account).setText(name)
        }
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        viewModel?.loginLiveData?.observe(this, Observer<Resource<*>> { onLoginResult(it) })
    }

    /**
     * Compared with LoginResponse.bindType; showDeviceAuth uses the raw 21 and 23, which equal
     * PHONE and EMAIL.
     */
    companion object {
        const val BIND_TYPE_NONE = 0
        const val BIND_TYPE_PHONE = 21
        const val BIND_TYPE_GOOGLE = 22
        const val BIND_TYPE_EMAIL = 23
    }
}
