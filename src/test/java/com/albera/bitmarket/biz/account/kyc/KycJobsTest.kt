package com.albera.bitmarket.biz.account.kyc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.albera.bitmarket.TestServer
import com.albera.core.model.DialogConfig
import com.albera.core.util.UserSessionManager
import com.alsavo.bitmarket.R
import com.alsavo.kyc_ixrerex.KycGuideStepsActivity
import com.ixrerex.nv.NetverifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.State
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class KycJobsTest {

    private lateinit var account: String

    @Before
    fun setUp() {
        TestServer.use()
    }

    /** Seeds a user at [level] and signs them in. */
    private fun signIn(level: Int) {
        account = "kyc${System.nanoTime()}@test.io"
        StubServer.seedUser(account, "pw", kycLevel = level)
        val token = synchronized(State) { State.login(State.findUser(account)!!, "").token }
        UserSessionManager.setUser(DialogConfig().apply { secondaryUrl = token })
    }

    private fun user() = synchronized(State) { State.findUser(account)!! }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Starts the third-party check from the hub's level 2 tab (the fragment as the hub makes it for a
     * level 1 user) and returns the guide and the SDK's scan screen.
     */
    private fun startCheck(): Pair<KycGuideStepsActivity, NetverifyActivity> {
        signIn(1)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val hub = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        hub.supportFragmentManager.beginTransaction().add(android.R.id.content, IdentityAdvancedFragment.newInstance(1, 1)).commitNow()
        hub.findViewById<View>(R.id.identify_advanced_verify).performClick()
        val guide = next(hub, KycGuideStepsActivity::class.java)
        guide.findViewById<View>(R.id.kyc1_id_verf_tv_confirm).performClick()
        TestServer.waitFor { shadowOf(guide).peekNextStartedActivity() != null }
        assertEquals(5, user().kycStatus)
        return guide to next(guide, NetverifyActivity::class.java)
    }

    private fun endScan(guide: Activity, scan: NetverifyActivity, button: String) {
        val layout = scan.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (0 until layout.childCount).map { layout.getChildAt(it) as Button }.first { it.text == button }.performClick()
        assertTrue(scan.isFinishing)
        shadowOf(guide).receiveResult(Intent(guide, NetverifyActivity::class.java), shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
    }

    @Test
    fun thirdPartyCheckFinishes() {
        val (guide, scan) = startCheck()
        endScan(guide, scan, "Finish scan")
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        // The order stays under review (not rolled back) until the provider reports to the server.
        shadowOf(guide.mainLooper).idle()
        assertEquals(5, user().kycStatus)
    }

    @Test
    fun cancelledOrFailedCheckRollsBack() {
        for (button in listOf("Cancel", "Fail")) {
            val (guide, scan) = startCheck()
            endScan(guide, scan, button)
            TestServer.waitFor { user().kycOrder.isEmpty() }
            assertEquals(1, user().kycStatus)
        }
    }
}
