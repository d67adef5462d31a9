package com.albera.bitmarket

import android.content.Intent
import com.albera.bitmarket.security.IsolatedService
import com.albera.bitmarket.security.IsolatedServiceBinder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebPushJobsTest {

    /** W6: the service hands out its binder only in an isolated uid; without the native library the check answers false. */
    @Test
    fun isolatedRootCheck() {
        assertNull(Robolectric.setupService(IsolatedService::class.java).onBind(Intent()))
        assertFalse(IsolatedServiceInterface.Stub.asInterface(IsolatedServiceBinder())!!.isCompromised())
    }
}
