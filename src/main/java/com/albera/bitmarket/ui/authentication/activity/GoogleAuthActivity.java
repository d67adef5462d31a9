/*
 * Steps through the GAuth screens on BaseAuthActivity's fragment stack: an init screen, then the
 * key screen, then code entry with that key, and a result screen at the end. When launched with
 * is_bind the result screen is shown straight away. A successful bind clears the stack and the
 * depth so one back press finishes with RESULT_OK.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.albera.bitmarket.ui.authentication.fragment.GAuthInitFragment;
import com.albera.bitmarket.ui.authentication.fragment.GAuthInputCodeFragment;
import com.albera.bitmarket.ui.authentication.fragment.GAuthKeyFragment;
import com.albera.bitmarket.ui.authentication.fragment.GAuthResultFragment;
import com.albera.bitmarket.ui.authentication.fragment.SafeAuthHubFragment;
import com.albera.core.util.ActivityTracker;

import java.util.List;

public class GoogleAuthActivity extends BaseAuthActivity implements GAuthInitFragment.InitListener, SafeAuthHubFragment.HubListener {

    boolean isBind;

    public static Intent newIntent(Context context, boolean isBind) {
        Intent intent = new Intent(context, GoogleAuthActivity.class);
        intent.putExtra("is_bind", isBind);
        return intent;
    }

    /**
     * Each fragment is removed in its own transaction; an exception is printed and any fragments
     * not yet reached stay.
     */
    private void removeAllFragments() {
        try {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 绑定弹窗回掉
    @Override
    public void onHubDismissed(int bindResult) {
        // The hub left without a back press, so the depth is lowered to match.
        fragmentDepth--;
    }

    // 绑定弹窗回掉
    @Override
    public void onCodeSubmitted(int bindType, int success, String code) {
        pushFragment(GAuthResultFragment.newInstance(true, true));
    }

    // 绑定弹窗回掉
    @Override
    public void onResendRequested() {

    }

    @Override
    public void onKeyConfirmed(String key) {
        // The confirmed key and the bind flag go to the code-entry screen.
        this.pushFragment(GAuthInputCodeFragment.newInstance(key, this.isBind));
    }

    // 返回按钮
    @Override
    public void onBackClicked() {
        this.onBackPressed();
    }

    @Override
    public void onSubmitClicked() {
        this.pushFragment(GAuthKeyFragment.newInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            this.isBind = getIntent().getBooleanExtra("is_bind", false);
        }
        if (isBind) {
            pushFragment(GAuthResultFragment.newInstance(isBind, true));
        } else {
            pushFragment(GAuthInitFragment.newInstance(""));
        }
    }

    @Override
    public void onBindSucceeded() {
        // Depth zero followed by one push leaves a depth of 1, so the next back press finishes
        // with RESULT_OK.
        this.fragmentDepth = 0;
        this.shouldSetResult = true;
        this.removeAllFragments();
        this.pushFragment(GAuthResultFragment.newInstance(true, false));
        ActivityTracker.INSTANCE.notifyChanged(this);
    }


}
