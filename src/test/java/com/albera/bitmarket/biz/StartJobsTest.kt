package com.albera.bitmarket.biz

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.account.assets.AssetsFragment2
import com.albera.bitmarket.biz.account.user.LoginActivity
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.bitmarket.biz.market.pairs.MarketFragment
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.common.SystemIntegrityChecker
import com.albera.bitmarket.security.IsolatedService
import com.albera.bitmarket.security.IsolatedServiceBinder
import com.albera.core.model.DialogConfig
import com.albera.core.util.UserSessionManager
import com.alsavo.bitmarket.R
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.State
import stubs.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private var main: ActivityController<MainActivity>? = null

    /** The tab fragments outlive the screen (the assets tab is one shared instance), as after a real close. */
    @After
    fun tearDown() {
        main?.pause()?.stop()?.destroy()
    }

    @Before
    fun setUp() {
        TestServer.use()
        // The system starts the manifest's providers before the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // Granted on an earlier start, so the splash goes on by itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Starts the manifest's launcher as the system does, with the link a push or another app hands in. */
    private fun start(link: String? = null): MainActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        launch.setClassName(app, app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name)
        link?.let { launch.putExtra("scheme", it) }
        // The isolated service answers from its own process, which Robolectric doesn't make: its binder is handed in.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IsolatedService::class.java), IsolatedServiceBinder())
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        shadowOf(splash.mainLooper).idle()
        // A host with an su binary on its PATH counts as rooted: the warning shows, and accepting it goes on.
        if (SystemIntegrityChecker.isRooted()) ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        var next: Intent? = null
        TestServer.waitFor { shadowOf(splash.mainLooper).idleFor(Duration.ofMillis(10)); next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { main = it }.get()
    }

    private fun signIn(): DialogConfig {
        val account = "start${System.nanoTime()}@example.com"
        StubServer.seedUser(account, "pw")
        val s = synchronized(State) { State.login(State.findUser(account)!!, "") }
        return DialogConfig().apply { secondaryUrl = s.token; iconUrl = account; title = "1" }.also { UserSessionManager.setUser(it) }
    }

    @Test
    fun launcherOpensTheTabsAndHandsOnItsLink() {
        val main = start("alsavo://kline?coin=BTC/USDT")
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("BTC/USDT", detail.getStringExtra("key_symbol_name"))
        assertTrue(main.supportFragmentManager.findFragmentByTag("HomeFragment")!!.isVisible)
    }

    @Test
    fun tabsAndDrawerAskForLoginAndTheSecurityGate() {
        val main = start()
        main.findViewById<View>(R.id.main_tab_market).performClick()
        shadowOf(main.mainLooper).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag(MarketFragment::class.java.simpleName)!!.isVisible)
        // Signed out, the assets tab goes through the login link to the login screen and stays where it was.
        main.findViewById<View>(R.id.main_tab_assets).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        signIn()
        main.findViewById<View>(R.id.main_tab_assets).performClick()
        shadowOf(main.mainLooper).idle()
        assertTrue(AssetsFragment2.instance.isVisible)
        // A user without KYC is sent to the security gate by the drawer's deposit.
        main.findViewById<View>(R.id.home_nav_deposit).performClick()
        assertEquals(SecurityTipsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun linksNeedingLoginOpenTheLoginScreen() {
        val main = start("alsavo://invite")
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun anAccountAuthLinkSignedOutAsksForLoginAndOpensNothingElse() {
        val main = start("alsavo://account?page=auth&subpage=phone")
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
