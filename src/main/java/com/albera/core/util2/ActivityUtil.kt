/*
 * Reports whether an activity can still take UI work. A null, finishing or destroyed activity
 * gives false, and a FragmentActivity also gives false once its fragment manager has saved state.
 */
package com.albera.core.util2

import android.app.Activity
import androidx.fragment.app.FragmentActivity

fun Activity?.isActivityActive(): Boolean{
    return if (this == null || isFinishing || isDestroyed){
        false
    }else{
        if (this is FragmentActivity) {
            !supportFragmentManager.isStateSaved
        }else{
            true
        }
    }
}

fun FragmentActivity?.isFragmentActivityActive(): Boolean{
    return if (this == null || isFinishing || isDestroyed){
        false
    }else{
        !supportFragmentManager.isStateSaved
    }
}
