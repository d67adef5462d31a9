/*
 * Hosts five bottom tabs and a side drawer whose root view is handed back by the home fragment,
 * and sends taps, deep links and bus events to them. Tabs are numbered 1 to 5 (home, market,
 * trade, contract, assets). getFragmentForTab creates each fragment on first use, and
 * selectTabWithView hides the current fragment and adds or shows the chosen one, recording it in
 * currentTab. Every drawer view is found through drawerLayout, which stays null until the home
 * fragment's drawer callback runs. onCreate must add the first fragment before initView, then
 * registers the bus observers that drive login, asset, verification and notification flows.
 */
package com.albera.bitmarket.biz

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.assets.AssetsFragment2
import com.albera.bitmarket.biz.account.assets.model.IndexPair
import com.albera.bitmarket.biz.account.authentication.google.GoogleAuthActivity
import com.albera.bitmarket.biz.account.authentication.lockscreen.LockScreenActivity
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.HomeNotice
import com.albera.bitmarket.biz.account.invite.InviteActivity
import com.albera.bitmarket.biz.account.preference.ConnectionActivity
import com.albera.bitmarket.biz.account.preference.UpdateChecker
import com.albera.bitmarket.biz.account.preference.SettingActivity
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.account.user.MessageActivity
import com.albera.bitmarket.biz.account.user.UserInfoActivity
import com.albera.bitmarket.biz.market.home.HomeFragment
import com.albera.bitmarket.biz.market.pairs.MarketFragment
import com.albera.bitmarket.biz.spot.AssetCoinsDepositActivity
import com.albera.bitmarket.biz.trading.contract.ContractFragment
import com.albera.bitmarket.biz.trading.exchange.ExchangeFragment
import com.albera.bitmarket.biz.trading.history.HistoryEntrustActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.core.BaseApplication
import com.albera.core.tracking.SensorsTracker
import com.albera.core.event.LiveDataBus
import com.albera.core.util2.gone
import com.albera.core.util2.invisible
import com.albera.core.util2.commitIfActive as safeCommit
import com.albera.core.util2.visible
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.ErrorHandler
import com.albera.core.config.http.EndpointChecker
import com.albera.core.ui.BaseActivity
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.StringUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.util.CommonDialog
import com.albera.core.util.LocalStore
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView
import java.util.Calendar
import java.util.Locale
import kotlin.system.exitProcess

/**
 * Implements View.OnClickListener so the drawer's menu views can all pass this activity as their
 * listener and share one dispatch in onClick, keyed by view id.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each fragment field starts null and is filled by getFragmentForTab the first time its tab is
     * needed. After that the same instance is reused by every later tab switch.
     */
    private var homeFragment: HomeFragment? = null
    private var marketFragment: MarketFragment? = null
    private var exchangeFragment: ExchangeFragment? = null
    private var contractFragment: ContractFragment? = null
    private var assetsFragment: AssetsFragment2? = null

    /**
     * Holds the bind prompt whose confirm button started the verification screen with request code
     * 242. onActivityResult dismisses it only on a RESULT_OK reply, so the prompt stays up after a
     * cancelled attempt.
     */
    private var pendingDialog: DialogInterface? = null
    /**
     * Set only inside the home fragment's drawer callback. Until then every drawer lookup below is
     * a safe call that does nothing.
     */
    private var drawerLayout: DrawerLayout? = null
    /**
     * Time of the last back press that showed the exit toast, in epoch milliseconds. It is 0
     * before any press.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Set by the withdraw menu item before it refreshes user info. The next identify-status event
     * reads it, resets it and decides where to go.
     */
    private var awaitingWithdrawCheck = false
    /**
     * Mirrors the current theme. It is set from the saved dayNightMode when the drawer is attached
     * and flipped by toggleNightMode.
     */
    private var isDayMode = false

    /**
     * Index of the visible tab, starting at 1 (home), which matches the fragment onCreate adds
     * first.
     */
    private var currentTab = 1
    /**
     * Kept as raw strings so they can go straight into NumberFormatter. Both reset to "0" whenever
     * user info is refreshed or the user logs out.
     */
    private var btcAmount = "0"
    private var currencyCode = "0"

    companion object {
        /**
         * Static, so it outlives activity instances. A link stored here before this activity
         * resumes is opened once by onResume and then cleared.
         */
        private var pendingScheme: String = ""
        fun setPendingScheme(scheme: String) {
            pendingScheme = scheme
        }
    }

    /**
     * Fills the drawer header for a logged-in user. If the user is absent or not logged in, it
     * changes nothing.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUserInfo() {
        UserSessionManager.getUser()?.takeIf { UserSessionManager.isLoggedIn() }?.let { user ->
            user.iconUrl?.let { raw ->
                if (raw.contains("@")) {
                    drawerLayout?.findViewById<TextView>(R.id.home_user_name)?.text = StringUtils.maskEmail(raw)
                } else {
                    drawerLayout?.findViewById<TextView>(R.id.home_user_name)?.text =
                        StringUtils.formatPhone(UserSessionManager.getUser()?.actionText, raw)
                }
            }
            drawerLayout?.findViewById<TextView>(R.id.home_user_cid)?.visible()
            drawerLayout?.findViewById<TextView>(R.id.home_user_cid)?.text = "ID: ${user.title}"

            // Balances are zeroed before the refresh calls on Provider.instance. The drawer
            // amounts are rebuilt when the event_key_user_assets channel next delivers a value.
            btcAmount = "0"
            currencyCode = "0"
            Provider.instance.apply {
                refreshTotalAssets()
                refreshUserInfo()
            }
        }
    }

    /**
     * The drawer balance starts masked. This method then subscribes to the bus channels, each tied
     * to this activity's lifecycle, and runs the start-up checks.
     */
    @SuppressLint("SetTextI18n")
    private fun observeEvents() {
        drawerLayout?.findViewById<TextView>(R.id.home_assets_btc)?.text = "*********"

        LiveDataBus.getInstance().apply {
            // 登录成功刷新页面
            getTypedChannel("event_key_login_success", Boolean::class).observe(this@MainActivity) {
                drawerLayout?.closeDrawers()
                // On logout the header goes back to the not-logged-in state. If balances are
                // currently visible (isFunShow false), the eye is clicked programmatically, so
                // onClick masks them and flips the flag.
                if (it == true) {
                    refreshUserInfo()
                    Provider.instance.refreshBindStatus(false)
                } else {
                    drawerLayout?.findViewById<TextView>(R.id.home_user_name)?.text = getString(R.string.user_name_nlogin)
                    if (!Provider.instance.isFunShow()) {
                        drawerLayout?.findViewById<FontIconTextView>(R.id.home_assets_eye)?.performClick()
                    }
                    drawerLayout?.findViewById<TextView>(R.id.home_user_cid)?.gone()
                    drawerLayout?.findViewById<Group>(R.id.home_nav_assets)?.gone()
                    drawerLayout?.findViewById<FontIconTextView>(R.id.home_user_level)?.gone()
                    btcAmount = "0"
                    currencyCode = "0"
                }
                // Both branches return to the home tab through selectTabWithView directly, not
                // switchToTab. The same-tab early return and the icon update are therefore
                // skipped.
                selectTabWithView(1, findViewById(R.id.main_tab_home)!!)
            }

            // Handles the reply to the withdraw flow's refreshUserInfo call, then refreshes the
            // KYC badge on every event.
            getTypedChannel("event_key_user_identify_status", Int::class).observe(this@MainActivity) {
                if (awaitingWithdrawCheck) {
                    awaitingWithdrawCheck = false
                    // A missing user counts as level 2, which passes the level check. A user level
                    // below 1 opens the security tips screen with type 3. Otherwise, if the
                    // country check passes, the deposit activity starts with code 162.
                    val level = UserSessionManager.getUser()?.spacing ?: 2
                    if (level < 1 && UserSessionManager.getUser()?.spacing != 10 && UserSessionManager.getUser()?.spacing != 11) {
                        SecurityTipsActivity.start(this@MainActivity, 3)
                    } else if (!ForbiddenCheck(this@MainActivity).isCountryForbidden()) {
                        AssetCoinsDepositActivity.start(this@MainActivity, 162)
                    }
                }
                UserSessionManager.getUser()?.let { showUserLevel(it.spacing) }
            }

            // The payload has the form "btc:fiat". For example "0.5:1200" gives btcAmount "0.5"
            // and currencyCode "1200", and the fiat line becomes the formatted 1200 followed by
            // the configured rate.
            getTypedChannel("event_key_user_assets", String::class).observe(this@MainActivity) {
                drawerLayout?.findViewById<Group>(R.id.home_nav_assets)?.visible()
                it.split(":").let { parts ->
                    btcAmount = parts[0]
                    currencyCode = parts[1]
                    drawerLayout?.findViewById<TextView>(R.id.home_assets_currency)?.text =
                        "${NumberFormatter.formatDisplayNumber(currencyCode)} ${MyApplication.getInstance().config.rate}"
                }
                // Re-applies masking, so a delivered balance stays hidden when isFunShow is true.
                updateAssetsDisplay()
            }

            getTypedChannel("event_key_withdraw_limit", Boolean::class).observe(this@MainActivity) {
                if (it == true) Provider.instance.refreshUserInfo()
                onEmptyHook()
            }

            // The contract tab is hidden only when a user exists and isReady is exactly false. A
            // null user leaves the tab as it is.
            getTypedChannel("event_key_pre_contract_account", Boolean::class).observe(this@MainActivity) {
                if (UserSessionManager.getUser()?.isReady == false)
                    findViewById<FrameLayout>(R.id.main_tab_contract).gone()
            }

            // The IndexPair payload is not read here. Any event jumps to the assets tab, subject
            // to the login check in switchToTab.
            getTypedChannel("event_key_switch_earn_frag_tab", IndexPair::class).observe(this@MainActivity) {
                switchToTab(5)
                drawerLayout?.closeDrawer(Gravity.START)
            }

            // Re-shows the ID line from the cached user, then resets the Flutter plugin's channel
            // whether or not a user exists.
            getTypedChannel("event_key_refresh_user_info", Boolean::class).observe(this@MainActivity) {
                UserSessionManager.getUser()?.let {
                    drawerLayout?.findViewById<TextView>(R.id.home_user_cid)?.visible()
                    drawerLayout?.findViewById<TextView>(R.id.home_user_cid)?.text = "ID: ${it.title}"
                }
                FlutterProjectPlugin.getInstance().resetChannel()
            }
        }

        // A restart caused by a theme change skips notifications, the bind prompt and the update
        // check, so they are not repeated. The forbidden-country check always runs.
        if (!intent.getBooleanExtra("key_mode_change", false)) {
            observeNotifications()
            checkBindVerification()
            UpdateChecker(this).check(true)
        }
        ForbiddenCheck(this).startCheck()
    }

    /**
     * Shows the badge and sets its glyph for levels 1 to 3. Any other level makes the badge
     * visible but keeps its previous text.
     */
    private fun showUserLevel(level: Int) {
        drawerLayout?.findViewById<FontIconTextView>(R.id.home_user_level)?.visible()
        when (level) {
            1 -> drawerLayout?.findViewById<TextView>(R.id.home_user_level)?.setText(R.string.kyc_icon_v1)
            2 -> drawerLayout?.findViewById<TextView>(R.id.home_user_level)?.setText(R.string.kyc_icon_v2)
            3 -> drawerLayout?.findViewById<TextView>(R.id.home_user_level)?.setText(R.string.kyc_icon_v3)
        }
    }

    /**
     * Runs after onCreate has added the first fragment. Because currentTab starts at 1,
     * homeFragment already exists when the drawer callback is set below.
     */
    private fun initView() {
        checkFingerprintLock()
        if (intent?.getBooleanExtra("key_fresh_guide", false) == true) {
            showFreshGuideDialog()
        }

        findViewById<FrameLayout>(R.id.main_tab_home).setOnClickListener {
            switchToTab(1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<FrameLayout>(R.id.main_tab_market).setOnClickListener {
            switchToTab(2)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<FrameLayout>(R.id.main_tab_trade).setOnClickListener {
            switchToTab(3)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<FrameLayout>(R.id.main_tab_contract).setOnClickListener {
            switchToTab(4)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<FrameLayout>(R.id.main_tab_assets).setOnClickListener {
            switchToTab(5)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Called by the home fragment with its DrawerLayout. This is the only place drawerLayout
        // is assigned and the drawer's listeners are attached.
        homeFragment?.setDrawerCallback { drawerView ->
            drawerLayout = drawerView
            drawerView.findViewById<FontIconTextView>(R.id.home_assets_eye).setOnClickListener(this@MainActivity)
            drawerView.findViewById<TextView>(R.id.home_assets_btc).setOnClickListener(this@MainActivity)
            drawerView.findViewById<View>(R.id.home_nav_top_bg).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<FontIconDrawableTextView>(R.id.home_nav_deposit).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<FontIconDrawableTextView>(R.id.home_nav_withdraw).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<FontIconDrawableTextView>(R.id.home_nav_trade_history).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<FontIconDrawableTextView>(R.id.home_nav_invite).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<TextView>(R.id.home_nav_setting).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<TextView>(R.id.home_nav_message).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<TextView>(R.id.home_nav_contact).setOnClickListener(DebouncedClickListener(this@MainActivity))
            drawerView.findViewById<TextView>(R.id.home_nav_help).setOnClickListener(DebouncedClickListener(this@MainActivity))
            // The theme item shows the opposite mode. In night mode it offers a sun icon and
            // day-mode text, and in any other mode a moon icon and night-mode text.
            val model = drawerView.findViewById<FontIconDrawableTextView>(R.id.home_nav_model).apply { setOnClickListener(DebouncedClickListener(this@MainActivity)) }
            drawerView.addDrawerListener(object : DrawerLayout.DrawerListener {
                @SensorsDataInstrumented
                override fun onDrawerClosed(view: View) {
                    SensorsDataAutoTrackHelper.trackDrawerClosed(view)
                }

                @SensorsDataInstrumented
                override fun onDrawerOpened(view: View) {
                    SensorsDataAutoTrackHelper.trackDrawerOpened(view)
                }

                // Every drawer state change re-applies the balance masking, so the drawer shows
                // the latest hide setting each time it moves.
                override fun onDrawerStateChanged(state: Int) {
                    updateAssetsDisplay()
                }

                override fun onDrawerSlide(view: View, slideOffset: Float) {
                }
            })
            if (MyApplication.getInstance().config.dayNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                isDayMode = false
                model.setCompoundIcons(R.string.account_icon_sun, 0, 0, 0)
                model.setText(R.string.settings_day_mode)
            } else {
                isDayMode = true
                model.setCompoundIcons(R.string.account_icon_moon, 0, 0, 0)
                model.setText(R.string.settings_night_mode)
            }
            // After a theme restart the drawer reopens and its menu scrolls to the bottom. The
            // scroll is posted so it runs after layout, when bottom has its measured value.
            if (intent.getBooleanExtra("key_mode_change", false)) {
                setStatusBarColor2(R.color.color_background)
                drawerView.openDrawer(Gravity.START)
                drawerView.findViewById<ScrollView>(R.id.home_nav_container).apply {
                    post {
                        scrollTo(0, bottom)
                    }
                }
            }
            refreshUserInfo()
        }
    }


    /**
     * Creates each tab's fragment at most once and caches it. Tab 3 defaults to symbol 53 unless a
     * spot link created it first. Any number outside 1 to 5 throws.
     */
    private fun getFragmentForTab(tab: Int): Fragment {
        return when (tab) {
            1 -> homeFragment ?: HomeFragment().also { homeFragment = it }
            2 -> marketFragment ?: MarketFragment().also { marketFragment = it }
            3 -> exchangeFragment ?: ExchangeFragment.newInstance(53, true).also { exchangeFragment = it }
            4 -> contractFragment ?: ContractFragment().also { contractFragment = it }
            5 -> assetsFragment ?: AssetsFragment2.instance.also { assetsFragment = it }
            else -> throw NullPointerException("This type fragment is null")
        }
    }

    /**
     * Returns the bottom-bar view for tabs 1 to 5, or null for any other number.
     */
    private fun getTabView(tab: Int): FrameLayout? = when (tab) {
        1 -> findViewById<FrameLayout>(R.id.main_tab_home)
        2 -> findViewById(R.id.main_tab_market)
        3 -> findViewById(R.id.main_tab_trade)
        4 -> findViewById(R.id.main_tab_contract)
        5 -> findViewById(R.id.main_tab_assets)
        else -> null
    }


    /**
     * Shows a notice dialog for each active notice event, limited by a record in LocalStore. The
     * record is the popup id followed by the day of the month.
     */
    private fun observeNotifications() {
        LiveDataBus.getInstance().getTypedChannel("event_key_notification", HomeNotice::class).observe(this) {
            if (!it.active) return@observe
            val dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            val idStr = LocalStore.getInstance().getConfig("key_notice_id") ?: ""
            // The record is overwritten before the checks below. For example, popupId "A" on day
            // 14 stores "A14" and the checks then compare against the value that was stored
            // before.
            LocalStore.getInstance().putConfig("key_notice_id", it.popupId + dayOfMonth)
            // For popupMethod 3, any earlier record starting with the id suppresses the notice on
            // every later day. For popupMethod 1, only a record equal to the id plus today's day
            // suppresses it, so it shows once per day of the month.
            if (idStr.startsWith(it.popupId) && it.popupMethod == 3) {
                return@observe
            }
            if (idStr == it.popupId + dayOfMonth && it.popupMethod == 1) {
                return@observe
            }
            // popupMode 1 shows an image dialog. Every other mode shows a title, message and
            // confirm dialog. In both, confirming opens androidScheme when it is non-empty.
            if (it.popupMode == 1) {
                SensorsTracker.PageTracker.trackViewPopup("广告", it.title)
                CommonDialog(CommonDialog.LAYOUT_TYPE_IMAGE).apply {
                    hint = it.imageUrl
                    positiveListener = { dialog ->
                        if (it.androidScheme.isNotEmpty()) openLink(it.title, it.androidScheme)
                        SensorsTracker.PageTracker.trackPopupClick("广告", it.title, getString(R.string.check))
                        dialog.dismiss()
                    }
                }.create(this).show()
            } else {
                SensorsTracker.PageTracker.trackViewPopup("提示", it.title)
                CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM).apply {
                    title = it.title
                    message = it.content
                    positiveText = getString(R.string.check)
                    positiveListener = { dialog ->
                        if (it.androidScheme.isNotEmpty()) openLink(it.title, it.androidScheme)
                        SensorsTracker.PageTracker.trackPopupClick("提示", it.title, getString(R.string.check))
                        dialog.dismiss()
                    }
                }.create(this).show()
            }
        }
    }

    /**
     * Runs only for a logged-in user and unless the intent sets key_open_verification to false. It
     * prompts on each bind-status event.
     */
    private fun checkBindVerification() {
        if (!UserSessionManager.isLoggedIn()) return
        if (intent.getBooleanExtra("key_open_verification", true)) {
            LiveDataBus.getInstance().getTypedChannel("event_key_bind_status", Boolean::class).observe(this) {
                UserSessionManager.getUser()?.let {
                    var force = false
                    // If visible is false and checked is false, no dialog appears. If visible is
                    // false and checked is true, the dialog forces binding. If visible is true, it
                    // only recommends binding.
                    if (!it.visible) {
                        if (it.checked) {
                            force = true
                        } else {
                            return@observe
                        }
                    }
                    val content = if (force) getString(R.string.force_bind_ga) else getString(R.string.recommend_bind_ga)
                    CommonDialog(CommonDialog.LAYOUT_TYPE_MESSAGE).apply {
                        message = content
                        positiveText = getString(R.string.rebind)
                        positiveListener = { dialog ->
                            pendingDialog = dialog
                            startActivityForResult(GoogleAuthActivity.createIntent(this@MainActivity, it.visible), 242)
                        }
                        // A forced binding cannot be dismissed with the back key
                        keyListener = { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK && force }
                        // A forced prompt also cannot be cancelled by touching outside it. It goes
                        // away only through onActivityResult on request 242.
                        cancelable = !force
                    }.create(this).show()
                }
            }
        }
    }

    /**
     * Opens the lock screen on top when the user is logged in and the secure config value is the
     * string "true". A theme restart turns this off by passing key_open_verification false.
     */
    private fun checkFingerprintLock() {
        if (!intent.getBooleanExtra("key_open_verification", true)) return
        val openFpl = LocalStore.getInstance().getSecureConfig("key_is_fp_open") == "true"
        if (UserSessionManager.isLoggedIn() && openFpl) {
            startActivity(Intent(this, LockScreenActivity::class.java))
        }
    }

    /**
     * Fragments are tagged by class simple name. The target is added on first use and only shown
     * afterwards, while the source is hidden rather than removed, so its state is kept.
     */
    private fun swapFragment(fromFragment: Fragment, toFragment: Fragment) {
        val fragmentTrans = supportFragmentManager.findFragmentByTag(toFragment.javaClass.simpleName) == null
        supportFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).apply {
            hide(fromFragment)
            if (fragmentTrans) add(R.id.main_container, toFragment, toFragment.javaClass.simpleName) else show(toFragment)
        }.apply {
            safeCommit(this@MainActivity)
        }
    }

    /**
     * Order matters: the fragment and alpha swap read the old currentTab before it is overwritten.
     */
    private fun selectTabWithView(clickTab: Int, tabView: FrameLayout) {
        swapFragment(getFragmentForTab(currentTab), getFragmentForTab(clickTab))
        updateTabAlpha(getTabView(currentTab), tabView)
        currentTab = clickTab
    }

    /**
     * Dims the previous tab to half opacity and makes the new tab fully opaque. Nothing changes
     * when there is no previous tab view.
     */
    private fun updateTabAlpha(cancelTab: FrameLayout?, checkTab: FrameLayout) {
        cancelTab?.apply {
            alpha = 0.5f
            checkTab.alpha = 1f
        }
    }

    /**
     * On API 21 and above the window must draw system bar backgrounds for statusBarColor to take
     * effect.
     */
    private fun setStatusBarColor2(@ColorRes color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, color)
        }
    }

    /**
     * When isFunShow is true, balances are replaced with asterisks and the fiat line is made
     * invisible. Otherwise the stored btcAmount is shown with its fiat line.
     */
    private fun updateAssetsDisplay() {
        if (Provider.instance.isFunShow()) {
            drawerLayout?.findViewById<TextView>(R.id.home_assets_btc)?.text = "*********"
            drawerLayout?.findViewById<TextView>(R.id.home_assets_currency)?.invisible()
            drawerLayout?.findViewById<FontIconTextView>(R.id.home_assets_eye)?.setText(R.string.assets_icon_eye_off)
        } else {
            drawerLayout?.findViewById<TextView>(R.id.home_assets_btc)?.text = "${NumberFormatter.formatDisplayNumber(btcAmount)} BTC"
            drawerLayout?.findViewById<TextView>(R.id.home_assets_currency)?.visible()
            drawerLayout?.findViewById<FontIconTextView>(R.id.home_assets_eye)?.setText(R.string.assets_icon_eye)
        }
    }

    /**
     * Saves the new mode to the app delegate, the application and the submitted config, then
     * replaces this activity with a fresh one.
     */
    private fun toggleNightMode() {
        isDayMode = !isDayMode
        val nightMode = if (isDayMode) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
        AppCompatDelegate.setDefaultNightMode(nightMode)
        BaseApplication.getInstance().mode = nightMode
        val config = MyApplication.getInstance().config
        config.dayNightMode = nightMode
        config.submit(this)
        // The new instance uses key_mode_change to reopen the drawer and skip the start-up
        // prompts, and key_open_verification false to skip the fingerprint lock and the bind
        // prompt.
        Intent(this, MainActivity::class.java).apply {
            putExtra("key_mode_change", true)
            putExtra("key_open_verification", false)
            startActivity(this)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    /**
     * Does nothing when the tab is already current. Every tab except assets clears FLAG_SECURE.
     */
    private fun switchToTab(tab: Int) {
        if (currentTab == tab) return
        when (tab) {
            1 -> {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                selectTabWithView(1, findViewById(R.id.main_tab_home))
                updateTabIcons(1)
            }
            2 -> {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                selectTabWithView(2, findViewById(R.id.main_tab_market))
                updateTabIcons(2)
            }
            3 -> {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                selectTabWithView(3, findViewById(R.id.main_tab_trade))
                updateTabIcons(3)
            }
            4 -> {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                selectTabWithView(4, findViewById(R.id.main_tab_contract))
                updateTabIcons(4)
            }
            5 -> {
                // The assets tab opens only if requireLogin returns true. FLAG_SECURE is then set,
                // so the window's content cannot appear in screenshots or non-secure displays
                // while balances are on screen.
                if (UserSessionManager.requireLogin(this)) {
                    window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    selectTabWithView(5, findViewById(R.id.main_tab_assets))
                    updateTabIcons(5)
                }
            }
        }
    }

    /**
     * Gives the selected tab its selected glyph and every other tab its unselected glyph.
     */
    private fun updateTabIcons(tab: Int) {
        findViewById<FontIconTextView>(R.id.home_icon).text = getText(
                if (tab == 1) R.string.tab_icon_home_selected else R.string.tab_icon_home_unselected)
        findViewById<FontIconTextView>(R.id.market_icon).text = getText(
                if (tab == 2) R.string.tab_icon_market_selected else R.string.tab_icon_market_unselected)
        findViewById<FontIconTextView>(R.id.trade_icon).text = getText(
                if (tab == 3) R.string.tab_icon_trade_selected else R.string.tab_icon_trade_unselected)
        findViewById<FontIconTextView>(R.id.contract_icon).text = getText(
                if (tab == 4) R.string.app_icon_contract_checked else R.string.app_icon_contract_uncheck)
        findViewById<FontIconTextView>(R.id.assets_icon).text = getText(
                if (tab == 5) R.string.tab_icon_balance_selected else R.string.tab_icon_balance_unselected)
    }

    /**
     * Opens the key_scheme extra of a reused activity, with the app name as title. It does nothing
     * when the extra is missing.
     */
    private fun handleSchemeIntent(intent: Intent) {
        val scheme = intent.getStringExtra("key_scheme")
        scheme?.let {
            openLink(getString(R.string.app_name), it)
        }
    }

    /**
     * Links starting with "https" open in the in-app web screen when the host is on the whitelist,
     * and otherwise in a browser chooser. Other links are matched on their host.
     */
    private fun openLink(title:String, url: String) {
        val uri = Uri.parse(url)
        if (url.startsWith("https")) {
            if (EndpointChecker.isWhitelistedHost(uri.host)) WebInfoActivity.start(this, title, url) else Intent(Intent.ACTION_VIEW).apply {
                data = uri
                startActivity(Intent.createChooser(this, "Select Browser"))
            }
        } else {
            // The "assets" and "futures" hosts click the bottom tabs, so the login check and
            // FLAG_SECURE handling in switchToTab still apply.
            when (uri.host) {
                "assets" -> {
                    findViewById<FrameLayout>(R.id.main_tab_assets).performClick()
                    return
                }
                "futures" -> {
                    findViewById<FrameLayout>(R.id.main_tab_contract).performClick()
                    return
                }
                "spot" -> {
                    uri.getQueryParameter("symbolId")?.toInt()?.let {
                        exchangeFragment?.let { it1 -> it1.setSymbol(it) } ?: run {
                            exchangeFragment = ExchangeFragment.newInstance(it, true)
                        }
                        findViewById<FrameLayout>(R.id.main_tab_trade).performClick()
                    }
                    return
                }
            }

            // Unmatched non-https links go to the application's uiCommon handler when one is set,
            // and are dropped otherwise.
            BaseApplication.getInstance().uiCommon?.let {
                it.handleUrl(this, url)
            }
        }
    }

    /**
     * Shows a warning dialog whenever ErrorHandler reports code 12305 while this activity is
     * registered.
     */
    private fun registerCodeInterceptor() {
        ErrorHandler.getInstance().registerCallback(12305) {
            CommonDialog(CommonDialog.LAYOUT_TYPE_MESSAGE).apply {
                iconRes = R.string.app_icon_warning
                iconColor = ContextCompat.getColor(this@MainActivity, R.color.color_warning)
                message = getString(R.string.auth_security_warning)
                positiveText = getString(R.string.ok)
                positiveListener = { it.dismiss() }
            }.create(this).show()
        }
    }

    /**
     * Called from onDestroy, so the callback on the ErrorHandler singleton does not outlive this
     * activity.
     */
    private fun unregisterCodeInterceptor() {
        ErrorHandler.getInstance().unregisterCallback(12305)
    }

    /**
     * The order of setup matters: restored fragments are cleared, the first tab is added, views
     * and the drawer callback are wired, and only then are the bus observers registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An instance that is not the root of its task finishes at once, which stops the rest of
        // setup from running.
        if (!isTaskRoot) {
            finish()
            return
        }

        setContentView(R.layout.main_activity)

        // After recreation the fragment fields are null while the manager still holds the old
        // fragments. Removing them keeps each cached field the same object as the fragment in the
        // container.
        if (savedInstanceState != null) {
            val transaction = supportFragmentManager.beginTransaction()
            supportFragmentManager.findFragmentByTag("HomeFragment")?.let { transaction.remove(it) }
            supportFragmentManager.findFragmentByTag("MarketFragment")?.let { transaction.remove(it) }
            supportFragmentManager.findFragmentByTag("ExchangeFragmentV")?.let { transaction.remove(it) }
            supportFragmentManager.findFragmentByTag("ContractFragment")?.let { transaction.remove(it) }
            supportFragmentManager.findFragmentByTag("AssetsFragment2")?.let { transaction.remove(it) }
            transaction.safeCommit(this)
        }

        // currentTab is 1 here, so this creates the home fragment and fills homeFragment.
        val initialFragment = getFragmentForTab(currentTab)
        supportFragmentManager.beginTransaction().add(R.id.main_container, initialFragment, initialFragment.javaClass.simpleName).apply {
            safeCommit(this@MainActivity)
        }

        initView()

        registerCodeInterceptor()

        observeEvents()

        // Asks Provider to refresh the access token if expired. A logged-in user with a non-empty
        // title is then reported to the tracker.
        Provider.instance.refreshAccessTokenIfExpired()

        if (UserSessionManager.isLoggedIn()) {
            UserSessionManager.getUser()?.let { user ->
                user.title?.let {
                    if (it.isNotEmpty()) SensorsTracker.LoginTracker.loginUser(it)
                }
            }
        }
    }

    override fun onDestroy() {
        unregisterCodeInterceptor()
        super.onDestroy()
    }

    /**
     * Handles a link passed to an already running instance through the key_scheme extra.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleSchemeIntent(it) }
    }

    /**
     * Consumes a link stored through setPendingScheme on the first resume after it was set.
     */
    override fun onResume() {
        super.onResume()
        if (pendingScheme.isNotEmpty()) {
            openLink(getString(R.string.app_name), pendingScheme)
            pendingScheme = ""
        }
    }

    /**
     * Replies other than RESULT_OK are ignored. Code 241 comes from the user-info screen and 242
     * from the bind prompt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            241 -> refreshUserInfo()
            242 -> pendingDialog?.dismiss()
        }
    }

    /**
     * Back is handled in this order: first the contract fragment may consume it, then an open
     * drawer is closed, and only then does the double press to exit apply.
     */
    override fun onBackPressed() {
        if (contractFragment?.consumeBack() == true) {
            return
        }
        if (drawerLayout?.isDrawerOpen(Gravity.START) == true) {
            drawerLayout?.closeDrawer(Gravity.START)
            return
        }
        // A second press within 1000 ms exits. For example, presses at 5000 and 5600 exit, but
        // presses at 5000 and 6200 show the toast again and store 6200.
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime < 1000L) {
            super.onBackPressed()
            exitProcess(-1)
        } else {
            lastBackPressTime = currentTime
            Toast.makeText(this, R.string.click_again_exit, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shared handler for the drawer views. Every branch ends with the tracking call at the bottom.
     */
    @SuppressLint("SetTextI18n")
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            // Shows or hides based on the current flag and then flips it, so each tap alternates.
            // The masked branch mirrors updateAssetsDisplay.
            R.id.home_assets_eye -> {
                Provider.instance.apply {
                    if (isFunShow()) {
                        drawerLayout?.findViewById<TextView>(R.id.home_assets_btc)?.text = "${NumberFormatter.formatDisplayNumber(btcAmount)} BTC"
                        drawerLayout?.findViewById<TextView>(R.id.home_assets_currency)?.visible()
                        drawerLayout?.findViewById<FontIconTextView>(R.id.home_assets_eye)?.setText(R.string.assets_icon_eye)
                    } else {
                        drawerLayout?.findViewById<TextView>(R.id.home_assets_btc)?.text = "*********"
                        drawerLayout?.findViewById<TextView>(R.id.home_assets_currency)?.invisible()
                        drawerLayout?.findViewById<FontIconTextView>(R.id.home_assets_eye)?.setText(R.string.assets_icon_eye_off)

                    }
                    setFunShow(!isFunShow())
                }

            }
            // Tapping the balance opens the assets tab, subject to the login check, and closes the
            // drawer.
            R.id.home_assets_btc -> {
                switchToTab(5)
                drawerLayout?.closeDrawer(Gravity.START)
            }
            // Opens user info with request code 241, so a successful return refreshes the drawer
            // header.
            R.id.home_nav_top_bg -> {
                if (UserSessionManager.requireLogin(this)) {
                    Intent(this, UserInfoActivity::class.java).apply {
                        startActivityForResult(this, 241)
                    }
                }
            }
            // A user with spacing 0 sees the security tips with type 1. Any other user opens the
            // deposit screen with code 161, unless the country is forbidden.
            R.id.home_nav_deposit -> {
                SensorsTracker.AssetTracker.trackDepositClick("我的（菜单）", "数字货币列表")
                SensorsTracker.PageTracker.trackMenuClick("充值", "充值")
                if (UserSessionManager.requireLogin(this)) {
                    UserSessionManager.getUser()?.let { user ->
                        if (user.spacing == 0) {
                            SecurityTipsActivity.start(this, 1)
                        } else {
                            if (!ForbiddenCheck(this).isCountryForbidden()) AssetCoinsDepositActivity.start(this, 161)
                        }
                    }
                }
            }
            // Withdraw checks the user in stages. Spacing 0 goes to the tips screen. If visible is
            // false and either enabled or clickable is false, the tips screen also opens.
            // Otherwise the decision waits for the identify-status event.
            R.id.home_nav_withdraw -> {
                SensorsTracker.AssetTracker.trackWithdrawalClick("我的（菜单）", "数字货币列表")
                SensorsTracker.PageTracker.trackMenuClick("提现", "提现")

                if (UserSessionManager.requireLogin(this)) {
                    UserSessionManager.getUser()?.let { user ->
                        if (user.spacing == 0) {
                            SecurityTipsActivity.start(this, 3)
                        } else if (!user.visible && (!user.enabled || !user.clickable)) {
                            SecurityTipsActivity.start(this, 3)
                        } else {
                            // The flag must be set before the refresh, so the identify-status
                            // observer knows this refresh came from withdraw.
                            if (!ForbiddenCheck(this).isCountryForbidden()) {
                                awaitingWithdrawCheck = true
                                Provider.instance.refreshUserInfo()
                            }
                        }
                    }
                }
            }
            // The trade history, invite and message items require login. Setting and contact open
            // without a login check.
            R.id.home_nav_trade_history -> {
                SensorsTracker.PageTracker.trackMenuClick("历史委托", "历史委托")
                if (UserSessionManager.requireLogin(this)) startActivity(Intent(this, HistoryEntrustActivity::class.java))
            }
            R.id.home_nav_invite -> {
                SensorsTracker.PageTracker.trackMenuClick("邀请好友", "邀请好友")

                if (UserSessionManager.requireLogin(this)) {
                    startActivity(Intent(this, InviteActivity::class.java))
                }

            }
            R.id.home_nav_setting -> {
                SensorsTracker.PageTracker.trackMenuClick("设置", "设置")
                startActivity(Intent(this, SettingActivity::class.java))
            }
            R.id.home_nav_message -> {
                SensorsTracker.PageTracker.trackMenuClick("消息", "消息")

                if (UserSessionManager.requireLogin(this)) {
                    startActivity(Intent(this@MainActivity, MessageActivity::class.java))
                    MyApplication.getInstance().config.apply {
                        // Records the time the message list was opened, in epoch seconds, and
                        // saves it to config.
                        msgUpdatetime = System.currentTimeMillis() / 1000
                        submit(this@MainActivity)
                    }
                }
            }
            R.id.home_nav_contact -> {
                SensorsTracker.PageTracker.trackMenuClick("联系我们", "联系我们")
                startActivity(Intent(this, ConnectionActivity::class.java))
            }
            R.id.home_nav_help -> {
                SensorsTracker.PageTracker.trackMenuClick("帮助中心", "帮助中心")

                // The locale key is lowercased. "zh_cn" maps to "zh-cn" and every other locale
                // maps to "en-us", and the result replaces "**" in the help URL template.
                WebInfoActivity.start(this, getString(R.string.help_center),
                    "https://support.helpdesk.example/hc/**".replace("**", BaseApplication.getInstance().localeConfig.localKey.lowercase(Locale.getDefault()).let { if (it == "zh_cn") "zh-cn" else "en-us" }))
            }
            // Tracks the tap and restarts the activity in the other theme through toggleNightMode.
            R.id.home_nav_model -> {
                SensorsTracker.PageTracker.trackMenuClick("设置", "夜间模式")
                toggleNightMode()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Shows or hides the bottom bar group, setting the contract tab explicitly as well so it
     * follows the bar either way.
     */
    fun setBottomTabsVisible(visible: Boolean) {
        if (visible) {
            findViewById<Group>(R.id.main_bottom).visible()
            findViewById<FrameLayout>(R.id.main_tab_contract).visible()
        } else {
            findViewById<Group>(R.id.main_bottom).gone()
            findViewById<FrameLayout>(R.id.main_tab_contract).gone()
        }
    }

    /**
     * Only types 4 (contract) and 5 (assets) are handled. Clicking the tab view runs its listener,
     * so switching and tracking happen just as for a tap.
     */
    fun selectTab(type: Int) {
        if (type == 4) {
            findViewById<FrameLayout>(R.id.main_tab_contract).performClick()
        } else if (type == 5) {
            findViewById<FrameLayout>(R.id.main_tab_assets).performClick()
        }
    }

    private fun onEmptyHook() {

    }

    /**
     * Updates the drawer from a caller-supplied balance. The BTC text respects masking, but the
     * fiat text is set without changing its visibility.
     */
    @SuppressLint("SetTextI18n")
    fun updateAssets(btcBalance: String, fiat: String, hasPosition: Boolean) {
        val hideBalance = Provider.instance.isFunShow()
        // Only the BTC balance is stored for later re-display. currencyCode is not updated here.
        btcAmount = btcBalance
        drawerLayout?.findViewById<TextView>(R.id.home_assets_btc)?.text = if (hideBalance) "*********" else "${NumberFormatter.formatDisplayNumber(btcBalance)} BTC"
        drawerLayout?.findViewById<TextView>(R.id.home_assets_currency)?.text = "${NumberFormatter.formatDisplayNumber(fiat)}${MyApplication.getInstance().config.rate}"
        // The contract fragment is notified only when hasPosition is true and the fragment already
        // exists.
        contractFragment?.apply { if (hasPosition) notifyAssetUpdate() }
    }

    /**
     * Shown when the launch intent sets key_fresh_guide. Each of its three buttons dismisses the
     * dialog after acting, and touching outside it also closes it.
     */
    private fun showFreshGuideDialog() {
        val builder = AlertDialog.Builder(this, R.style.core_CommonDialogTheme)
        val dialog = builder.create()
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // A transparent background inset by 60 pixels on every side leaves a margin around the
        // custom layout.
        val insetDrawable = InsetDrawable(colorDrawable, 60)
        dialog.window?.setBackgroundDrawable(insetDrawable)
        dialog.setCanceledOnTouchOutside(true)
        val view = LayoutInflater.from(this).inflate(R.layout.main_fresh_dialog, null)
        view.findViewById<FontIconTextView>(R.id.fresh_close).setOnClickListener {
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<TextView>(R.id.fresh_buy_crypto).setOnClickListener {
            WebInfoActivity.start(this, getString(R.string.market_fiat_trading), ApiEndpoints.getBuyCryptoUrl(LanguageHelper.isChinese(this)))
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<TextView>(R.id.fresh_deposit).setOnClickListener {
            SecurityTipsActivity.start(this, 1)
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        dialog.setView(view)
        dialog.show()
    }
}
