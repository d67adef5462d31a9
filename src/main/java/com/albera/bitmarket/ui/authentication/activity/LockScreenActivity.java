/*
 * Shows a lock screen that the user must pass, using a fingerprint fragment when the hardware is
 * detected and a touch-lock fragment otherwise. Both get resetMode, which comes from the "isReset"
 * extra and defaults to 0. The fragment reports back through FingerprintListener. On success the
 * lock-required flag is cleared and the screen closes. On failure in mode 0, the login screen
 * opens and a server logout runs on a new thread. A back press in mode 0 also logs out unless
 * locked is already true, and locked is set by a successful unlock or by an explicit logout.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.biz.account.user.LoginActivity;
import com.albera.bitmarket.api.client.ApiClientHolder;
import com.albera.bitmarket.net.response.BaseResp;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.bitmarket.ui.authentication.fragment.FingerprintFragment;
import com.albera.bitmarket.ui.authentication.fragment.TouchLockFragment;
import com.albera.bitmarket.ui.home.activity.BaseActivity;
import com.albera.core.event.EventCenter;
import com.albera.core.model.LoginResultModel;
import com.albera.core.util.AccountStore;
import com.albera.core.util.LocalStore;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LockScreenActivity extends BaseActivity implements FingerprintFragment.FingerprintListener {
    FingerprintManagerCompat fingerprintManager;
    /**
     * Becomes true once the user unlocks or logs out from here, and from then on a back press no
     * longer triggers the server logout.
     */
    boolean locked;
    /**
     * Mode 0 means a failed check or a back press ends the session, and any other value only
     * closes the screen. The value comes from the "isReset" extra, or stays 0 when that extra is
     * absent.
     */
    int resetMode;

    /**
     * The response is ignored, so success and error both run the same cleanup: the fingerprint
     * flag is turned off, false is posted on the login channel, the login model is replaced with
     * an empty one and the screen finishes.
     */
    private void clearLoginState(BaseResp baseResp) {
        LocalStorage.Companion.getInstance().putString("key_is_fp_open", "false");
        EventCenter.getInstance().getChannel("event_key_login_success").postValue(false);
        AccountStore.INSTANCE.setLoginModel(new LoginResultModel());
        finish();
    }

    @Override
    public void onVerifyFailed() {
        // In mode 0 the login screen opens at once. Local login state is only cleared when the
        // server logout response or error arrives on the main thread.
        if (resetMode == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            ApiClientHolder.getInstance().createService(UserServes.class).logout(AccountStore.INSTANCE.getUser().getToken()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResp ->
                    clearLoginState(baseResp), throwable ->
                    clearLoginState(null)
            );
        } else {
            // Outside mode 0 a failed check just closes the screen and keeps the session.
            super.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    public void onSuccess() {
        locked = true;
        // Clears the app-wide lock flag before closing, and locked is already true so no later
        // back press here logs out.
        MyApplication.getInstance().setLockRequired(false);
        finish();
    }

    /**
     * Logs out locally only, with no server call. The stored lock pass is always blanked, but the
     * fingerprint flag is turned off only on devices without fingerprint hardware.
     */
    public void logout(View view) {
        locked = true;
        MyApplication.getInstance().setLoggedIn(false);
        AccountStore.INSTANCE.setLoginModel(new LoginResultModel());
        if (!fingerprintManager.isHardwareDetected()) {
            LocalStorage.Companion.getInstance().putString("key_is_fp_open", "false");
        }
        LocalStorage.Companion.getInstance().putString("key_lock_pass", "");
        startActivity(new Intent(this.context, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The server logout runs in the background and its callbacks clear local state when they
        // arrive. super.onBackPressed below runs at once without waiting for them.
        if (!this.locked && resetMode == 0) {
            ApiClientHolder.getInstance().createService(UserServes.class).logout(AccountStore.INSTANCE.getUser().getToken()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResp -> {
                LocalStorage.Companion.getInstance().putString("key_is_fp_open", "false");
                EventCenter.getInstance().getChannel("event_key_login_success").postValue(false);
                AccountStore.INSTANCE.setLoginModel(new LoginResultModel());
            }, throwable -> {
                LocalStorage.Companion.getInstance().putString("key_is_fp_open", "false");
                EventCenter.getInstance().getChannel("event_key_login_success").postValue(false);
                AccountStore.INSTANCE.setLoginModel(new LoginResultModel());
            });
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isReset")) {
            resetMode = getIntent().getIntExtra("isReset", 0);
        }
        FragmentTransaction beginTransaction = obtainFragmentManager().beginTransaction();
        // The manager is created before the saved-state return, so logout can still query the
        // hardware after the activity is recreated.
        fingerprintManager = FingerprintManagerCompat.from(this.context);
        // On recreation the fragment manager restores the earlier fragment by itself, and adding
        // another one here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        if (fingerprintManager.isHardwareDetected()) {
            beginTransaction.add(R.id.container, FingerprintFragment.newInstance(resetMode));
        } else {
            beginTransaction.add(R.id.container, TouchLockFragment.newInstance(resetMode));
        }
        // commitAllowingStateLoss lets the add go through even if the state has already been
        // saved, at the cost of losing the add if that save is later restored.
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fingerprintManager != null) {
            fingerprintManager = null;
        }
    }
}
