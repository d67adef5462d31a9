/*
 * Displays a security tips screen whose headings depend on a verify type from the launch intent
 * and whose identity and binding rows reflect the cached session user. onCreate inflates the
 * layout, then bindVerifyType fills the texts and listeners, then refreshSafeStatus renders the
 * status rows and asks the provider to refresh user info. Taps go through onClick. The identity
 * row opens IdentityActivity only when rows is 0 or 3, and the binding row opens AuthChoseDialog,
 * whose choices finish this activity.
 */
package com.albera.bitmarket.biz.trading.withdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.kyc.IdentityActivity
import com.albera.core.util2.visible as show
import com.albera.core.ui.BaseActivity
import com.albera.core.util.UserSessionManager
import kotlinx.android.synthetic.main.trading_security_tips.*

class SecurityTipsActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        /**
         * Launching through this writes the extra under the same key that bindVerifyType reads.
         */
        fun start(context: Context, verifyType: Int) {
            val intent = Intent(context, SecurityTipsActivity::class.java)
            intent.putExtra("key_verify_type", verifyType)
            context.startActivity(intent)
        }
    }

    // Stays 3 when the intent carries no extra, and 3 is the only type that shows the binding row.
    private var verifyType: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trading_security_tips)
        // Called after setContentView because the synthetic view properties need the inflated
        // layout.
        bindVerifyType()
        refreshSafeStatus()
    }

    private fun refreshSafeStatus() {
        UserSessionManager.getUser()?.let { user ->
            // handle safe
            bindIdentifyStatus(user.rows)
            // Binding counts as undone only when visible is false and enabled or clickable is
            // false. Example: visible=false, enabled=true, clickable=false gives undone, while
            // visible=true gives done whatever the other two are.
            if (!user.visible && (!user.enabled || !user.clickable)) {
                // The row gets a click listener only in the undone case, so a done state never
                // opens the dialog.
                security_tips_safe.setOnClickListener(this@SecurityTipsActivity)
                security_tips_safe_status.text = getString(R.string.binding_undone)
                security_tips_safe_status.setColor(R.color.color_link)
            } else {
                security_tips_safe_status.text = getString(R.string.binding_done)
                security_tips_safe_status.setCompoundIcons(0, 0, 0 , 0)
            }
        }
        // Runs after rendering, so this pass shows the values already cached. It is called even
        // when there is no cached user.
        Provider.instance.refreshUserInfo()
    }

    private fun bindIdentifyStatus(status: Int) {
        // Only 0 and 3 get the next icon, and those are the values for which onClick lets the
        // identity row open IdentityActivity. Values not listed change nothing and keep the
        // layout's own text.
        when (status) {
            0 -> {
                // not verified
                security_tips_identify_status.setCompoundIcons(0, 0, R.string.app_icon_next, 0)
                security_tips_identify_status.text = getString(R.string.auth_status_unverified)
                security_tips_identify_status.setColor(R.color.color_link)
            }
            -1 -> {
                security_tips_identify_status.text = ""
            }
            1 -> {
                // verified success
                security_tips_identify_status.setCompoundIcons(0, 0, 0, 0)
                security_tips_identify_status.text = getString(R.string.auth_status_verify_success)
            }
            3 -> {
                // verified failed
                security_tips_identify_status.setCompoundIcons(0, 0, R.string.app_icon_next, 0)
                security_tips_identify_status.text = getString(R.string.auth_status_verify_failed)
            }
            2,
            5 -> {
                // verifying
                security_tips_identify_status.setCompoundIcons(0, 0, 0, 0)
                security_tips_identify_status.text = getString(R.string.auth_status_verifying)
            }
            else -> {

            }
        }
    }

    private fun bindVerifyType() {
        intent?.let {
            verifyType = it.getIntExtra("key_verify_type", 3)
            // Types 1 and 2 differ only in the level text, and any value other than 1, 2 or 3
            // leaves every text unchanged.
            when (verifyType) {
                1 -> {
                    security_tips_title.text = getString(R.string.account_security_tip)
                    security_tips_sub_title.text = getString(R.string.account_verified_tips)
                    security_tips_identify_level.text = getString(R.string.account_person_verified_starter)
                }
                2 -> {
                    security_tips_title.text = getString(R.string.account_security_tip)
                    security_tips_sub_title.text = getString(R.string.account_verified_tips)
                    security_tips_identify_level.text = getString(R.string.account_person_verified_advanced)
                }
                3 -> {
                    security_tips_title.text = getString(R.string.account_security_tip)
                    security_tips_sub_title.text = getString(R.string.withdraw_text)
                    security_tips_safe.show()
                }
            }
        }
        // Close and identify listeners are set even when the intent is null, while the binding
        // row's listener is left to refreshSafeStatus.
        security_tips_close.setOnClickListener(this@SecurityTipsActivity)
        security_tips_identify.setOnClickListener(this@SecurityTipsActivity)
    }

    private fun showAuthChoseDialog() {
        AuthChoseDialog().show(supportFragmentManager, "AuthChoseDialog")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.security_tips_close -> {
                // close
                onBackPressed()
            }
            R.id.security_tips_identify -> {
                // identify
                UserSessionManager.getUser()?.let { user ->
                    if (user.rows == 0
                            || user.rows == 3) {
                        IdentityActivity.start(this@SecurityTipsActivity)
                        // Finishing removes this screen from the back stack, so leaving
                        // IdentityActivity does not return here.
                        finish()
                    }
                }
            }
            R.id.security_tips_safe -> {
                // safe
                showAuthChoseDialog()
            }
            else -> {

            }
        }
    }
}
