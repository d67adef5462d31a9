package com.albera.bitmarket.biz.account

import android.widget.EditText
import android.widget.TextView
import com.albera.bitmarket.TestServer
import com.albera.bitmarket.biz.account.user.GeetestActivity
import com.albera.bitmarket.biz.account.user.LoginActivity
import com.albera.core.util.CryptoHelper
import com.albera.core.util.UserSessionManager
import com.alsavo.bitmarket.R
import com.geetest.sdk.GT3ConfigBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /** What the app sends as loginPassword. */
    private val pwd = String(CryptoHelper.getInstance().let { it.sha512Hex(it.digestChars("Passw0rd1".toCharArray())) }).lowercase()

    @Before
    fun setUp() {
        TestServer.use()
    }

    /** Stands in for the user solving the captcha the sensebot dialog shows. */
    private fun passCaptcha(a: GeetestActivity) {
        val bean = GeetestActivity::class.java.getDeclaredField("configBean").apply { isAccessible = true }.get(a) as GT3ConfigBean
        TestServer.waitFor { bean.api1Json?.has("challenge") == true }
        val ch = bean.api1Json.getString("challenge")
        bean.listener.onDialogResult("""{"geetest_challenge":"$ch","geetest_seccode":"s","geetest_validate":"v"}""")
    }

    @Test
    fun logsInWithEmail() {
        StubServer.seedUser("ann@example.com", pwd)
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<TextView>(R.id.login_email_tab).performClick()
        a.findViewById<EditText>(R.id.login_account).setText("ann@example.com")
        a.findViewById<EditText>(R.id.login_password).setText("Passw0rd1")
        a.findViewById<TextView>(R.id.login_submit).performClick()
        passCaptcha(a)
        TestServer.waitFor { a.isFinishing }
        assertEquals("ann@example.com", UserSessionManager.user?.iconUrl)
    }
}
