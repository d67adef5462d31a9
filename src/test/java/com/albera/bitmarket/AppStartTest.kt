/*
 * Checks that the app boots as MyApplication with its locale settings applied, and that a service
 * call reaches the test server.
 */
package com.albera.bitmarket

import org.robolectric.RuntimeEnvironment
import com.albera.core.BaseApplication
import com.albera.bitmarket.biz.account.data.AccountDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun bootsThroughMyApplication() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        assertTrue(BaseApplication.getInstance() === app)
        assertEquals(app.localeConfig.localKey, app.local)
        assertEquals(app.localeConfig.currency, app.config.rate)
    }

    @Test
    fun talksToTheServer() {
        TestServer.use()
        // TestServer.use() first points the app at the local server; body() is null on an error
        // reply, so the !! below fails then.
        val body = AccountDataManager.getInstance().securityService.forbiddenIP.execute().body()
        assertTrue(body!!.success)
    }
}
