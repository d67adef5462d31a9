/*
 * Shows the account's profile and security settings and lets the user open the phone, email,
 * Google, password, identity and lock-screen screens, toggle fingerprint or pattern lock, toggle
 * the fee deduction switch, and log out. onCreate fills the views from the cached session user,
 * then wires two view models whose LiveData observers copy fetched account and kyc data into the
 * shared userModel and refresh the labels. onClick reads userModel's flags (clickable, enabled,
 * visible, spacing) to choose which screen to start and how, so these reflect the most recent user
 * info fetch. Screens started for a result trigger a refetch, and needsRefresh makes a later back
 * press return RESULT_OK to the caller. The fingerprint setting is kept in secure LocalStore
 * config under key_is_fp_open and also in a per-login record list, both updated only after a
 * successful fingerprint match.
 */
package com.albera.bitmarket.biz.account.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProvider
import com.alsavo.kyc_ixrerex.KycViewModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.authentication.email.EmailAuthActivity
import com.albera.bitmarket.biz.account.authentication.google.GoogleAuthActivity
import com.albera.bitmarket.biz.account.authentication.lockscreen.LockScreenActivity
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.Deduction
import com.albera.bitmarket.biz.account.data.model.UserLevel
import com.albera.bitmarket.biz.account.data.model.UserLoginStatus
import com.albera.bitmarket.biz.account.kyc.IdentityActivity
import com.albera.bitmarket.biz.account.security.password.ModifyPwdActivity
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.StringUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.event.LiveDataBus
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint.IdentifyListener

class UserInfoActivity : BaseActivity(), View.OnClickListener {
    private var userViewModel: UserViewModel? = null
    private var kycViewModel: KycViewModel? = null
    /**
     * Read once when the activity is constructed; afterwards it mirrors the touch switch and is
     * flipped only in onSucceed, so the switch cannot drift to a state that was never verified.
     */
    private var fingerprintOpen = LocalStore.getInstance().getSecureConfig("key_is_fp_open") == "true"
    /**
     * Set while the fee switch is changed from server data, so its change listener skips sending
     * the value back through setDeductionSwitch.
     */
    private var updatingFeesSwitch = false
    /**
     * Created lazily on the first tap of the touch switch and cancelled in onDestroy.
     */
    private var fingerprintIdentify: FingerprintIdentify? = null
    private var touchCheckDialog: AlertDialog? = null
    private var needsRefresh = false // 标记是否需要在返回时刷新数据
    /**
     * Captured from the session once at construction; the user info and kyc observers write
     * fetched fields into this object, and onClick and updateVerificationStatus read them back.
     */
    private var userModel = UserSessionManager.getUser()
    private var verifyStatus: Int? = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_user_info)

        // Both steps look up views, so they must follow setContentView; initView shows cached
        // session values before the observers replace them with fetched ones.
        initView()
        initViewModels()
        // 监听登录事件
        LiveDataBus.getInstance().getTypedChannel("event_key_login_success", Boolean::class)
            .observe(this) { data ->
                if (data == true) {
                    // 拉取用户信息
                    userViewModel?.fetchUserInfo()
                    // A login event of true refetches both user info and kyc info. False resets
                    // the name label, and the status -1 passed below matches no branch in
                    // updateVerificationStatus, so the verification label keeps its text.
                    kycViewModel?.loadUserKycInfo()
                } else {
                    findViewById<TextView>(R.id.user_name).text = getString(R.string.user_name_nlogin)
                    updateVerificationStatus(-1)
                }
            }
    }


    /**
     * Splits one resource string at its first colon into a label and a value. For "Fees:25%" the
     * label becomes "Fees" and the value "25%". The string must contain a colon, because indexOf
     * returns -1 otherwise and substring(0, -1) throws.
     */
    private fun setupFeesLabel() {
        val str = getString(R.string.account_bmx_pay_fees)
        val index = str.indexOf(":")
        findViewById<FontIconDrawableTextView>(R.id.user_fees_label).text = str.substring(0, index)
        findViewById<TextView>(R.id.user_fees_percent).text = str.substring(index + 1, str.length)
    }

    /**
     * The change-pattern row is shown, and given its click listener, only while pattern lock is
     * on; hiding it leaves the existing listener attached, but the row cannot be tapped while
     * hidden.
     */
    private fun setPatternVisible(isOpen: Boolean) {
        if (isOpen) {
            ViewUtils.show(findViewById<FrameLayout>(R.id.user_change_patter))
            findViewById<FrameLayout>(R.id.user_change_patter).setOnClickListener(this)
        } else {
            ViewUtils.hide(findViewById<FrameLayout>(R.id.user_change_patter))
        }
    }

    private fun showTouchCheckDialog() {
        // The dialog is created on first use and reused. Its only button cancels identification and dismisses it.
        if (touchCheckDialog == null) {
            val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_MESSAGE)
            dialog.iconRes = R.string.account_icon_fingerprint
            dialog.iconColor = ContextCompat.getColor(this, R.color.color_warning)
            dialog.message = getString(R.string.fp_toggle)
            dialog.positiveText = getString(R.string.cancel)
            dialog.positiveListener = { createDialog ->
                fingerprintIdentify?.cancelIdentify()
                createDialog.dismiss()
            }
            touchCheckDialog = dialog.create(this)
            touchCheckDialog?.setOnCancelListener { fingerprintIdentify?.cancelIdentify() }
        }
        touchCheckDialog?.show()
    }


    /**
     * Does nothing if the identifier has not been created yet; onClick creates it before calling
     * here. When fingerprint is unavailable or the hardware is disabled, a toast is shown and the
     * switch keeps the state restored in onClick.
     */
    private fun startFingerprintVerify() {
        fingerprintIdentify?.let {
            if (it.isFingerprintEnable && it.isHardwareEnable) {
                it.startIdentify(5, object : IdentifyListener {
                    override fun onFailed(isAuthenticateSuccess: Boolean) {
                    }

                    // The callback's integer is formatted into the fp_error_limit message as it
                    // is, with no mapping.
                    override fun onNotMatch(errMsgId: Int) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.fp_error_limit, errMsgId),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    // On a match the stored flag is inverted, pushed to the switch, written to
                    // key_is_fp_open and copied into this login's record. The switch's own checked
                    // state is read back, so all three places end up holding the same value.
                    override fun onSucceed() {
                        touchCheckDialog?.dismiss()
                        fingerprintOpen = !fingerprintOpen
                        findViewById<SwitchCompat>(R.id.user_touch_switch).isChecked = fingerprintOpen
                        LocalStore.getInstance().putSecureConfig(
                            "key_is_fp_open",
                            findViewById<SwitchCompat>(R.id.user_touch_switch).isChecked.toString()
                        )
                        saveFingerprintState(findViewById<SwitchCompat>(R.id.user_touch_switch).isChecked)
                    }

                    override fun onStartFailedByDeviceLocked() {
                    }
                })
                // The dialog is shown after identification has started; closing it by its button
                // or by cancel stops identification.
                showTouchCheckDialog()
            } else {
                Toast.makeText(applicationContext, R.string.fp_dis_userable, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Status mapping: 0 unverified, 1 success, 2 or 5 verifying, 3 failed. Any other value, such
     * as the -1 sent on logout, leaves the label unchanged.
     */
    private fun updateVerificationStatus(status: Int) {
        // The guards test the user's kyc level (spacing), not the status argument. While it is
        // 10 or 11 the label is left as it is.
        if (userModel?.spacing == 10) {
            return
        }
        if (userModel?.spacing == 11) {
            return
        }
        when (status) {
            0 -> findViewById<FontIconDrawableTextView>(R.id.user_verification_status).text =
                getString(R.string.auth_status_unverified)

            1 -> findViewById<FontIconDrawableTextView>(R.id.user_verification_status).text =
                getString(R.string.auth_status_verify_success)

            5, 2 -> findViewById<FontIconDrawableTextView>(R.id.user_verification_status).text =
                getString(R.string.auth_status_verifying)

            3 -> findViewById<FontIconDrawableTextView>(R.id.user_verification_status).text =
                getString(R.string.auth_status_verify_failed)
        }
    }

    private fun initViewModels() {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // Copies account fields into userModel. Bind flags arrive as "T" or another string, and
        // only "T" becomes true: email to enabled, phone to clickable, Google to visible.
        // introUserTotal overwrites columns only when it is non-null.
        userViewModel?.getUserInfoLiveData()?.observe(this) { model ->
            if (model.success) {
                val userInfo = model.data!!
                userModel?.title = userInfo.accountInfo?.cid
                userModel?.iconUrl = userInfo.accountInfo?.loginName
                userModel?.actionText = userInfo.accountInfo?.areaCode
                userModel?.iconUrl = userInfo.accountInfo?.loginName
                userModel?.enabled = userInfo.accountInfo?.bindEmail == "T"
                userModel?.clickable = userInfo.accountInfo?.bindPhone == "T"
                userModel?.visible = userInfo.accountInfo?.bindGoogle == "T"
                userModel?.badge = userInfo.accountInfo?.userIntroNo
                userInfo.accountInfo?.introUserTotal?.let { total ->
                    userModel?.columns = total
                }
                userModel?.message = userInfo.accountInfo?.email
                userModel?.footer = userInfo.accountInfo?.phone
                // The login name decides the header format: a name containing "@" is masked as an
                // email, otherwise it is formatted as a phone number using the area code from the
                // session user's actionText.
                userInfo.accountInfo?.loginName?.let { loginName ->
                    if (loginName.contains("@")) {
                        findViewById<TextView>(R.id.user_name).text = StringUtils.maskEmail(loginName)
                    } else {
                        findViewById<TextView>(R.id.user_name).text = StringUtils.formatPhone(
                            UserSessionManager.getUser()?.actionText, loginName
                        )
                    }
                }
                userModel?.tag = userInfo.kycInfo?.country
                // 根据 kycLevel 设置
                when (userModel?.spacing) {
                    10 -> findViewById<FontIconDrawableTextView>(R.id.user_verification_status).text =
                        getString(R.string.account_institution)

                    11 -> findViewById<FontIconDrawableTextView>(R.id.user_verification_status).text =
                        getString(R.string.account_platform)

                    else -> ViewUtils.show(findViewById<FontIconTextView>(R.id.user_verification_nav))
                }
            }
        }
        kycViewModel = ViewModelProvider(this).get(KycViewModel::class.java)
        // The kyc status both updates the label and is stored in userModel.rows.
        kycViewModel?.userKycInfoLiveData?.observe(this) { model ->
            if (model.success) {
                updateVerificationStatus(model.data!!.kycStatus)
                userModel?.rows = model.data!!.kycStatus
            }
        }
        // The guard flag is raised around the programmatic setChecked, so the listener set in
        // initView returns early. Only a deduction value of "1" checks the switch.
        userViewModel?.deductionLiveData?.observe(this) { model ->
            updatingFeesSwitch = true
            findViewById<SwitchCompat>(R.id.user_fees_switch).isChecked = (model.data as Deduction).deduction == "1"
            updatingFeesSwitch = false
        }
        userViewModel?.fetchDeductionSwitch()
        // The request runs synchronously on the IO executor thread. It only updates the session
        // user's spacing and does not touch the UI; if the body is null, spacing keeps its
        // previous value.
        IoExecutor.getInstance().execute(Runnable {
            val respond: BaseRespondModel<UserLevel>? =
                AccountDataManager.getInstance().securityService.userLevel.execute().body()
            if (respond != null) {
                UserSessionManager.getUser()?.spacing = respond.data.kycLevel
            }
        })

    }

    /**
     * Linear scan that returns the first record whose login name equals the given value. It
     * returns null for an empty list or when nothing matches, and with duplicate names only the
     * first record is used.
     */
    private fun findLoginStatus(list: List<UserLoginStatus>, email: String): UserLoginStatus? {
        for (status in list) {
            if (status.userLoginName == email) {
                return status
            }
        }
        return null
    }

    /**
     * Picks the login name by the session user's label: "EMAIL" uses the stored email (message),
     * anything else uses the phone (footer). The matching record's userIsFpOpen is set, and the
     * whole list is serialized back. If nothing matches, the list is written back unchanged.
     */
    private fun saveFingerprintState(isOpen: Boolean) {
        val localStore = LocalStore.getInstance()
        val loginRecord =
            JsonUtil.parseArray(localStore.getSecureConfig("key_pre_config_record"), Array<UserLoginStatus>::class.java)
        val loginName = if (UserSessionManager.getUser()?.label == "EMAIL")
            userModel?.message
        else
            userModel?.footer
        val status = loginName?.let { findLoginStatus(loginRecord, it) }
        status?.userIsFpOpen = isOpen
        localStore.putSecureConfig("key_pre_config_record", JsonUtil.toJson(loginRecord))
    }

    private fun initView() {
        setupToolbar(findViewById<Toolbar>(R.id.user_toolbar))
        // Fills the header from the cached session before any fetch: a loginName (iconUrl)
        // containing "@" shows the masked email from message, otherwise the area code and footer
        // are formatted as a phone number.
        UserSessionManager.getUser()?.iconUrl?.let { loginName ->
            if (loginName.contains("@")) {
                findViewById<TextView>(R.id.user_name).text =
                    StringUtils.maskEmail(UserSessionManager.getUser()?.message)
            } else {
                findViewById<TextView>(R.id.user_name).text = StringUtils.formatPhone(
                    UserSessionManager.getUser()?.actionText, UserSessionManager.getUser()?.footer
                )
            }
        }
        findViewById<TextView>(R.id.user_cid).text = "ID: ${UserSessionManager.getUser()?.title}"
        ViewUtils.setClickListener(findViewById<ImageView>(R.id.user_cid_fast_copy)) {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // A missing id copies an empty string instead of failing.
            val clip = ClipData.newPlainText(null, UserSessionManager.getUser()?.title ?: "")
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, R.string.spot_cou_suc, Toast.LENGTH_SHORT).show()
        }

        // 设置 BMX 抵扣标签
        setupFeesLabel()

        // Read separately from the field so the switch shows the stored value as it is when the
        // views are built.
        val isFingerprintOpen =
            LocalStore.getInstance().getSecureConfig("key_is_fp_open") == "true"
        val fp = FingerprintManagerCompat.from(this)
        // 有指纹硬件时显示指纹开关，否则显示图案锁开关
        if (fp.isHardwareDetected) {
            ViewUtils.show(findViewById<TextView>(R.id.user_touch))
            ViewUtils.show(findViewById<SwitchCompat>(R.id.user_touch_switch))
            ViewUtils.show(findViewById<View>(R.id.user_line8))
            findViewById<SwitchCompat>(R.id.user_touch_switch).isChecked = isFingerprintOpen
            findViewById<SwitchCompat>(R.id.user_touch_switch).setOnClickListener(this)
        } else {
            ViewUtils.show(findViewById<TextView>(R.id.user_patter))
            ViewUtils.show(findViewById<SwitchCompat>(R.id.user_patter_switch))
            ViewUtils.show(findViewById<View>(R.id.user_line9))
            findViewById<SwitchCompat>(R.id.user_patter_switch).isChecked = isFingerprintOpen
            setPatternVisible(isFingerprintOpen)
            // Each change writes key_is_fp_open, the same key used by the fingerprint switch, and
            // shows or hides the change-pattern row to match.
            findViewById<SwitchCompat>(R.id.user_patter_switch).setOnCheckedChangeListener { view, isChecked ->
                LocalStore.getInstance().putSecureConfig(
                    "key_is_fp_open", isChecked.toString()
                )
                setPatternVisible(isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
        findViewById<TextView>(R.id.user_name).setOnClickListener(this)
        // Only the verification row uses the debounced wrapper; the other rows call onClick
        // directly.
        findViewById<FrameLayout>(R.id.user_verification).setOnClickListener(DebouncedClickListener(this))
        findViewById<FrameLayout>(R.id.user_sms).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.user_email).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.user_google).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.user_password).setOnClickListener(this)
        findViewById<TextView>(R.id.user_logout).setOnClickListener(this)
        // Each user change sends the new value to the server through the view model; programmatic
        // changes are filtered by updatingFeesSwitch.
        findViewById<SwitchCompat>(R.id.user_fees_switch).setOnCheckedChangeListener { view, isChecked ->
            if (updatingFeesSwitch) return@setOnCheckedChangeListener
            userViewModel?.setDeductionSwitch(isChecked)
            SensorsTracker.PageTracker.trackMenuClick("我的", "BMX抵扣")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 1, 2 and 3 are those used for the phone, email and Google screens in onClick; 121
        // is accepted the same way. Only RESULT_OK triggers the refetch of user and kyc info.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 121) && resultCode == RESULT_OK) {
            // 当从其他 Activity 返回时，设置标志，表示需要刷新数据
            userViewModel?.fetchUserInfo()
            kycViewModel?.loadUserKycInfo()
            needsRefresh = true
        }
    }

    /**
     * RESULT_OK is set only on this back-press path; leaving through logout's finish() sets no
     * result.
     */
    override fun onBackPressed() {
        // 在用户按返回键时发送结果并关闭 Activity
        if (needsRefresh) {
            setResult(RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Stops any running identification so its listener cannot touch this activity's views and
        // dialog after destruction.
        fingerprintIdentify?.cancelIdentify()
        super.onDestroy()
    }


    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A logged-out user's tap is still tracked but opens nothing.
        if (!UserSessionManager.isLoggedIn()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        val id = v?.id
        when (id) {
            // 身份认证
            R.id.user_verification -> {
                SensorsTracker.PageTracker.trackMenuClick("我的", "身份认证")
                // Values 10 and 11 of spacing match the fixed labels set in the user info
                // observer, and for them the identity screen is not opened.
                userModel?.let {
                    if (it.spacing != 10 && it.spacing != 11) {
                        IdentityActivity.start(this);
                    }
                }
            }
            // 手机认证
            R.id.user_sms -> {
                SensorsTracker.PageTracker.trackMenuClick("我的", "手机认证")
                userModel?.let {
                    // clickable holds the phone bind flag; when it is set, the current phone and
                    // area code are passed to the bind intent.
                    if (it.clickable) {
                        startActivityForResult(PhoneAuthActivity.createBindIntent(this, it.footer, it.actionText), 1)
                    } else {
                        startActivityForResult(PhoneAuthActivity.createIntent(this), 1)
                    }
                }
            }

            // 邮箱认证
            R.id.user_email -> {
                SensorsTracker.PageTracker.trackMenuClick("我的", "邮箱认证")
                userModel?.let {
                    if (it.enabled) {
                        startActivityForResult(EmailAuthActivity.createBindIntent(this, it.message), 2)
                    } else {
                        startActivityForResult(EmailAuthActivity.createIntent(this), 2)
                    }
                }
            }

            // 谷歌认证
            R.id.user_google -> {
                SensorsTracker.PageTracker.trackMenuClick("我的", "谷歌认证")
                userModel?.let {
                    // visible holds the Google bind flag and is passed as it is to the Google
                    // screen.
                    val intent = GoogleAuthActivity.createIntent(this, it.visible)
                    startActivityForResult(intent, 3)
                }
            }

            // 修改密码
            R.id.user_password -> {
                SensorsTracker.PageTracker.trackMenuClick("我的", "修改密码")
                startActivity(Intent(this, ModifyPwdActivity::class.java))
            }

            // 锁屏密码
            R.id.user_change_patter -> {
                val it = Intent(this, LockScreenActivity::class.java)
                it.putExtra("isReset", 1)
                startActivity(it)
            }

            // 生物指纹
            R.id.user_touch_switch -> {
                SensorsTracker.PageTracker.trackMenuClick("我的", "Face ID")
                // The tap has already flipped the switch visually, so it is set back to the stored
                // state; it changes only when onSucceed runs.
                findViewById<SwitchCompat>(R.id.user_touch_switch).isChecked = fingerprintOpen
                if (fingerprintIdentify == null) {
                    fingerprintIdentify = FingerprintIdentify(this)
                    fingerprintIdentify?.init()
                    fingerprintIdentify?.setExceptionListener { errMsgId ->
                        Toast.makeText(
                            applicationContext, errMsgId?.message, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                startFingerprintVerify()
            }

            // 退出登录
            R.id.user_logout -> {
                val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
                dialog.title = getString(R.string.login_out)
                dialog.positiveText = getString(R.string.ok)
                // Confirming registers an observer on the logout LiveData. When it emits, local
                // user flags are reset, the session user is reloaded from LocalStore, a login
                // event of false is posted and the activity finishes.
                dialog.positiveListener = { createDialog ->
                    userViewModel?.getLogoutLiveData()?.observe(this@UserInfoActivity) { model ->
                        LocalStore.getInstance().resetUserFlags()
                        UserSessionManager.setUser(LocalStore.getInstance().loadUser())
                        LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(false)
                        createDialog.dismiss()
                        finish()
                    }
                }
                dialog.negativeText = getString(R.string.cancel)
                dialog.negativeListener = { createDialog ->
                    createDialog.dismiss()
                }
                dialog.create(this).show()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    companion object
}
