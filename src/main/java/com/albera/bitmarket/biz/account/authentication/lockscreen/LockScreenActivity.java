/*
 * Hosts the lock screen and serves as the FingerprintListener its fragments report to. It picks a
 * fingerprint fragment when the device has fingerprint hardware, otherwise a gesture fragment. The
 * "isReset" extra sets the mode passed to that fragment. Mode 0 is the unlock case, where failing
 * or backing out logs the user out through the user service and clears local session data. The
 * unlocked flag records a successful unlock or an explicit logout, so back navigation does not log
 * out again.
 */
package com.albera.bitmarket.biz.account.authentication.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.api.ApiClient;
import com.albera.bitmarket.biz.account.user.LoginActivity;
import com.albera.bitmarket.net.response.BaseResp;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.bitmarket.ui.home.activity.BaseActivity;
import com.albera.core.event.LiveDataBus;
import com.albera.core.model.DialogConfig;
import com.albera.core.util.LocalStore;
import com.albera.core.util.UserSessionManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LockScreenActivity extends BaseActivity implements FingerprintFragment.FingerprintListener {

    private boolean unlocked;
    private int mode;
    private FingerprintManagerCompat fingerprintManager;

    @Override
    protected int getLayoutId() {
        return R.layout.account_auth_activity_lock_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, mode stays 0.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isReset")) {
            mode = getIntent().getIntExtra("isReset", 0);
        }
        FragmentTransaction transaction = obtainFragmentManager().beginTransaction();
        fingerprintManager = FingerprintManagerCompat.from(this);
        // After recreation the fragment manager restores the fragment already added, so adding
        // another would stack a duplicate; the begun transaction is just left uncommitted.
        if (savedInstanceState != null) {
            return;
        }
        if (fingerprintManager.isHardwareDetected()) {
            transaction.add(R.id.account_auth_container, FingerprintFragment.newInstance(mode));
        } else {
            transaction.add(R.id.account_auth_container, TouchLockFragment.newInstance(mode));
        }
        // commitAllowingStateLoss lets the add go through even if state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fingerprintManager = null;
    }

    @Override
    public void onSuccess() {
        // Marks the screen unlocked before finishing, so onBackPressed will not log out.
        unlocked = true;
        MyApplication.getInstance().setLocked(false);
        finish();
    }

    @Override
    public void onLoginRequested() {
        // Only mode 0 logs out; in other modes a failure just closes the screen and leaves the
        // session as it is.
        if (mode == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

            // The logout result is not checked; handleLogoutResult clears local state on success
            // or error.
            ApiClient.Holder.getInstance().createService(UserServes.class)
                    .logout(UserSessionManager.INSTANCE.getUser().getSecondaryUrl())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResp -> {
                        handleLogoutResult(baseResp);
                    }, throwable -> handleLogoutResult(null));
        } else {
            super.finish();
        }
    }

    /**
     * Same local cleanup as FingerprintFragment's version, but it finishes this activity.
     */
    private void handleLogoutResult(BaseResp baseResp) {
        LocalStore store = LocalStore.Companion.getInstance();
        store.putSecureConfig("key_is_fp_open", "false");
        LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(false);
        UserSessionManager.INSTANCE.setUser(new DialogConfig());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Backing out of a mode-0 lock without unlocking logs out. super.onBackPressed runs at
        // once, before the response. On success only local state is cleared; the error path goes
        // through handleLogoutResult, which also calls finish.
        if (!unlocked && mode == 0) {
            ApiClient.Holder.getInstance().createService(UserServes.class)
                    .logout(UserSessionManager.INSTANCE.getUser().getSecondaryUrl())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResp -> {
                        LocalStore store = LocalStore.Companion.getInstance();
                        store.putSecureConfig("key_is_fp_open", "false");
                        LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(false);
                        UserSessionManager.INSTANCE.setUser(new DialogConfig());
                    }, throwable -> handleLogoutResult(null));
        }
        super.onBackPressed();
    }

    /**
     * Signs out locally with no server call. It disables the lock, clears the user and the stored
     * gesture pattern, and opens login. The fingerprint flag is cleared only when no fingerprint
     * hardware is found. unlocked is set first, so back handling will not log out a second time.
     */
    public void logout(View view) {
        unlocked = true;
        MyApplication.getInstance().setLockEnabled(false);
        UserSessionManager.INSTANCE.setUser(new DialogConfig());
        if (!fingerprintManager.isHardwareDetected()) {
            LocalStore store = LocalStore.Companion.getInstance();
            store.putSecureConfig("key_is_fp_open", "false");
        }
        LocalStore.Companion.getInstance().putSecureConfig("key_lock_pass", "");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
