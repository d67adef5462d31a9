/*
 * Commits a transaction only while its activity passes isFragmentActivityActive. A null
 * transaction, a null activity or an inactive activity yields -1, and nothing is committed.
 */
package com.albera.core.util2

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

fun FragmentTransaction?.commitIfActive(activity: FragmentActivity?): Int {
    return if (this == null || activity == null || !activity.isFragmentActivityActive()) {
        -1
    } else {
        this.commit()
    }
}
