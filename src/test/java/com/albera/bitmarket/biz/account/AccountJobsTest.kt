/*
 * Drives the app's account screens under Robolectric against a stub server whose in-memory State
 * the tests seed, read and change, always inside synchronized(State) because the server thread
 * updates it too. Each test opens a screen, types and taps as a user would, and polls with
 * TestServer.waitFor until the asynchronous answer shows up in a view, a toast, a dialog or the
 * stub's State. The helpers chain the same way: loginScreen ends in passCaptcha, and flows that
 * need a second factor call passMfa, which uses mark and sent to tell this step's requests from
 * earlier ones. setUp points the app at the test server, resets the stub and signs out before
 * every test.
 */
package com.albera.bitmarket.biz.account

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.authentication.email.EmailAuthActivity
import com.albera.bitmarket.biz.account.authentication.google.GoogleAuthActivity
import com.albera.bitmarket.biz.account.authentication.lockscreen.LockScreenActivity
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.bitmarket.biz.account.invite.InviteDetailActivity
import com.albera.bitmarket.biz.account.preference.AboutActivity
import com.albera.bitmarket.biz.account.preference.ConnectionActivity
import com.albera.bitmarket.biz.account.preference.SettingActivity
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.account.security.password.ModifyPwdActivity
import com.albera.bitmarket.biz.account.security.password.PasswordViewModel
import com.albera.bitmarket.biz.account.security.password.ResetPwdActivity
import com.albera.bitmarket.biz.account.user.GeetestActivity
import com.albera.bitmarket.biz.account.user.LoginActivity
import com.albera.bitmarket.biz.account.user.MessageActivity
import com.albera.bitmarket.biz.account.user.UserInfoActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.biz.account.user.qrcodeScan.LoginQRCodeScanActivity
import com.albera.bitmarket.widget.VerifyCodeLayout
import com.albera.core.BaseApplication
import com.albera.core.model.DialogConfig
import com.albera.core.util.CryptoHelper
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.MultiInput
import com.albera.core.widget.NumberInputView
import com.albera.core.widget.NumberItemView
import com.alsavo.bitmarket.R
import com.geetest.sdk.GT3ConfigBean
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Content
import stubs.server.State
import stubs.server.StubServer
import stubs.server.newScy

/**
 * Robolectric runs the activities in the JVM; its shadows keep the started intents, the latest
 * dialog and the latest toast, and the assertions read from them.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /** What the app sends as loginPassword (the digest of the typed text). */
    private val pwd = String(CryptoHelper.getInstance().let { it.sha512Hex(it.digestChars("Passw0rd1".toCharArray())) }).lowercase()

    @Before
    fun setUp() {
        // Called before the reset, so the reset and every request that follows go to the stub
        // server.
        TestServer.use()
        // Seeded users, sent codes and recorded requests from an earlier test would otherwise leak
        // into this one.
        StubServer.reset()
        // Signed out; LocalStore's saved user (whose secure fields come back empty) is not reloaded.
        UserSessionManager.setUser(DialogConfig())
    }

    /**
     * Runs after every test, passed or failed, so a captcha setting changed on the shared stub
     * cannot carry over to the next test.
     */
    @After
    fun tearDown() = StubServer.requireCaptcha(false)

    // ---- helpers ----

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClassName(BaseApplication.getApplication(), cls.name)).setup().get()

    /** Opens the screen the given activity started, the way the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun follow(from: Activity): Activity {
        // nextStartedActivity takes the intent off the shadow's queue, so a second call gets the
        // next screen started, or null.
        val intent = shadowOf(from).nextStartedActivity
        // The same intent is reused, so its extras reach the new screen exactly as the first
        // screen set them.
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * Throws if the view is missing, which makes a wait on a missing screen fail loudly.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Stands in for the user solving the captcha the sensebot dialog shows. */
    private fun passCaptcha(a: GeetestActivity) {
        // The captcha settings are a private field of the screen, so reflection reads them.
        val bean = GeetestActivity::class.java.getDeclaredField("configBean").apply { isAccessible = true }.get(a) as GT3ConfigBean
        // The challenge is only there once the first captcha request has been answered; the dialog
        // result is useless before then.
        TestServer.waitFor { bean.api1Json?.has("challenge") == true }
        val ch = bean.api1Json.getString("challenge")
        // Feeding the listener a result built around the server's own challenge makes the screen
        // go on to its second step as if the dialog had been solved.
        bean.listener.onDialogResult("""{"geetest_challenge":"$ch","geetest_seccode":"s","geetest_validate":"v"}""")
    }

    /**
     * Copies under the lock and skips the first after entries, so only requests made since mark
     * count; with mark at 5 and 7 requests recorded, entries 5 and 6 are checked. Each entry is
     * compared whole, as a method and path.
     */
    private fun sent(path: String, after: Int) = synchronized(State) { StubServer.requests.drop(after).any { it == path } }

    /**
     * Taken under the lock because the server thread appends requests while the test runs.
     */
    private fun mark() = synchronized(State) { StubServer.requests.size }

    /** A session the server knows, stored as the app stores a login. */
    private fun signIn(account: String): DialogConfig {
        // Fails with a null-pointer error if the account was not seeded first.
        val s = synchronized(State) { State.login(State.findUser(account)!!, "") }
        // The token goes in secondaryUrl, the salt in primaryUrl and the account in iconUrl. The
        // other fields follow from whether the account has an "@": for 2025550177 label is PHONE,
        // message is empty, footer holds the number, enabled is false and clickable is true.
        val u = DialogConfig().apply {
            secondaryUrl = s.token; primaryUrl = s.salt; iconUrl = account
            label = if (account.contains("@")) "EMAIL" else "PHONE"
            message = if (account.contains("@")) account else ""
            footer = if (account.contains("@")) "" else account
            enabled = account.contains("@"); clickable = !account.contains("@")
        }
        // The returned object is the live session user, so a caller that changes it changes the
        // current user.
        UserSessionManager.setUser(u)
        return u
    }

    /**
     * Each character goes in as its own digit, one box at a time, as a user types.
     */
    private fun codeInto(v: NumberInputView, code: String) = code.forEach { v.appendNumber(it.toString()) }

    /** Fills the MFA dialog's e-mail code (sent by its own button) and submits it. */
    private fun passMfa(fm: FragmentManager, email: String, code: String? = null) {
        var dlg: AuthDialogFragment? = null
        // The dialog and its e-mail field can appear only after an answer has arrived, so both the
        // fragment and the field's visibility are polled.
        TestServer.waitFor {
            dlg = fm.findFragmentByTag("AuthDialogFragment") as? AuthDialogFragment
            dlg?.view?.findViewById<View>(R.id.auth_dialog_email)?.visibility == View.VISIBLE
        }
        val v = dlg!!.requireView()
        val input = v.findViewById<MultiInput>(R.id.auth_dialog_email)
        // Marked before the tap, so the send check below cannot match a send from an earlier step.
        val n = mark()
        input.findViewById<View>(R.id.multi_input_text).performClick()
        // The dialog can use either send endpoint, so either one counts.
        TestServer.waitFor { sent("POST user-center/send-email", n) || sent("POST user-center/send-email-with-scy", n) }
        // The send has answered once its countdown runs; a dialog closed before then would get the answer without a view.
        TestServer.waitFor { !input.findViewById<View>(R.id.multi_input_text).isEnabled }
        // When no code is passed, the code the stub last sent to that address is used, so a test
        // only passes a code to force a wrong one.
        input.getInput().setText(code ?: StubServer.lastCode(email))
        v.findViewById<View>(R.id.auth_dialog_submit).performClick()
    }

    private fun loginScreen(account: String): LoginActivity {
        // Opened fresh each time, so every call starts a new login from an empty form.
        val a = open(LoginActivity::class.java)
        // The e-mail tab is picked before typing so the account is read as an e-mail.
        a.findViewById<TextView>(R.id.login_email_tab).performClick()
        a.findViewById<EditText>(R.id.login_account).setText(account)
        a.findViewById<EditText>(R.id.login_password).setText("Passw0rd1")
        a.findViewById<TextView>(R.id.login_submit).performClick()
        // The captcha shows after submit, so passCaptcha must follow the click; the screen
        // returned may still be waiting on the login answer.
        passCaptcha(a)
        return a
    }

    /**
     * Null until a toast has been shown, which the waits below rely on.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    // ---- login ----

    @Test
    fun logsInWithEmailAndStoresTheSession() {
        // Seeded with the digest the app sends, so the typed password matches.
        StubServer.seedUser("ann@example.com", pwd)
        var posted: Any? = null
        // Subscribed before the login starts so the success post is not missed; observeForever
        // needs no lifecycle owner.
        com.albera.core.event.LiveDataBus.getInstance().getChannel("event_key_login_success").observeForever { posted = it }
        val a = loginScreen("ann@example.com")
        // The screen finishes once the login answer has been handled, so the session checks below
        // come after it.
        TestServer.waitFor { a.isFinishing }
        assertEquals("ann@example.com", UserSessionManager.user?.iconUrl)
        assertTrue(UserSessionManager.isLoggedIn())
        assertEquals(true, posted)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        // The stored value is not the digest of the typed text, so the server refuses the
        // password.
        StubServer.seedUser("bob@example.com", "not-the-digest")
        val a = loginScreen("bob@example.com")
        TestServer.waitFor { toast() != null }
        assertEquals("wrong password", toast())
        // A refused login leaves the screen open and the session signed out.
        assertFalse(a.isFinishing)
        assertFalse(UserSessionManager.isLoggedIn())
    }

    @Test
    fun googleCodeIsAskedAfterThePassword() {
        StubServer.seedUser("gia@example.com", pwd)
        // Binding an authenticator secret makes the server ask for its code after the password
        // round.
        StubServer.bind("gia@example.com", googleSecret = "JBFHX9CSUMMI2IFV")
        val a = loginScreen("gia@example.com")
        // The code view is added only once the password round has been answered, hence the wait.
        TestServer.waitFor { a.findViewById<View>(R.id.login_verification_code) != null }
        // The code is worked out from the bound secret at run time, so it matches the server's
        // current one.
        codeInto(a.findViewById(R.id.login_verification_code), StubServer.totp("gia@example.com")!!)
        a.findViewById<View>(R.id.login_verification_submit).performClick()
        TestServer.waitFor { a.isFinishing }
        assertTrue(UserSessionManager.isLoggedIn())
    }

    @Test
    fun newDeviceIsAuthorisedWithTheMailedCode() {
        StubServer.seedUser("dan@example.com", pwd)
        // The account now lists a device other than this one, so this login goes through device
        // authorisation with a mailed code.
        synchronized(State) { State.findUser("dan@example.com")!!.devices += "another-phone" }
        val a = loginScreen("dan@example.com")
        TestServer.waitFor { a.findViewById<View>(R.id.device_verification_code) != null }
        // The address is shown masked: the first character and the domain are kept.
        assertEquals("d***@example.com", text(a, R.id.device_verification_address))
        val code = StubServer.lastCode("dan@example.com")!!
        val input = a.findViewById<NumberInputView>(R.id.device_verification_code)
        // One digit is typed first so the next box can be checked while it is still empty.
        codeInto(input, code.take(1))
        // The next box waits empty for the next digit.
        assertEquals("", (input.getChildAt(1) as NumberItemView).mNumber)
        codeInto(input, code.drop(1))
        a.findViewById<View>(R.id.device_authorize).performClick()
        // The result page appears only after the authorise answer is back.
        TestServer.waitFor { a.findViewById<TextView>(R.id.auth_result_title) != null }
        assertEquals(a.getString(R.string.account_device_auth_success), text(a, R.id.auth_result_title))
        assertTrue(UserSessionManager.isLoggedIn())
    }

    @Test
    fun newDeviceWithAWrongCodeShowsTheFailurePage() {
        StubServer.seedUser("eve@example.com", pwd)
        synchronized(State) { State.findUser("eve@example.com")!!.devices += "another-phone" }
        val a = loginScreen("eve@example.com")
        TestServer.waitFor { a.findViewById<View>(R.id.device_verification_code) != null }
        // A fixed code the test uses as the wrong one.
        codeInto(a.findViewById(R.id.device_verification_code), "000000")
        a.findViewById<View>(R.id.device_authorize).performClick()
        TestServer.waitFor { a.findViewById<TextView>(R.id.auth_result_title) != null }
        // The failure title shows and no session is stored.
        assertEquals(a.getString(R.string.account_device_auth_failed), text(a, R.id.auth_result_title))
        assertFalse(UserSessionManager.isLoggedIn())
    }

    // ---- register, reached from the login screen's link ----

    @Test
    fun registersWithEmailCodeAndInvitation() {
        StubServer.seedUser("host@example.com", pwd)
        // The inviter's introNo is the invitation code typed below.
        val inviter = synchronized(State) { State.findUser("host@example.com")!! }
        val login = open(LoginActivity::class.java)
        val tip = login.findViewById<TextView>(R.id.login_register_tip).text as SpannableString
        // The register link is a clickable span inside the tip text; a click on the view would not
        // reach it, so the first span's onClick is called directly.
        tip.getSpans(0, tip.length, ClickableSpan::class.java)[0].onClick(login.findViewById(R.id.login_register_tip))
        // The cast fails if the started screen is not a GeetestActivity, which passCaptcha needs.
        val reg = follow(login) as GeetestActivity
        reg.findViewById<TextView>(R.id.register_email_tab).performClick()
        reg.findViewById<EditText>(R.id.register_account).setText("new@example.com")
        reg.findViewById<MultiInput>(R.id.register_password).getInput().setText("Passw0rd1")
        // The invitation field is opened before it is filled in.
        reg.findViewById<View>(R.id.register_show_invitation).performClick()
        reg.findViewById<EditText>(R.id.register_invitation).setText(inviter.introNo)
        reg.findViewById<View>(R.id.register_create).performClick()
        passCaptcha(reg)
        // The code input appears only once the captcha round has been answered.
        TestServer.waitFor { reg.findViewById<View>(R.id.account_auth_code_input) != null }
        codeInto(reg.findViewById(R.id.account_auth_code_input), StubServer.lastCode("new@example.com")!!)
        reg.findViewById<View>(R.id.account_auth_btn_submit).performClick()
        TestServer.waitFor { reg.isFinishing }
        // Finishing the register screen starts the main screen with key_fresh_guide set.
        val main = shadowOf(reg).nextStartedActivity
        assertEquals("com.albera.bitmarket.biz.MainActivity", main.component?.className)
        assertTrue(main.getBooleanExtra("key_fresh_guide", false))
        assertTrue(UserSessionManager.isLoggedIn())
        // The server links the new account to the inviter's id from the typed code.
        assertEquals(inviter.id, synchronized(State) { State.findUser("new@example.com")?.inviter })
    }

    @Test
    fun registerRefusesAShortPassword() {
        // Opened directly, without the login link, because no request is made for this check.
        val reg = open(com.albera.bitmarket.biz.account.user.RegisterActivity::class.java)
        reg.findViewById<TextView>(R.id.register_email_tab).performClick()
        reg.findViewById<EditText>(R.id.register_account).setText("short@example.com")
        reg.findViewById<MultiInput>(R.id.register_password).getInput().setText("abc1")
        reg.findViewById<View>(R.id.register_create).performClick()
        // The error is read right after the click, without a wait, so the password is refused by
        // the screen itself.
        assertEquals(reg.getString(R.string.account_password_invalid_tips), text(reg, R.id.register_password_error))
    }

    // ---- forgot password → MFA dialog → reset ----

    @Test
    fun resetsAForgottenPassword() {
        // The stored value differs from pwd, so the final check shows the password was really
        // changed.
        StubServer.seedUser("fay@example.com", "old-digest")
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.login_forgot).performClick()
        // The forgot step is a fragment in the login screen; idling the main looper commits it
        // before its views are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        login.findViewById<View>(R.id.forget_email_tab).performClick()
        login.findViewById<EditText>(R.id.forget_account).setText("fay@example.com")
        login.findViewById<View>(R.id.forget_next).performClick()
        // The captcha belongs to the login screen, which hosts the forgot fragment.
        passCaptcha(login)
        val forget = login.supportFragmentManager.findFragmentByTag("ForgetFragment")!!
        // The MFA dialog is shown by the forgot fragment, so it lives in that fragment's child
        // manager, not the activity's.
        passMfa(forget.childFragmentManager, "fay@example.com")
        // peek leaves the intent queued so follow can still take it.
        TestServer.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val reset = follow(login)
        reset.findViewById<MultiInput>(R.id.reset_pwd_new).getInput().setText("Passw0rd1")
        reset.findViewById<MultiInput>(R.id.reset_pwd_confirm).getInput().setText("Passw0rd1")
        reset.findViewById<View>(R.id.reset_pwd_ok).performClick()
        TestServer.waitFor { reset.isFinishing }
        // The server now holds the digest of the new text, which equals pwd.
        assertEquals(pwd, synchronized(State) { State.findUser("fay@example.com")!!.password })
    }

    @Test
    fun aRefusedResetIsSentAgainAsItWas() {
        StubServer.seedUser("ivy@example.com", "old-digest")
        // A scy for the PASSWORD_FORGET step is made directly, skipping the forget screens.
        val scy = synchronized(State) { newScy(State.findUser("ivy@example.com")!!, "PASSWORD_FORGET") }
        val login = open(LoginActivity::class.java)
        // The check that the forget step passed has lapsed, so the server refuses the reset each time.
        ResetPwdActivity.start(login, "EMAIL", "ivy@example.com", "", scy, "lapsed")
        val reset = follow(login) as AppCompatActivity
        // The provider returns the ViewModel the screen already uses, so its resetResult is the
        // screen's own.
        val result = ViewModelProvider(reset)[PasswordViewModel::class.java].resetResult
        val codes = (1..2).map {
            // The current value is remembered so the wait below can see when a new answer is
            // posted.
            val before = result.value
            reset.findViewById<MultiInput>(R.id.reset_pwd_new).getInput().setText("Passw0rd1")
            reset.findViewById<MultiInput>(R.id.reset_pwd_confirm).getInput().setText("Passw0rd1")
            reset.findViewById<View>(R.id.reset_pwd_ok).performClick()
            // Compared by identity, so a new answer equal to the old one still counts as new.
            TestServer.waitFor { result.value !== before }
            result.value!!.data!!.code
        }
        // Both tries get the same answer code, which shows the second request was sent as the
        // first.
        assertEquals(codes[0], codes[1])
    }

    // ---- change password through the MFA dialog ----

    @Test
    fun changesThePasswordAfterTheMfaDialog() {
        StubServer.seedUser("gus@example.com", pwd)
        signIn("gus@example.com")
        val a = open(ModifyPwdActivity::class.java)
        // All three fields get the same text; the current password matches the seeded digest.
        for (id in listOf(R.id.modify_pwd_current, R.id.modify_pwd_new, R.id.modify_pwd_confirm))
            a.findViewById<MultiInput>(id).getInput().setText("Passw0rd1")
        // Marked before submit so the check below only counts this change's requests.
        val n = mark()
        a.findViewById<View>(R.id.modify_pwd_ok).performClick()
        passMfa(a.supportFragmentManager, "gus@example.com")
        TestServer.waitFor { a.isFinishing }
        // Success opens the status screen as the modify screen finishes.
        assertEquals("com.albera.bitmarket.biz.account.security.password.StatusSucActivity", shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(sent("POST user-center/validate/mfa-v2", n))
    }

    @Test
    fun mfaDialogRefusesAWrongCodeAndOldPasswordMustMatch() {
        StubServer.seedUser("hal@example.com", pwd)
        signIn("hal@example.com")
        val a = open(ModifyPwdActivity::class.java)
        for (id in listOf(R.id.modify_pwd_current, R.id.modify_pwd_new, R.id.modify_pwd_confirm))
            a.findViewById<MultiInput>(id).getInput().setText("Passw0rd1")
        a.findViewById<View>(R.id.modify_pwd_ok).performClick()
        // The wrong code is submitted on purpose, so the server's error comes back as a toast.
        passMfa(a.supportFragmentManager, "hal@example.com", "000000")
        TestServer.waitFor { toast() != null }
        assertEquals("wrong e-mail code", toast())
        // The screen stays open after a refused code.
        assertFalse(a.isFinishing)
        // The stored password no longer matches the typed current one, so the next try is refused
        // with the server's message in an alert.
        synchronized(State) { State.findUser("hal@example.com")!!.password = "other" }
        a.findViewById<View>(R.id.modify_pwd_ok).performClick()
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.alert_content)?.text == "wrong password" }
    }

    @Test
    fun aRetryAfterTheSecondRoundIsRefusedAsksForTheMfaDialogAgain() {
        StubServer.seedUser("hugo@example.com", pwd)
        signIn("hugo@example.com")
        val a = open(ModifyPwdActivity::class.java)
        val fm = a.supportFragmentManager
        // Kept as a lambda because the fields are filled again for the second try.
        val fill = { for (id in listOf(R.id.modify_pwd_current, R.id.modify_pwd_new, R.id.modify_pwd_confirm))
            a.findViewById<MultiInput>(id).getInput().setText("Passw0rd1") }
        fill()
        a.findViewById<View>(R.id.modify_pwd_ok).performClick()
        // Only the first round has to open the dialog before the server's password is changed.
        TestServer.waitFor { fm.findFragmentByTag("AuthDialogFragment") != null }
        // The server's password no longer matches while the dialog is open, so the authenticated round is refused.
        synchronized(State) { State.findUser("hugo@example.com")!!.password = "other" }
        passMfa(fm, "hugo@example.com")
        // The refusal shows in an alert, and the test then waits for the dialog to be closed.
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.alert_content)?.text == "wrong password" }
        TestServer.waitFor { fm.findFragmentByTag("AuthDialogFragment") == null }
        // The next attempt (fields emptied by the first) matches again and must start from the first round.
        synchronized(State) { State.findUser("hugo@example.com")!!.password = pwd }
        fill()
        a.findViewById<View>(R.id.modify_pwd_ok).performClick()
        // Waits for either outcome so a flow that skips the dialog still ends the wait and fails
        // on the assertions below.
        TestServer.waitFor { fm.findFragmentByTag("AuthDialogFragment") != null || a.isFinishing }
        assertNotNull(fm.findFragmentByTag("AuthDialogFragment"))
        // No success screen may start before the dialog is passed again.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
    }

    // ---- bindings, opened the way the user centre opens them ----

    @Test
    fun bindsAPhone() {
        StubServer.seedUser("ivy@example.com", pwd)
        signIn("ivy@example.com")
        val a = open(PhoneAuthActivity::class.java, PhoneAuthActivity.createIntent(BaseApplication.getApplication()))
        val phone = a.findViewById<View>(R.id.account_auth_input_phone)
        // The number goes into the edit field inside the phone input view.
        phone.findViewById<EditText>(R.id.edit_value).setText("2025550143")
        a.findViewById<View>(R.id.account_auth_btn_submit).performClick()
        TestServer.waitFor { a.findViewById<View>(R.id.account_auth_code_input) != null }
        // The stub keeps the sent code under the phone number.
        codeInto(a.findViewById(R.id.account_auth_code_input), StubServer.lastCode("2025550143")!!)
        // The code step is the fragment added last, so its own submit button is used, not the
        // activity's.
        a.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.account_auth_btn_submit).performClick()
        passMfa(a.supportFragmentManager, "ivy@example.com")
        // The server records the bound number once the MFA round has been answered.
        TestServer.waitFor { synchronized(State) { State.findUser("ivy@example.com")!!.phone } == "2025550143" }
        // The bound-number view appears once the bound step is shown.
        TestServer.waitFor { a.supportFragmentManager.fragments.last().view?.findViewById<View>(R.id.account_auth_tv_bind_number) != null }
        // The screen hands RESULT_OK back to whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun bindsAnEmail() {
        // A phone account, so signIn gives it the PHONE label.
        StubServer.seedUser("2025550177", pwd, areaCode = "1")
        signIn("2025550177")
        val a = open(EmailAuthActivity::class.java, EmailAuthActivity.createIntent(BaseApplication.getApplication()))
        a.findViewById<View>(R.id.account_auth_input_email).findViewById<EditText>(R.id.edit_value).setText("jo@example.com")
        a.findViewById<View>(R.id.account_auth_btn_submit).performClick()
        TestServer.waitFor { a.findViewById<View>(R.id.account_auth_code_input) != null }
        codeInto(a.findViewById(R.id.account_auth_code_input), StubServer.lastCode("jo@example.com")!!)
        a.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.account_auth_btn_submit).performClick()
        var dlg: AuthDialogFragment? = null
        TestServer.waitFor {
            dlg = a.supportFragmentManager.findFragmentByTag("AuthDialogFragment") as? AuthDialogFragment
            // For this account the MFA dialog asks for a phone code, so passMfa, which waits for
            // the e-mail field, cannot be used.
            dlg?.view?.findViewById<View>(R.id.auth_dialog_phone)?.visibility == View.VISIBLE
        }
        val input = dlg!!.requireView().findViewById<MultiInput>(R.id.auth_dialog_phone)
        val n = mark()
        input.findViewById<View>(R.id.multi_input_text).performClick()
        // Both the SMS send and the countdown that disables the button must be seen before the
        // code is typed.
        TestServer.waitFor { sent("POST user-center/send-sms", n) && !input.findViewById<View>(R.id.multi_input_text).isEnabled }
        input.getInput().setText(StubServer.lastCode("2025550177"))
        dlg!!.requireView().findViewById<View>(R.id.auth_dialog_submit).performClick()
        TestServer.waitFor { synchronized(State) { State.findUser("2025550177")!!.email } == "jo@example.com" }
    }

    @Test
    fun bindsGoogleAuthenticatorWithItsCode() {
        StubServer.seedUser("kim@example.com", pwd)
        signIn("kim@example.com")
        val a = open(GoogleAuthActivity::class.java, GoogleAuthActivity.createIntent(BaseApplication.getApplication(), false))
        // The first submit fetches the secret from the server.
        a.findViewById<View>(R.id.account_auth_btn_submit).performClick()
        TestServer.waitFor { a.findViewById<TextView>(R.id.account_auth_tv_s_key)?.text?.isNotEmpty() == true }
        // The key shown is the secret the stub bound for the account.
        assertEquals(StubServer.googleSecret("kim@example.com"), text(a, R.id.account_auth_tv_s_key))
        a.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.account_auth_btn_submit).performClick()
        // Idling lets the next step's fragment commit before its boxes are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val boxes = a.findViewById<VerifyCodeLayout>(R.id.account_auth_lyt_vcode)
        // Each child of the code layout is one EditText taking one digit of the current code.
        StubServer.totp("kim@example.com")!!.forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        // The dialog here is shown by the last fragment, so its child manager is searched.
        passMfa(a.supportFragmentManager.fragments.last().childFragmentManager, "kim@example.com")
        // The server stores the authenticator once the MFA round has passed.
        TestServer.waitFor { synchronized(State) { State.findUser("kim@example.com")!!.google } != null }
        // The app marks the authenticator bound once the answer has come back.
        TestServer.waitFor { UserSessionManager.user?.visible == true }
    }

    // ---- lock-screen pattern, opened as the user centre's "change pattern" ----

    private fun draw(v: View, pattern: String) {
        // The view is split into a three-by-three grid of square cells sized by its shorter side.
        val cell = minOf(v.width, v.height) / 3f
        // Digit d maps to column d % 3 and row d / 3, at the cell's centre: with cell 100, '4' is
        // (150, 150) and '5' is (250, 150).
        val at = { c: Char -> (c - '0').let { floatArrayOf(cell * (it % 3 + 0.5f), cell * (it / 3 + 0.5f)) } }
        val t = SystemClock.uptimeMillis()
        // The first point is a down event and the rest are moves, so the points join into one
        // stroke.
        pattern.forEachIndexed { i, c ->
            val (x, y) = at(c).let { it[0] to it[1] }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // The up event ends the stroke; its position is not used for a point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun setsALockPatternAndRefusesAMismatch() {
        StubServer.seedUser("lee@example.com", pwd)
        signIn("lee@example.com")
        // isReset set to 1 opens the screen as a pattern change.
        val a = open(LockScreenActivity::class.java, Intent().putExtra("isReset", 1))
        val glv = a.findViewById<View>(R.id.account_auth_glv)
        // The first stroke is stored and the screen asks for it again.
        draw(glv, "0124")
        assertEquals(a.getString(R.string.confirm_map), text(a, R.id.account_auth_tv_sub_tip))
        // A second stroke that differs is refused.
        draw(glv, "0125")
        assertEquals(a.getString(R.string.confirm_map_error), text(a, R.id.account_auth_tv_sub_tip))
        // Three points are refused as too short.
        draw(glv, "012")
        assertEquals(a.getString(R.string.atlast_four_point), text(a, R.id.account_auth_tv_sub_tip))
        // Matching the first stroke still works after the refusals, so the stored pattern survived
        // them.
        draw(glv, "0124")
        assertTrue(a.isFinishing)
        assertTrue(MyApplication.getInstance().isLockEnabled)
    }

    @Test
    fun lockScreenPasswordLinkSignsOutEvenWhenTheLogoutFails() {
        StubServer.seedUser("lou@example.com", pwd)
        signIn("lou@example.com")
        val a = open(LockScreenActivity::class.java)
        // The logout request gets no answer: the connection drops once it is sent.
        val server = StubServer::class.java.getDeclaredField("server").apply { isAccessible = true }.get(StubServer) as MockWebServer
        val served = server.dispatcher
        // Only the logout request is cut off; every other request still goes to the stub's own
        // dispatcher.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path?.contains("token/logout") == true) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                else served.dispatch(request)
        }
        try {
            a.findViewById<View>(R.id.account_auth_gesture_password).performClick()
            // The login screen starts at once, before the logout request has any answer.
            assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
            TestServer.waitFor { a.isFinishing }
            // The session is cleared even though the logout got no answer.
            assertFalse(UserSessionManager.isLoggedIn())
        } finally {
            // Restored in finally so later tests get normal answers even if an assertion fails.
            server.dispatcher = served
        }
    }

    // ---- QR login of another device ----

    @Test
    fun approvesAWebLoginFromItsQrCode() {
        StubServer.seedUser("max@example.com", pwd)
        signIn("max@example.com")
        // The stub hands out a fresh login code, which the QR content carries.
        val code = TestServer.hand("POST", "stub/login-qr")
        val scan = open(LoginQRCodeScanActivity::class.java)
        // The scan result is passed in directly, as the camera would pass a decoded QR code.
        scan.onScanResult(Result(code, null, null, BarcodeFormat.QR_CODE), null, null)
        TestServer.waitFor { shadowOf(scan).peekNextStartedActivity() != null }
        val confirm = follow(scan)
        // The confirm screen shows the location the stub reports for the code.
        assertEquals("Berlin.Germany", text(confirm, R.id.tv_qrcode_info_address_content))
        confirm.findViewById<View>(R.id.qrcode_info_tv_confirm).performClick()
        // Polls the stub's status for the code until it reports the value that follows the
        // confirm.
        TestServer.waitFor { TestServer.hand("GET", "stub/login-qr?code=$code") == "2" }
    }

    // ---- message centre ----

    @Test
    fun readsAMessage() {
        StubServer.seedUser("ned@example.com", pwd)
        // The message is added for the account before sign-in, so the first list load returns it.
        synchronized(State) { Content.message(State.findUser("ned@example.com")!!, "Deposit received", "1 BTC arrived.", null) }
        signIn("ned@example.com")
        val a = open(MessageActivity::class.java)
        val list = a.findViewById<com.albera.core.widget.LoadMoreRecyclerView>(R.id.message_recycler).recyclerView
        // Waits for both the count and a bound row, since the click needs a row view.
        TestServer.waitFor { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestServer.waitFor { a.findViewById<TextView>(R.id.message_content)?.text?.isNotEmpty() == true }
        assertEquals("1 BTC arrived.", text(a, R.id.message_content))
        // Opening the message marks it read on the server.
        TestServer.waitFor { synchronized(State) { State.messages[0].read } }
    }

    // ---- invited friends, from the server's record of who registered with the code ----

    @Test
    fun listsInvitedFriends() {
        StubServer.seedUser("oli@example.com", pwd)
        StubServer.seedUser("13800138000", pwd)
        // The phone account is recorded as invited by the signed-in account.
        synchronized(State) { State.findUser("13800138000")!!.inviter = State.findUser("oli@example.com")!!.id }
        signIn("oli@example.com")
        val invite = open(com.albera.bitmarket.biz.account.invite.InviteActivity::class.java)
        // The count comes from the server's record of invited accounts.
        TestServer.waitFor { text(invite, R.id.invite_users) == "1" }
        invite.findViewById<View>(R.id.invite_count_detail).performClick()
        val a = follow(invite) as InviteDetailActivity
        val list = a.findViewById<com.albera.core.widget.LoadMoreRecyclerView>(R.id.invite_detail_recycler).recyclerView
        TestServer.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        // The phone number is masked, keeping its first three and last four digits.
        assertEquals("138****8000", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.invite_detail_item_user).text.toString())
    }

    // ---- settings ----

    @Test
    fun changesTheLanguageAndTellsTheServer() {
        StubServer.seedUser("pam@example.com", pwd)
        signIn("pam@example.com")
        val set = open(SettingActivity::class.java)
        set.findViewById<View>(R.id.setting_language_item).performClick()
        val pick = follow(set)
        val rows = pick.findViewById<LinearLayout>(R.id.per_list)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.pre_item).text == "简体中文" }.performClick()
        // Leaving the picker applies the choice.
        pick.onBackPressed()
        assertEquals("zh_CN", BaseApplication.getInstance().localeConfig.localKey)
        // The settings screen finishes, and the picker starts a new screen with key_per_change
        // set.
        assertTrue(set.isFinishing)
        assertTrue(shadowOf(pick).nextStartedActivity.getBooleanExtra("key_per_change", false))
        // The server is told the new language after the change.
        TestServer.waitFor { synchronized(State) { State.findUser("pam@example.com")!!.lang } == "zh_CN" }
    }

    // ---- about (update check) and contact ----

    @Test
    fun aboutShowsANewerVersion() {
        // The stub's version map is raised to a version the test expects to be newer, so the
        // update dialog shows.
        synchronized(State) { @Suppress("UNCHECKED_CAST") (State.market.version as MutableMap<String, Any?>)["latestVersion"] = "3.0.0" }
        val a = open(AboutActivity::class.java)
        a.findViewById<View>(R.id.about_check_update).performClick()
        TestServer.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.update_content) != null }
        // The dialog shows the release notes the stub sends.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.update_content).text.contains("Bug fixes."))
    }

    @Test
    fun contactOpensTheChannels() {
        val a = open(ConnectionActivity::class.java)
        a.findViewById<View>(R.id.telegram_connect).performClick()
        // Each channel opens by a view intent; its data string is compared whole.
        assertEquals("tg://resolve?domain=SamplePage", shadowOf(a).nextStartedActivity.dataString)
        a.findViewById<View>(R.id.email_connect).performClick()
        assertEquals("mailto:support@samplecorp.example", shadowOf(a).nextStartedActivity.dataString)
    }

    // ---- country code picker, from the login screen ----

    @Test
    fun picksACountryCodeForLogin() {
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.login_area_code).performClick()
        // The picker is started for a result; its intent and request code are kept to hand the
        // result back.
        val req = shadowOf(login).nextStartedActivityForResult
        val pick = open(com.albera.bitmarket.biz.account.countryselect.SelectCountryCodeActivity::class.java, req.intent)
        // The side bar's letter leads to the first country under it: "U" to United Kingdom, not United States.
        assertEquals(pick.countries.indexOfFirst { it.index == "U" }, pick.letterIndex["U"])
        // The search filters the list down to one country.
        pick.findViewById<EditText>(R.id.ed_search).setText("viet")
        val list = pick.findViewById<RecyclerView>(R.id.recycler_view)
        TestServer.waitFor { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val result = shadowOf(pick)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The picker's result is handed back to the login screen as the system would.
        shadowOf(login).receiveResult(req.intent, result.resultCode, result.resultIntent)
        assertEquals("+84", text(login, R.id.login_area_code))
    }

    // ---- forbidden region ----

    @Test
    fun blocksAUserFromAForbiddenCountry() {
        val a = open(SettingActivity::class.java)
        // The check first loads the forbidden list, which is stored in LocalStore under
        // key_forbidden_countries.
        ForbiddenCheck(a).startCheck()
        TestServer.waitFor { !LocalStore.getInstance().getConfig("key_forbidden_countries").isNullOrEmpty() }
        // tag holds the user's country code; user is the empty session from setUp.
        UserSessionManager.user!!.tag = "US"
        assertFalse(ForbiddenCheck(a).isCountryForbidden())
        UserSessionManager.user!!.tag = "KP"
        // The forbidden check also posts a dialog, so the looper is idled before it is read.
        assertTrue(ForbiddenCheck(a).isCountryForbidden())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_content)?.text?.contains("North Korea") ?: false)
    }

    @Test
    fun blocksAStartFromAForbiddenCountry() {
        // The stub now reports this country for the device's IP.
        TestServer.hand("POST", "stub/ip?country=KP")
        try {
            val main = open(MainActivity::class.java)
            TestServer.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.alert_content)?.text?.contains("North Korea") == true }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
            // Accepting the dialog closes the main screen.
            assertTrue(main.isFinishing)
        } finally {
            // Cleared in finally so later starts are not blocked.
            synchronized(State) { State.ipCountry = null }
        }
    }

    // ---- user centre (opened from the drawer header) and log out ----

    @Test
    fun userCentreShowsTheUserSwitchesBmxFeesAndLogsOut() {
        StubServer.seedUser("quinn@example.com", pwd)
        signIn("quinn@example.com")
        val a = open(UserInfoActivity::class.java)
        // The title is filled once the user info has loaded, so the masked name below is read
        // after that.
        TestServer.waitFor { UserSessionManager.user?.title?.isNotEmpty() == true }
        // The name is masked, keeping its first three characters and the domain.
        assertEquals("qui****@example.com", text(a, R.id.user_name))
        a.findViewById<View>(R.id.user_password).performClick()
        assertEquals(ModifyPwdActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // The switch shows the server's setting first, then takes the user's.
        TestServer.waitFor { androidx.lifecycle.ViewModelProvider(a)[com.albera.bitmarket.biz.account.user.UserViewModel::class.java].deductionLiveData.value != null }
        a.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.user_fees_switch).isChecked = true
        TestServer.waitFor { synchronized(State) { State.findUser("quinn@example.com")!!.deduction } }
        // Kept before logout so the server's session list can be checked after it.
        val token = UserSessionManager.user!!.secondaryUrl
        a.findViewById<View>(R.id.user_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_positive).performClick()
        TestServer.waitFor { a.isFinishing }
        assertFalse(UserSessionManager.isLoggedIn())
        // Logging out removes the session from the server.
        assertFalse(synchronized(State) { State.sessions.containsKey(token) })
    }

    // ---- security gate, as the deposit and withdraw guards open it ----

    @Test
    fun securityGateSendsAUserWithout2faToBinding() {
        StubServer.seedUser("ray@example.com", pwd)
        // The returned object is the session user, so marking it not visible changes the current
        // user, who then counts as having no authenticator bound.
        signIn("ray@example.com").visible = false
        // key_verify_type 3 is passed as the deposit and withdraw guards pass it.
        val tips = Robolectric.buildActivity(SecurityTipsActivity::class.java,
            Intent(BaseApplication.getApplication(), SecurityTipsActivity::class.java).putExtra("key_verify_type", 3)).setup().get()
        assertEquals(tips.getString(R.string.binding_undone), text(tips, R.id.security_tips_safe_status))
        tips.findViewById<View>(R.id.security_tips_safe).performClick()
        // Idling commits the chooser dialog before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dlg = tips.supportFragmentManager.findFragmentByTag("AuthChoseDialog")!!
        dlg.requireView().findViewById<View>(R.id.security_dialog_ga).performClick()
        assertEquals(GoogleAuthActivity::class.java.name, shadowOf(tips).nextStartedActivity.component?.className)
        // Picking the authenticator opens its binding screen and closes the gate.
        assertTrue(tips.isFinishing)
    }
}
