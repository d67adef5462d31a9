/*
 * Runs the email bind or replace flow on top of BaseAuthActivity's fragment stack. The user enters
 * an address, a code is sent to it, and the code entered in the SafeAuthHubFragment is submitted
 * through AuthEmailPresenter. The first successful response opens an AuthDialogFragment for extra
 * verification and returns a scyToken; the second submission, carrying that token and the dialog's
 * mfaToken, completes the flow. On completion the AccountStore user info is updated and the result
 * screen is shown with RESULT_OK set.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.albera.bitmarket.biz.account.data.Provider;
import com.albera.bitmarket.biz.account.security.AuthDialogFragment;
import com.albera.bitmarket.presenter.AuthEmailPresenter;
import com.albera.bitmarket.net.request.AuthEmailRequest;
import com.albera.bitmarket.net.response.EmailBindResult;
import com.albera.bitmarket.ui.authentication.fragment.BindPhoneEmailFragment;
import com.albera.bitmarket.ui.authentication.fragment.BindResultFragment;
import com.albera.bitmarket.ui.authentication.fragment.SafeAuthHubFragment;
import com.albera.bitmarket.util.ErrorHandler;
import com.albera.bitmarket.util.ToastUtil;
import com.albera.core.BaseApplication;
import com.albera.core.model.BaseRespondModel;
import com.albera.core.util.AccountStore;

public class EmailAuthActivity extends BaseAuthActivity implements BindPhoneEmailFragment.BindPhoneListener, SafeAuthHubFragment.HubListener, AuthEmailPresenter.AuthListener {

    /**
     * Passed to BindPhoneEmailFragment; set once onBindResult is called.
     */
    boolean mailVerified;
    private SafeAuthHubFragment safeAuthHub;
    String email;
    String emailCode;
    AuthEmailPresenter authPresenter;
    boolean isBind;
    /**
     * Empty marks the first submission; onEmailBound stores the token from each success and
     * submitAuthRequest clears it to start over.
     */
    private String scyToken = "";


    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, EmailAuthActivity.class);
        intent.putExtra("is_bind", false);
        return intent;
    }

    public static Intent newBindIntent(Context context, String is_mail) {
        Intent intent = new Intent(context, EmailAuthActivity.class);
        intent.putExtra("is_bind", true);
        intent.putExtra("is_mail", is_mail);
        return intent;
    }


    /**
     * step picks the screen: 1 does nothing, 3 pushes the address form, and 2 builds a new hub and
     * falls into the default, which pushes the current safeAuthHub. Any open hub and any dialog
     * tagged "pass" are dismissed first.
     */
    public void showBindStep(int step, int bindType, String phoneNumber, String areaCode) {
        if (safeAuthHub != null) {
            safeAuthHub.dismiss();
        }

        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("pass");
            if (fragment != null && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        } catch (Exception e) {
        }

        switch (step) {
            case 1:
                break;
            case 3:
                pushFragment(BindPhoneEmailFragment.newInstance("email", mailVerified));
                break;
            case 2:
                safeAuthHub = SafeAuthHubFragment.newGoogleInstance(bindType);
                // falls through: the new hub is shown below
            default:
                safeAuthHub.setListener(this);
                pushFragment(safeAuthHub);
                break;
        }
    }


    private void onSafeAuthResult(BaseRespondModel model) {
        if (model.getSuccess()) {
            safeAuthHub.onCodeResent();
        } else {
            ErrorHandler.handle(model, this);
        }
    }

    private void onResendResult(BaseRespondModel model) {
        // Handled on the UI thread because onSafeAuthResult updates the hub fragment.
        this.runOnUiThread(() -> {
            this.onSafeAuthResult(model);
        });
    }

    // 2FA表单
    @Override
    public void onCodeSubmitted(int bindType, int authType, String code) {
        // authType 1 stores the code as the email code and 2 keeps the earlier one; either way the
        // request is resent from the first phase.
        switch (authType) {
            case 1:
                this.emailCode = code;
                break;
            case 2:
                break;
        }
        submitAuthRequest();
    }

    private void submitAuthRequest() {
        AuthEmailRequest request = new AuthEmailRequest();
        request.local = BaseApplication.getInstance().config.localKey;
        request.email = email;
        request.emailCode = emailCode;
        // Clearing the token makes the next success open the verification dialog again.
        scyToken = "";
        if (isBind) {
            getAuthPresenter().replaceEmail(request);
        } else {
            getAuthPresenter().bindEmail(request);
        }
    }

    private void submitEmailAuth(AuthDialogFragment dialog, boolean confirmed, String mfaToken) {
        dialog.dismiss();
        // A cancelled dialog sends nothing.
        if (confirmed) {
            AuthEmailRequest request = new AuthEmailRequest();
            request.local = BaseApplication.getInstance().config.localKey;
            request.email = email;
            request.emailCode = emailCode;
            request.mfaToken = mfaToken;
            request.scyToken = scyToken;
            if (isBind) {
                getAuthPresenter().replaceEmail(request);
            } else {
                getAuthPresenter().bindEmail(request);
            }

        }
    }

    // 弹窗回掉
    @Override
    public void onHubDismissed(int nextStep) {
        // The hub left without a back press, so the depth is lowered to keep back navigation in
        // step.
        fragmentDepth--;
    }

    @Override
    public void onBindResult(boolean requestEmailVerify, String msg) {
        ToastUtil.show(msg);
        this.mailVerified = true;
        // When a new email verification is requested, the stored address and code are dropped
        // before resubmitting.
        if (requestEmailVerify) {
            this.email = null;
            this.emailCode = null;
        }

        this.submitAuthRequest();
    }

    @Override
    public void submitBind(String areaCode, String email, String phoneOrEmailOrInvitation, boolean pass) {
        this.email = email;
        this.sendEmailCode(email);
    }

    public void sendEmailCode(String email) {
        // The code type is EMAIL_REPLACE when changing an existing address and EMAIL_BIND
        // otherwise; onResendRequested makes the same choice.
        String type = isBind ? "EMAIL_REPLACE" : "EMAIL_BIND";
        Provider.getInstance().sendEmailCode(this.email, type, "", (model) -> {
            onEmailVerifyResult(email, model);
        });
    }

    private void onEmailVerifyResult(String email, BaseRespondModel model) {
        this.runOnUiThread(() -> {
            showSafeAuthHub(model, email);
        });
    }

    private void showSafeAuthHub(BaseRespondModel model, String email) {
        // On success the hub opens in email mode for the address just used.
        if (model.getSuccess()) {
            SafeAuthHubFragment fragment = SafeAuthHubFragment.newEmailInstance(2, email);
            fragment.skipVerify = Boolean.TRUE;
            safeAuthHub = fragment;
            this.pushFragment(fragment);
        } else {
            ErrorHandler.handle(model, this);
        }
    }

    // 重新发送邮箱
    @Override
    public void onResendRequested() {
        String type = isBind ? "EMAIL_REPLACE" : "EMAIL_BIND";
        Provider.getInstance().sendEmailCode(email, type, "", (model) -> {
            onResendResult(model);
        });
    }

    @Override
    public void onBackClicked() {
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            // The bind flag picks the first screen: the current address from "is_mail" shown by
            // BindResultFragment, or the address form.
            this.isBind = getIntent().getBooleanExtra("is_bind", false);
            if (isBind) {
                pushFragment(BindResultFragment.newInstance("email", getIntent().getStringExtra("is_mail"), true));
            } else {
                pushFragment(BindPhoneEmailFragment.newInstance("email", mailVerified));
            }
        }

    }

    public AuthEmailPresenter getAuthPresenter() {
        // Created on first use and reused afterwards.
        if (authPresenter == null) {
            authPresenter = new AuthEmailPresenter(this);
        }
        return authPresenter;
    }

    @Override
    public void onEmailBound(BaseRespondModel<EmailBindResult> model) {
        if (model.getSuccess()) {
            // First success: scyToken is still empty, so the verification dialog opens. Second
            // success: the token is set, so the flow completes; zeroing the depth before the push
            // leaves it at 1, and one back press from the result screen finishes with RESULT_OK.
            if (scyToken.isEmpty()) {
                showAuthDialog(model.getData());
            } else {
                shouldSetResult = true;
                fragmentDepth = 0;
                setResult(Activity.RESULT_OK);
                AccountStore.INSTANCE.getUserInfo().setEmail(email);
                AccountStore.INSTANCE.getUserInfo().setEmailBound(true);
                pushFragment(BindResultFragment.newInstance("email", email, false));
            }

            // Stored after either branch, so the dialog's submission carries it.
            scyToken = model.getData().getScyToken();
        } else if (model.getCode() == -34) {
            EmailBindResult result = model.getData();
            showBindStep(result.getBindType(), 2, null, null);

        } else {
            //get Bind error
            ErrorHandler.handle(model, this);
        }
    }

    private void showAuthDialog(EmailBindResult result) {
        // Flags combine bitwise: phone 1, email 2, TOTP 4; e.g. email plus TOTP gives 6.
        int authType = 0;
        if (result.getNeedEmailCode()) {
            authType |= 2;
        }

        if (result.getNeedPhoneCode()) {
            authType |= 1;
        }

        if (result.getNeedTotpCode()) {
            authType |= 4;
        }

        String bindCode = isBind ? "EMAIL_REPLACE" : "EMAIL_BIND";
        AuthDialogFragment dialog = AuthDialogFragment.newInstance(authType, bindCode);
        dialog.setContacts(result.getEmail(), result.getPhone());
        dialog.setOnResultListener((resultDialog, confirmed, mfaToken) -> {
            submitEmailAuth(resultDialog, confirmed, mfaToken);
        });
        // Shown on the activity's fragment manager under a fixed tag.
        dialog.show(fragmentManager, "AuthDialogFragment");
    }

}
