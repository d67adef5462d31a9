/*
 * Robolectric tests drive the identity-verification screens of the app against a stub server,
 * signing in a fresh user per scenario and checking both the screens and the server-side user
 * record. Each test seeds a user with `signIn`, opens the hub with `openHub`, then follows started
 * intents with `next`, building each following activity from the exact intent the previous one
 * recorded. The stub server's shared `State` is read only under its own lock, and `user()`
 * re-reads the record on every call, so assertions see changes made after sign-in. Screen results
 * are handed back by hand with `receiveResult`, and asynchronous answers are awaited with
 * `TestServer.waitFor`.
 */
package com.albera.bitmarket.biz.account.kyc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.albera.bitmarket.TestServer
import com.albera.core.model.DialogConfig
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import com.alsavo.bitmarket.R
import com.alsavo.kyc_ixrerex.KycGuideStepsActivity
import com.ixrerex.nv.NetverifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class KycJobsTest {

    private lateinit var account: String

    @Before
    fun setUp() {
        // Runs before every test, so each scenario starts on the test server.
        TestServer.use()
    }

    /** Seeds a user at [level] and signs them in. */
    private fun signIn(level: Int) {
        // A timestamped address keeps each seeded user distinct, including the two users one loop
        // of `cancelledOrFailedCheckRollsBack` creates.
        account = "kyc${System.nanoTime()}@test.io"
        StubServer.seedUser(account, "pw", kycLevel = level)
        // `findUser` must find the account just seeded, or `!!` throws.
        val token = synchronized(State) { State.login(State.findUser(account)!!, "").token }
        // The login token goes into `secondaryUrl`, and that object becomes the session user.
        UserSessionManager.setUser(DialogConfig().apply { secondaryUrl = token })
    }

    private fun user() = synchronized(State) { State.findUser(account)!! }

    /** Opens the hub with the intent its callers (UserInfo, SecurityTips, Router) build, once both answers are in. */
    private fun openHub(): IdentityActivity {
        // A plain host activity calls `IdentityActivity.start`, and the intent it records is what
        // builds the hub.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        IdentityActivity.start(host)
        val hub = Robolectric.buildActivity(IdentityActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Returns only once the level label contains the user's current level, such as "1" for a
        // level 1 user.
        TestServer.waitFor { hub.findViewById<TextView>(R.id.identity_current_level).text.contains(user().kycLevel.toString()) }
        return hub
    }

    /**
     * Fails unless the last activity `from` started is exactly `type`; if nothing was started, the
     * intent is null and this throws.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Counts only `VISIBLE`, so `INVISIBLE` and `GONE` both read false.
     */
    private fun View.visible() = visibility == View.VISIBLE

    @Test
    fun hubShowsLevelAndAuditFeedback() {
        signIn(1)
        // Records a failed check for the user before the hub opens, so it has feedback to show.
        StubServer.finishKyc(account, false)
        val hub = openHub()
        assertEquals(hub.getString(R.string.account_current_level, "1"), hub.findViewById<TextView>(R.id.identity_current_level).text.toString())
        // Level 1 opens the level 2 tab, where the failed check's feedback shows.
        TestServer.waitFor { hub.findViewById<View>(R.id.identity_failed_reason).visible() }
        assertEquals("Please try again.", hub.findViewById<TextView>(R.id.identity_failed_reason).text.toString())
        assertTrue(hub.findViewById<View>(R.id.identify_advanced_verify).isEnabled)
    }

    @Test
    fun levelTwoNeedsLevelOne() {
        signIn(0)
        val hub = openHub()
        assertTrue(hub.findViewById<View>(R.id.identify_starter_verify).visible())
        hub.findViewById<View>(R.id.identity_level2).performClick()
        // Runs the work the tab click posted before the level 2 controls are checked.
        shadowOf(hub.mainLooper).idle()
        assertFalse(hub.findViewById<View>(R.id.identify_advanced_verify).isEnabled)
        assertFalse(hub.findViewById<View>(R.id.identity_failed_reason).visible())
    }

    /** Opens the starter form from the hub's level 1 tab. */
    private fun openStarter(): StarterActivity {
        // Level 0, so the hub offers the starter form.
        signIn(0)
        val hub = openHub()
        hub.findViewById<View>(R.id.identify_starter_verify).performClick()
        return next(hub, StarterActivity::class.java)
    }

    /**
     * The birthday array is year, zero-based month, day, as `DatePicker` passes them; for example
     * `4` becomes May, shown as "05".
     */
    private fun StarterActivity.fill(first: String, birthday: IntArray?, pickCountry: String?) {
        findViewById<EditText>(R.id.identify_starter_firstname).setText(first)
        findViewById<EditText>(R.id.identify_starter_lastname).setText("Doe")
        if (birthday != null) {
            findViewById<View>(R.id.identify_starter_date).performClick()
            shadowOf(mainLooper).idle()
            // The cast fails if the date click did not show a `DatePickerFragment` tagged
            // "datePicker".
            val picker = supportFragmentManager.findFragmentByTag("datePicker") as DatePickerFragment
            picker.onDateSet(DatePicker(this), birthday[0], birthday[1], birthday[2])
        }
        if (pickCountry != null) {
            // Waits until the supported-country list is stored locally before the selector is
            // opened.
            TestServer.waitFor { !LocalStore.getInstance().getConfig("key_support_countries").isNullOrEmpty() }
            findViewById<View>(R.id.identify_starter_country).performClick()
            val select = next(this, com.albera.bitmarket.biz.account.countryselect.SelectCountryShortNameActivity::class.java)
            val list = select.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
            // Measuring and laying out makes the list create its rows; `first` below throws if the
            // wanted country is not among them.
            list.measure(0, 0); list.layout(0, 0, 1000, 4000)
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            // Only the countries the server supports are offered.
            assertFalse(rows.any { it.findViewById<TextView>(R.id.tv_desc).text == "North Korea" })
            rows.first { it.findViewById<TextView>(R.id.tv_desc).text == pickCountry }.performClick()
            val shadow = shadowOf(select)
            // Robolectric does not deliver results itself, so the selector's result code and data
            // are passed back to the form here.
            shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, shadow.resultCode, shadow.resultIntent)
        }
    }

    private fun StarterActivity.confirm() {
        Thread.sleep(1000) // the button ignores taps within a second of the last one
        findViewById<View>(R.id.identify_starter_confirm).performClick()
        // Runs the queued main-thread work the confirm click posted.
        shadowOf(mainLooper).idle()
    }

    @Test
    fun starterRaisesLevelAndOpensCompletion() {
        val starter = openStarter()
        starter.fill("Jane", intArrayOf(1990, 4, 15), "Germany")
        assertEquals("1990-05-15", starter.findViewById<TextView>(R.id.identify_starter_date).text.toString())
        starter.confirm()
        // The server answer arrives asynchronously, so the form's finishing is awaited.
        TestServer.waitFor { starter.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(starter).resultCode)
        assertEquals(1, user().kycLevel)
        assertEquals("Jane Doe", user().realName)
        // The picked "Germany" is stored as "DE".
        assertEquals("DE", user().country)
        val done = next(starter, StarterCompleteActivity::class.java)
        done.findViewById<View>(R.id.identify_starter_continue).performClick()
        assertEquals(KycGuideStepsActivity::class.java.name, shadowOf(done).nextStartedActivity.component!!.className)
    }

    @Test
    fun starterRefusals() {
        // All three refusals reuse one form; each `fill` overwrites the names, and a null birthday
        // or country leaves the earlier choice as it is.
        val starter = openStarter()
        // No birthday or country: refused by the app.
        starter.fill("Jane", null, null)
        starter.confirm()
        assertEquals(starter.getString(R.string.input_error), ShadowToast.getTextOfLatestToast())
        // Under 18: refused by the app, nothing is sent.
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 17
        starter.fill("Jane", intArrayOf(year, 0, 1), "Germany")
        starter.confirm()
        assertEquals(starter.getString(R.string.account_kyc_under_18), ShadowToast.getTextOfLatestToast())
        // The age refusal must happen before any primary apply request reaches the server.
        assertFalse(StubServer.requests.contains("POST user-center/kyc/primary/apply"))
        // An empty name: refused by the server, whose message shows; the form stays.
        starter.fill("", intArrayOf(1990, 0, 1), null)
        starter.confirm()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast().startsWith("firstName is required") }
        assertFalse(starter.isFinishing)
        assertEquals(0, user().kycLevel)
    }

    /** Starts the third-party check from the hub's level 2 tab and returns the guide and the SDK's scan screen. */
    private fun startCheck(): Pair<KycGuideStepsActivity, NetverifyActivity> {
        // Level 1, so the hub's level 2 tab can start the check.
        signIn(1)
        val app = RuntimeEnvironment.getApplication()
        // The device is made to report a camera, and the camera permission is granted, before the
        // flow starts.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val hub = openHub()
        TestServer.waitFor { hub.findViewById<View>(R.id.identify_advanced_verify).run { isEnabled && visible() } }
        hub.findViewById<View>(R.id.identify_advanced_verify).performClick()
        val guide = next(hub, KycGuideStepsActivity::class.java)
        guide.findViewById<View>(R.id.kyc1_id_verf_tv_confirm).performClick()
        // The scan screen starts asynchronously; by then the server's status for the user must
        // read 5.
        TestServer.waitFor { shadowOf(guide).peekNextStartedActivity() != null }
        assertEquals(5, user().kycStatus)
        return guide to next(guide, NetverifyActivity::class.java)
    }

    private fun endScan(guide: Activity, scan: NetverifyActivity, button: String) {
        // Takes the first child of the scan screen's content as a row of buttons and clicks the
        // one with the given label; a non-button child fails the cast.
        val layout = scan.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (0 until layout.childCount).map { layout.getChildAt(it) as Button }.first { it.text == button }.performClick()
        assertTrue(scan.isFinishing)
        // Passes the scan result back to the guide, as the platform would on return.
        shadowOf(guide).receiveResult(Intent(guide, NetverifyActivity::class.java), shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
    }

    @Test
    fun thirdPartyCheckFinishes() {
        val (guide, scan) = startCheck()
        endScan(guide, scan, "Finish scan")
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        // A fresh hub shows the check as under review.
        val review = openHub()
        TestServer.waitFor { review.findViewById<View>(R.id.identify_advanced_verify_review).visible() }
        // The order stays under review until the provider reports the pass to the server, as its callback would.
        TestServer.hand("POST", "stub/kyc?account=$account&pass=true")
        // Opened after the pass is reported, this hub must already show level 2.
        val hub = openHub()
        assertEquals(hub.getString(R.string.account_current_level, "2"), hub.findViewById<TextView>(R.id.identity_current_level).text.toString())
        TestServer.waitFor { hub.findViewById<View>(R.id.identify_advanced_verified).visible() }
    }

    @Test
    fun cancelledOrFailedCheckRollsBack() {
        // Each ending gets its own user and check, and each must clear the order and reset the
        // status to 0.
        for (button in listOf("Cancel", "Fail")) {
            val (guide, scan) = startCheck()
            endScan(guide, scan, button)
            TestServer.waitFor { user().kycOrder.isEmpty() }
            assertEquals(0, user().kycStatus)
        }
    }
}
