/*
 * Shows fragments one at a time in the container from the layout set in onCreate. Each switch is
 * one committed transaction that hides the visible fragment, adds the next one if needed and shows
 * it.
 */
package com.albera.core.ui

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.albera.core.R

open class BaseFragmentsActivity : BaseActivity() {

    open fun showFragment(nextFragment: Fragment?) {
        showFragmentWithBackStack(nextFragment, false)
    }

    open fun showFragmentWithBackStack(nextFragment: Fragment?, addToBackStack: Boolean) {
        if (nextFragment == null) {
            return
        }
        val transact = supportFragmentManager.beginTransaction()
        val rFragId = R.id.core_frags_container
        // Excluding nextFragment keeps an already-added target from being hidden in the same
        // transaction that shows it.
        val currentFragment = supportFragmentManager.fragments.lastOrNull {
            it.id == rFragId && !it.isHidden && it !== nextFragment
        }
        currentFragment?.let {
            transact.hide(currentFragment)
        }
        // A fragment already added is only shown again, so a back-stack entry is recorded only
        // when a fragment is newly added.
        if (!nextFragment.isAdded) {
            transact.add(rFragId, nextFragment)
            if (addToBackStack) {
                transact.addToBackStack(null)
            }
        }
        transact.show(nextFragment).commit()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_act_frags_container)
    }
}
