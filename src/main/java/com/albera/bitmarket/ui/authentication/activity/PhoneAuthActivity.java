/*
 * Binds a new phone number to the account, or replaces the current one when the "is_bind" extra is
 * true. The number form reports through submitBind, which asks Provider to send an SMS code, and a
 * successful send opens SafeAuthHubFragment to collect that code. onCodeSubmitted stores the code,
 * and sendPhoneRequest posts the bind or replace request with an emptied scyToken. In
 * onBindResponse, a success while scyToken is empty opens AuthDialogFragment for the extra codes
 * the server asks for, and the token from that response is kept. The dialog's result resends the
 * request with mfaToken and the kept scyToken, and a success at that stage updates the stored user
 * and shows the result screen. Error code -34 instead routes to handleBindType, which opens the
 * step for that bind type.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.albera.bitmarket.biz.account.data.Provider;
import com.albera.bitmarket.biz.account.security.AuthDialogFragment;
import com.albera.bitmarket.presenter.PhoneBindPresenter;
import com.albera.bitmarket.net.request.AuthPhoneRequest;
import com.albera.bitmarket.net.response.PhoneBindResult;
import com.albera.bitmarket.ui.authentication.fragment.BindPhoneEmailFragment;
import com.albera.bitmarket.ui.authentication.fragment.BindResultFragment;
import com.albera.bitmarket.ui.authentication.fragment.SafeAuthHubFragment;
import com.albera.bitmarket.util.ErrorHandler;
import com.albera.bitmarket.util.ToastUtil;
import com.albera.core.BaseApplication;
import com.albera.core.model.BaseRespondModel;
import com.albera.core.util.AccountStore;

public class PhoneAuthActivity extends BaseAuthActivity implements BindPhoneEmailFragment.BindPhoneListener, SafeAuthHubFragment.HubListener, PhoneBindPresenter.PhoneBindView {

    /**
     * This value is passed to BindPhoneEmailFragment. It is overwritten by submitBind and forced
     * true by onBindResult.
     */
    boolean emailBound;
    String phone;
    String phoneCode;
    String areaCode;
    /**
     * Set from the "is_bind" extra. It picks replacePhone or bindPhone and the "PHONE_REPLACE" or
     * "PHONE_BIND" code type.
     */
    boolean isReplace;

    private SafeAuthHubFragment authHubFragment;

    /**
     * An empty value means the next successful bind response opens the auth dialog, and a
     * non-empty one means that response completes the flow. sendPhoneRequest empties it, and each
     * successful response refills it.
     */
    private String scyToken = "";

    private PhoneBindPresenter phonePresenter;

    /**
     * The dialog is always dismissed. Only when show is true is the request resent, and this time
     * it carries the dialog's mfaToken and the scyToken kept from the first response.
     */
    private void sendPhoneAuth(AuthDialogFragment dialog, boolean show, String mfaToken) {
        dialog.dismiss();
        if (show) {
            AuthPhoneRequest request = new AuthPhoneRequest();
            request.local = BaseApplication.b().a.localKey;
            request.phone = phone;
            request.areaCode = areaCode;
            request.phoneCode = phoneCode;
            request.mfaToken = mfaToken;
            request.scyToken = scyToken;
            if (isReplace) {
                getPhonePresenter().replacePhone(request);
            } else {
                getPhonePresenter().bindPhone(request);
            }
        }
    }

    private void showAuthDialog(PhoneBindResult phoneBindResult) {
        // required codes as bit flags: 1 phone, 2 email, 4 authenticator
        int i = phoneBindResult.getNeedEmailCode() ? 2 : 0;
        if (phoneBindResult.getNeedPhoneCode()) {
            i |= 1;
        }
        if (phoneBindResult.getNeedTotpCode()) {
            i |= 4;
        }

        // For example, needing email and authenticator codes but no phone code gives 2 | 4 = 6.
        AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(i, isReplace ? "PHONE_REPLACE" : "PHONE_BIND");
        authDialogFragment.setContacts(phoneBindResult.getEmail(), phoneBindResult.getPhone());
        authDialogFragment.setOnResultListener((dialog, show, mfaToken) -> sendPhoneAuth(dialog, show, mfaToken));
        authDialogFragment.show(fragmentManager, "AuthDialogFragment");
    }

    /**
     * First-stage request with no mfaToken. Emptying scyToken makes a successful reply open the
     * auth dialog rather than finish.
     */
    private void sendPhoneRequest() {
        AuthPhoneRequest authPhoneRequest = new AuthPhoneRequest();
        authPhoneRequest.local = BaseApplication.b().a.localKey;
        authPhoneRequest.phone = phone;
        authPhoneRequest.areaCode = areaCode;
        authPhoneRequest.phoneCode = phoneCode;
        scyToken = "";
        if (isReplace) {
            getPhonePresenter().replacePhone(authPhoneRequest);
        } else {
            getPhonePresenter().bindPhone(authPhoneRequest);
        }
    }

    public static Intent newBindIntent(Context context) {
        Intent intent = new Intent(context, PhoneAuthActivity.class);
        intent.putExtra("is_bind", false);
        return intent;
    }

    /**
     * Despite the key name, true here marks replace mode, and the current number and area code are
     * shown on the first screen.
     */
    public static Intent newReplaceIntent(Context context, String str, String areaCode) {
        Intent intent = new Intent(context, PhoneAuthActivity.class);
        intent.putExtra("is_bind", true);
        intent.putExtra("arg_phone", str);
        intent.putExtra("arg_area_code", areaCode);
        return intent;
    }

    /**
     * The hub is kept in authHubFragment so that onResendRequested can restart its countdown
     * later.
     */
    private void showAuthHub(BaseRespondModel baseRespondModel, String str) {
        if (baseRespondModel.getSuccess()) {
            SafeAuthHubFragment newPhoneInstance = SafeAuthHubFragment.newPhoneInstance(2, str, this.areaCode);
            newPhoneInstance.skipVerify = Boolean.TRUE;
            authHubFragment = newPhoneInstance;
            pushFragment(newPhoneInstance);
        } else {
            ErrorHandler.handle(baseRespondModel, this);
        }
    }

    /**
     * Assumes authHubFragment was already set by showAuthHub or handleBindType.
     */
    private void refreshAuthHub(BaseRespondModel baseRespondModel) {
        if (baseRespondModel.getSuccess()) {
            authHubFragment.startCountdown();
        } else {
            ErrorHandler.handle(baseRespondModel, this);
        }
    }

    private void handleVerifyResult(final BaseRespondModel response) {
        // runOnUiThread runs the work at once when already on the UI thread and posts it
        // otherwise, so the callback's thread does not matter.
        runOnUiThread(() -> refreshAuthHub(response));
    }

    private void handleSendResult(final String phone, final BaseRespondModel model) {
        runOnUiThread(() -> showAuthHub(model, phone));
    }

    public void sendVerificationCode(String str) {
        String str2 = isReplace ? "PHONE_REPLACE" : "PHONE_BIND";
        final String phone = str;
        // The SMS goes to this.phone, while str only reaches the hub. submitBind sets this.phone
        // to the same value before calling this.
        Provider.getInstance().sendSmsCode(this.phone, areaCode, str2, "", model -> handleSendResult(phone, model));
    }

    @Override
    public void onBindResult(boolean phoneChanged, String phone) {

        ToastUtil.show(phone);
        emailBound = true;
        // When phoneChanged is true, phone and phoneCode are cleared, so the request resent below
        // carries null for both.
        if (phoneChanged) {
            this.phone = null;
            this.phoneCode = null;
        }
        sendPhoneRequest();
    }

    /**
     * First closes any open hub and any dialog tagged "pass", and a failure while doing so is
     * ignored so it cannot block the next step.
     */
    public void handleBindType(int i, int i2, String str, String str2) {
        SafeAuthHubFragment safeAuthHubFragment = authHubFragment;
        if (safeAuthHubFragment != null) {
            safeAuthHubFragment.dismiss();
        }
        try {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("pass");
            if (findFragmentByTag != null && (findFragmentByTag instanceof DialogFragment)) {
                ((DialogFragment) findFragmentByTag).dismiss();
            }
        } catch (Exception ignored) {
        }

        // Type 1 shows the phone form again. Type 2 opens an authenticator hub and type 3 opens an
        // email hub with i2 and str, and both new hubs report to this activity.
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    authHubFragment = SafeAuthHubFragment.newEmailInstance(i2, str);
                }
            } else {
                authHubFragment = SafeAuthHubFragment.newGoogleInstance(i2);
            }
            authHubFragment.setListener(this);
            pushFragment(authHubFragment);
            return;
        }
        pushFragment(BindPhoneEmailFragment.newInstance("phone", emailBound));
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void submitBind(String str, String phone, String areaCode, boolean emailBound) {
        // The fields are stored before sendVerificationCode because that method and later requests
        // read them from here.
        this.emailBound = emailBound;
        this.phone = phone;
        this.areaCode = areaCode;
        sendVerificationCode(phone);
    }


    @Override
    public void onResendRequested() {
        String str = isReplace ? "PHONE_REPLACE" : "PHONE_BIND";
        // A resend uses the stored phone and area code, and its success only restarts the hub's
        // countdown.
        Provider.getInstance().sendSmsCode(this.phone, this.areaCode, str, "", model -> handleVerifyResult(model));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no extras nothing is pushed. newBindIntent always adds extras, so it always leads
        // to the number form.
        if (getIntent().getExtras() != null) {
            boolean booleanExtra = getIntent().getBooleanExtra("is_bind", false);
            this.isReplace = booleanExtra;
            if (booleanExtra) {
                pushFragment(BindResultFragment.newInstanceWithAreaCode("phone", getIntent().getStringExtra("arg_phone"), getIntent().getStringExtra("arg_area_code"), true));
            } else {
                pushFragment(BindPhoneEmailFragment.newInstance("phone", this.emailBound));
            }
        }
    }

    @Override
    public void onHubDismissed(int i) {
        // Matches the depth to the hub that has just closed.
        fragmentDepth--;
    }

    /**
     * Created on first use and reused after that.
     */
    public PhoneBindPresenter getPhonePresenter() {
        if (phonePresenter == null) {
            phonePresenter = new PhoneBindPresenter(this);
        }
        return phonePresenter;
    }

    @Override
    public void onBindResponse(BaseRespondModel<PhoneBindResult> baseRespondModel) {
        if (baseRespondModel.getSuccess()) {
            if (scyToken.isEmpty()) {
                showAuthDialog(baseRespondModel.getData());
            } else {
                // Second-stage success: the depth is reset, the stored user gets the new number
                // and bound flag, and the result is set to -1 (Activity.RESULT_OK).
                fragmentDepth = 0;
                shouldSetResult = true;
                AccountStore accountStore = AccountStore.INSTANCE;
                accountStore.getUser().setPhone(phone);
                accountStore.getUser().setPhoneBound(true);
                setResult(-1);
                pushFragment(BindResultFragment.newInstanceWithAreaCode("phone", phone, areaCode, false));
            }
            // Runs after both branches, so the token from the first success is the one sent with
            // the dialog's follow-up request.
            scyToken = baseRespondModel.getData().getScyToken();
        } else if (baseRespondModel.getCode() == -34) {
            handleBindType(baseRespondModel.getData().getBindType(), 2, null, null);
        } else {
            ErrorHandler.handle(baseRespondModel, this);
        }
    }


    @Override
    public void onCodeSubmitted(int i, int i2, String str) {
        // The condition reduces to i2 == 0. Only then does the submitted code replace phoneCode,
        // and any other i2 resends with the stored code.
        if (i2 != 2 && i2 == 0) {
            phoneCode = str;
        }
        sendPhoneRequest();
    }
}
