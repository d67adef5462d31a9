/*
 * Runs the Google authenticator flow as fragments added to this activity, moved along by the
 * callbacks it implements. Without is_bind the flow starts at the init fragment, goes to the key
 * fragment on onConfirm and then to the code-entry fragment on onSecretKeySubmitted. With is_bind
 * true it opens straight on the result fragment.
 */
package com.albera.bitmarket.biz.account.authentication.google

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.albera.bitmarket.biz.account.authentication.common.BaseAuthActivity
import com.albera.bitmarket.biz.account.authentication.common.SafeAuthHubFragment2
import com.albera.core.util.KeyboardUtils

class GoogleAuthActivity : BaseAuthActivity(), GAuthInitFragment.BindGoogleListener,
    SafeAuthHubFragment2.Listener {
    private var isBind = false
    public override fun onResend() {}

    /**
     * Commits one removal transaction per fragment and swallows any exception, so a failed removal
     * does not stop the success screen from being added.
     */
    private fun clearFragments() {
        try {
            val fragments: List<Fragment> = supportFragmentManager.fragments
            for (fragment in fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onSecretKeySubmitted(totpKey: String) {
        // isBind, read once in onCreate, is passed on so the code-entry fragment knows which mode
        // it is in.
        addFragment(GAuthInputCodeFragment.newInstance(isBind))
    }

    override fun onBindSucceeded() {
        fragmentDepth = 0
        returnResult = true
        clearFragments()
        addFragment(GAuthResultFragment.newInstance(false))
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onConfirm() {
        addFragment(GAuthKeyFragment.create())
    }

    override fun onSubmit(type: Int, code: String) {
        addFragment(GAuthResultFragment.newInstance(true))
    }

    override fun onBack() {
        onBackPressed()
    }

    override fun onBack(requestCode: Int) {
        // Only the depth counter changes here; no fragment is removed.
        fragmentDepth--
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBind = intent.getBooleanExtra("is_bind", false)
        if (isBind) {
            addFragment(GAuthResultFragment.newInstance(true))
        } else {
            addFragment(GAuthInitFragment.create())
        }
    }

    companion object Launcher {
        fun createIntent(context: Context?, isBind: Boolean): Intent {
            val intent =
                Intent(context, GoogleAuthActivity::class.java)
            intent.putExtra("is_bind", isBind)
            return intent
        }
    }
}
