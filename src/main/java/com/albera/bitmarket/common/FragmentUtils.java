/*
 * Adds a fragment to a container with the open transition and pushes it on the back stack, so
 * pressing Back removes it. The commit allows state loss, so it does not throw after the activity
 * has saved its state, but the change may be lost if that state is restored.
 */
package com.albera.bitmarket.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.internal.Preconditions;

public class FragmentUtils {

    /**
     * 添加新的Fragment
     */
    public static void addFragment(@NonNull FragmentManager manager, @NonNull Fragment fragment, int frameId) {
        // Null arguments throw before any transaction starts.
        Preconditions.checkNotNull(manager);
        Preconditions.checkNotNull(fragment);
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(frameId, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
}
