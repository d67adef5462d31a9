/*
 * Hosts a series of authentication fragments in one container and closes when the user backs out
 * past the first one. addFragment raises fragmentDepth, each back press lowers it, and at zero or
 * below the activity finishes, returning RESULT_OK only if returnResult is set. It also supplies
 * the loading dialog and network-error toast for presenter views.
 */
package com.albera.bitmarket.biz.account.authentication.common

import android.app.Activity
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.alsavo.bitmarket.R
import com.albera.bitmarket.callback.BasePresenter
import com.albera.bitmarket.common.FragmentUtils
import com.albera.bitmarket.widget.LoadingDialog
import com.albera.core.ui.BaseActivity

open class BaseAuthActivity : BaseActivity(), BasePresenter.BaseView {
    //通过 addFragment 方法添加 fragment 的次数，回退到 0 时关闭页面
    @JvmField
    var fragmentDepth: Int = 0

    private var loadingDialog: LoadingDialog? = null

    @JvmField
    var returnResult: Boolean = false

    /**
     * 直接结束整个授权页面，returnResult 为 true 时向上返回 RESULT_OK
     */
    open fun onCancel() {
        // Zeroing first makes the following back press drop depth to -1, so the zero-or-below
        // check finishes the activity however many fragments were added.
        fragmentDepth = 0
        this.onBackPressed()
    }

    override fun showLoading() {
        // Dismisses any earlier dialog so only one stays referenced and shown.
        hideLoading()
        loadingDialog = LoadingDialog.Builder(this)
            .setMessage(getString(com.alsavo.bitmarket.R.string.loading))
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .create()
        loadingDialog!!.show()
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }


    override fun showError() {
        try {
            Toast.makeText(this, getString(com.alsavo.bitmarket.R.string.net_error), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {

        }

    }

    fun addFragment(fragment: Fragment?) {
        if (fragment != null) {
            fragmentDepth += 1
            FragmentUtils.addFragment(this.supportFragmentManager, fragment, R.id.account_auth_fl_fragments)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Example: two addFragment calls give depth 2; the first back press leaves 1 and the page
        // stays, the second reaches 0 and finishes.
        fragmentDepth -= 1
        if (fragmentDepth <= 0) {
            if (returnResult)
                setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.account_auth_fragments_vessel)
    }
}
