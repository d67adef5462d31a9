/*
 * Runs an identity verification flow as a stack of fragments pushed onto this activity. onCreate
 * asks UserKycPresenter for the user's current status, and the answer picks the first screen:
 * status 0 starts the step form, status 3 shows the failed screen and keeps the returned data, and
 * any other status shows the result screen. The step fragments then call back through
 * IdentityStepListener, and each callback pushes the next screen. If loading fails, the
 * "arg_status" extra passed to newIntent decides the first screen. finishFlow, onNextStep and
 * onCancel zero fragmentDepth before they move on.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albera.bitmarket.presenter.UserKycPresenter;
import com.albera.bitmarket.net.response.UserKycResp;
import com.albera.bitmarket.ui.authentication.fragment.BindIdentityAFragment;
import com.albera.bitmarket.ui.authentication.fragment.BindIdentityBFragment;
import com.albera.bitmarket.ui.authentication.fragment.BindIdentityCFragment;
import com.albera.bitmarket.ui.authentication.fragment.BindIdentityDFragment;
import com.albera.bitmarket.ui.authentication.fragment.BindIdentityFailedFragment;
import com.albera.bitmarket.ui.authentication.fragment.BindIdentityResultFragment;
import com.albera.core.util.KeyboardUtils;

public class IdentityAuthActivity extends BaseAuthActivity implements BindIdentityAFragment.IdentityStepListener , UserKycPresenter.KycView{
    UserKycResp.DataBean kycData;

    /**
     * The status put here is read only by onError, as the fallback when the presenter's load
     * fails.
     */
    public static Intent newIntent(Context context, int i) {
        Intent intent = new Intent(context, IdentityAuthActivity.class);
        intent.putExtra("arg_status", i);
        return intent;
    }

    @Override
    public void onSubmitBackImage(Bundle bundle) {
        pushFragment(BindIdentityDFragment.newInstance(bundle));
    }

    @Override
    public void onSubmitIdentity(Bundle bundle) {
        // The identity step is the one that takes typed input, so the keyboard is hidden before
        // its next screen covers it.
        KeyboardUtils.hideKeyboard(this);
        pushFragment(BindIdentityBFragment.newInstance(bundle));
    }

    @Override
    public void onSubmitFrontImage(Bundle bundle) {
        pushFragment(BindIdentityCFragment.newInstance(bundle));
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void finishFlow() {
        // Works like onBack, except fragmentDepth is zeroed first, as onNextStep and onCancel also
        // do before they switch screens.
        fragmentDepth = 0;
        onBackPressed();
    }

    @Override
    public void onKycLoaded(UserKycResp userKycResp) {
        // An unsuccessful response pushes nothing, so no screen is added for it.
        if (userKycResp.isSuc()) {
            int kycStatus = userKycResp.getData().getKycStatus();
            if (kycStatus == 0) {

                pushFragment(BindIdentityAFragment.newInstance());
            } else if (kycStatus == 3) {

                pushFragment(BindIdentityFailedFragment.newInstance(kycStatus));
                // kycData is set only on this status-3 path, so getKycData returns null after any
                // other status.
                kycData = userKycResp.getData();
            } else {

                pushFragment(BindIdentityResultFragment.newInstance(kycStatus));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result arrives later through onKycLoaded on success or onError on failure.
        new UserKycPresenter(this).loadKyc();
    }

    @Override
    public void onError() {
        // The fallback follows the same split as onKycLoaded: a status of 0 from the intent starts
        // the form, and any other value goes to the result screen for that value.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("arg_status") == 0) {
            pushFragment(BindIdentityAFragment.newInstance());
        } else {
            pushFragment(BindIdentityResultFragment.newInstance(getIntent().getExtras().getInt("arg_status")));
        }

    }


    public UserKycResp.DataBean getKycData() {
        return kycData;
    }

    @Override
    public void onNextStep() {
        fragmentDepth = 0;
        pushFragment(BindIdentityAFragment.newInstance());
    }

    @Override
    public void onCancel() {
        fragmentDepth = 0;
        shouldSetResult = true;
        // Cancelling shows the result screen for status 2 and sets shouldSetResult, with the depth
        // reset so the flow starts over from this screen.
        pushFragment(BindIdentityResultFragment.newInstance(2));
    }

}
