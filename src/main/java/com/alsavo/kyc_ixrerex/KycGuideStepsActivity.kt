/*
 * Runs an identity check through the Netverify SDK. Each tap on confirm releases any old SDK,
 * builds a new one and checks permissions, then asks KycViewModel for a server order id. When a
 * successful order arrives, the id is stored in LocalStore and the SDK launches; the outcome comes
 * back in onActivityResult. Any other order update, or a cancelled scan, asks the server to roll
 * back the pending order. A successful rollback clears the stored id. The SDK instance is released
 * before each rebuild, after each result and when the page is destroyed.
 */
package com.alsavo.kyc_ixrerex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.alsavo.kyc_ixrerex.config.ApiConfig
import com.ixrerex.MobileSDK
import com.ixrerex.core.exceptions.MissingPermissionException
import com.ixrerex.core.exceptions.PlatformNotSupportedException
import com.ixrerex.nv.NetverifyDeallocationCallback
import com.ixrerex.nv.NetverifySDK
import com.albera.core.util2.setAntiShakeClickListener as clickWithDebounce
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager

/**
 * Guide page that starts the Ixrerex Netverify identity verification.
 */
class KycGuideStepsActivity : BaseActivity(), NetverifyDeallocationCallback  {
    companion object {
        private const val REQUEST_PERMISSIONS = 303
    }

    private val kycViewModel by lazy {
        ViewModelProvider(this).get(KycViewModel::class.java)
    }
    private lateinit var toolbar: Toolbar
    private lateinit var confirmTextView: TextView
    /**
     * Null when creation failed or after releaseSdk; the confirm tap only requests init data while
     * this is non-null.
     */
    private var netverifySdk: NetverifySDK? = null
    /**
     * Order id of the current attempt. It is read for rollback and can be refilled from LocalStore
     * when empty.
     */
    private var orderId:String?=null

    // ---- permissions check ----
    private fun checkAndRequestPermissions(id: Int): Boolean {
        // Returns true only when every permission is already granted. If any is missing it
        // requests them and returns false, so this tap goes no further; an exception also leaves
        // false.
        var isOk = false
        try {
            if (!MobileSDK.hasAllRequiredPermissions(this)) {
                val missingPermissions = MobileSDK.getMissingPermissions(this)
                ActivityCompat.requestPermissions(this, missingPermissions, id)
            } else {
                isOk = true
            }
        } catch (e: Exception) {

        }
        return isOk
    }

    private fun releaseSdk() {
        // destroy runs before checkDeallocation, which reports back to this activity's empty
        // onNetverifyDeallocated.
        netverifySdk?.destroy()
        netverifySdk?.checkDeallocation(this)
        netverifySdk = null
    }

    private fun setOrderId(orderId: String) {
        this.orderId = orderId
        // Attaches the server order id to the SDK session as its customer internal reference.
        netverifySdk?.setCustomerInternalReference(orderId)
    }

    private fun observeViewModel() {
        kycViewModel.initOrderLiveData.observe(this) {
            // Launches only when the server reports success and an SDK with an intent exists;
            // every other update goes to the rollback branch.
            if (it?.data?.success == true && netverifySdk?.intent != null) {
                val info = it?.data?.data
                val orderId =info?.orderId
                // An empty order id ends this update with no launch and no rollback.
                if (orderId.isNullOrEmpty()) {
                    return@observe
                }
                // Saved before launching, so the rollback branch below can still find the id when
                // the field is empty.
                LocalStore.getInstance().putConfig("ixrerex_last_kyc_order_id",orderId)

                this.setOrderId(orderId)
                // Falls back to an empty user reference when there is no session user or title.
                netverifySdk?.setUserReference(UserSessionManager.user?.title ?: "")
                // The result returns to onActivityResult under NetverifySDK.REQUEST_CODE.
                startActivityForResult(netverifySdk!!.intent, NetverifySDK.REQUEST_CODE)
            } else {
                // Roll back the last pending order, if any
                if (orderId.isNullOrEmpty()) {
                    // For example, a new instance whose field is still null picks up an id saved
                    // by an earlier attempt and rolls that order back.
                    orderId = LocalStore.getInstance().getConfig("ixrerex_last_kyc_order_id")
                }
                if (!orderId.isNullOrEmpty())
                {
                    kycViewModel.rollbackKyc(orderId!!)
                }
            }
        }
        kycViewModel.rollbackLiveData.observe(this)
        {
            if (it.success)
            {
                // Clearing the stored id means later rollbacks skip it, because isNullOrEmpty
                // treats an empty value as absent.
                LocalStore.getInstance().putConfig("ixrerex_last_kyc_order_id","")
            }
        }

    }


    private fun initViews() {
        toolbar = findViewById<Toolbar>(R.id.kycj_id_verf_toolbar)
        this.setupToolbar(toolbar)
        confirmTextView = findViewById<TextView>(R.id.kyc1_id_verf_tv_confirm)

        // The SDK is rebuilt on every tap, and the old instance is released inside
        // initNetverifySdk.
        confirmTextView.clickWithDebounce {

            initNetverifySdk()
            if (checkAndRequestPermissions(REQUEST_PERMISSIONS)) {
                try {
                    if (netverifySdk != null) {
                        // The response reaches the initOrderLiveData observer, which either
                        // launches the SDK or rolls back.
                        kycViewModel.loadKycInitData()
                    }
                } catch (e: MissingPermissionException) {
                    Toast.makeText(baseContext, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }

    }


    private fun initNetverifySdk() {
        try {
            releaseSdk()
            NetverifySDK.isSupportedPlatform(baseContext)
            MobileSDK.isRooted(baseContext)

            netverifySdk = NetverifySDK.create(
                this,
                ApiConfig.getClientId(),
                ApiConfig.getApiKey(),
                ApiConfig.getDataCenter()
            )

            // Enables both verification options on each new instance.
            netverifySdk?.setEnableVerification(true)
            netverifySdk?.setEnableIdentityVerification(true)
        } catch (e: PlatformNotSupportedException) {
            Toast.makeText(baseContext, e.message, Toast.LENGTH_LONG).show()
            // A null SDK makes the confirm tap skip the init-data request.
            netverifySdk = null
        } catch (e: NullPointerException) {
            Toast.makeText(baseContext, e.message, Toast.LENGTH_LONG).show()
            netverifySdk = null
        } catch (e: Exception) {

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NetverifySDK.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    SensorsTracker.PageTracker.trackSubmitIdVerification(
                        "高级认证",
                        true,
                        ""
                    )
                    // After a successful verification there is no pending order left, so the
                    // stored id is cleared.
                    LocalStore.getInstance().putConfig("ixrerex_last_kyc_order_id","")

                    releaseSdk()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Activity.RESULT_CANCELED -> {
                    // User canceled the scanning.
                    val errorMessage = data?.getStringExtra("com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_MESSAGE")
                    SensorsTracker.PageTracker.trackSubmitIdVerification(
                        "高级认证",
                        false,
                        errorMessage ?: ""
                    )
                    // A cancelled scan rolls back this attempt's order. The stored id is cleared
                    // only when rollbackLiveData later reports success.
                    if (!orderId.isNullOrEmpty())
                    {
                        kycViewModel.rollbackKyc(orderId!!)
                    }
                    releaseSdk()
                    // The result is set to OK but the page stays open, so the user can tap confirm
                    // again.
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kycj_act_identity_verification_steps)

        initViews()
        observeViewModel()
    }

    override fun onDestroy() {
        // Drops the SDK instance when the page goes away.
        releaseSdk()
        super.onDestroy()
    }

    override fun onNetverifyDeallocated() {
    }
}
