/*
 * Runs the phone bind or phone replace flow: the is_bind extra picks between them, and every
 * server call goes through one lazily made PhoneBindPresenter whose answer returns in
 * showPhoneBind. Entering a number requests an SMS code and, on success, shows the code hub;
 * submitting that code sends the bind request. The first successful answer, while scyToken is
 * still empty, opens the verification dialog and stores the returned scyToken; the verified resend
 * then succeeds with the token set and finishes with RESULT_OK. A -34 answer instead switches to
 * the screen chosen by the returned bind type.
 */
package com.albera.bitmarket.biz.account.authentication.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.albera.bitmarket.biz.account.authentication.common.BaseAuthActivity;
import com.albera.bitmarket.biz.account.authentication.common.BindResultFragment;
import com.albera.bitmarket.biz.account.authentication.common.SafeAuthHubFragment2;
import com.albera.bitmarket.biz.account.authentication.email.BindPhoneEmailFragment;
import com.albera.bitmarket.biz.account.data.Provider;
import com.albera.bitmarket.biz.account.security.AuthDialogFragment;
import com.albera.bitmarket.callback.PhoneBindPresenter;
import com.albera.bitmarket.common.ErrorResponseHandler;
import com.albera.bitmarket.net.request.AuthPhoneRequest;
import com.albera.bitmarket.net.response.PhoneBindResult;
import com.albera.core.BaseApplication;
import com.albera.core.model.BaseRespondModel;
import com.albera.core.util.UserSessionManager;

public class PhoneAuthActivity extends BaseAuthActivity implements BindPhoneEmailFragment.BindPhoneListener, PhoneBindPresenter.PhoneBindView, SafeAuthHubFragment2.Listener {

    /**
     * True when replacing a phone; it selects rebindPhone over bindPhone and PHONE_REPLACE over
     * PHONE_BIND as the code type.
     */
    private boolean isBind;
    private String phone;
    private String areaCode;
    private String phoneCode;
    /**
     * Empty means the next successful bind answer is the first step and must open the verification
     * dialog; filled from that answer and sent back with the MFA result.
     */
    private String scyToken = "";
    /**
     * Kept from the number form so bind type 21 can rebuild the form with the same choice.
     */
    private boolean withEmail;
    private SafeAuthHubFragment2 hubFragment;
    private PhoneBindPresenter authSender;

    /**
     * Starts a fresh two-step bind: clearing scyToken makes the next success open the verification
     * dialog instead of finishing.
     */
    private void submitPhoneRequest() {
        AuthPhoneRequest request = new AuthPhoneRequest();
        request.local = BaseApplication.getInstance().localeConfig.localKey;
        request.phone = phone;
        request.areaCode = areaCode;
        request.phoneCode = phoneCode;
        scyToken = "";

        if (isBind)
            getAuthSender().rebindPhone(request);
        else
            getAuthSender().bindPhone(request);
    }

    private void dismissHubFragment() {
        if (hubFragment != null) {
            hubFragment.dismiss();
        }
    }

    /**
     * Closes a dialog tagged "pass" if one is shown; dismissAllowingStateLoss lets this run even
     * after the activity state is saved, and any exception is dropped so the bind-type switch
     * still goes ahead.
     */
    private void dismissPassDialog() {
        try {
            Fragment passDialog = getSupportFragmentManager().findFragmentByTag("pass");
            if (passDialog != null && passDialog instanceof DialogFragment) {
                ((DialogFragment) passDialog).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the add-phone flow; onCreate reads is_bind as false and shows the number form.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PhoneAuthActivity.class);
        intent.putExtra("is_bind", false);
        return intent;
    }

    /**
     * Opens the replace flow; onCreate passes these two extras to BindResultFragment to show the
     * current phone.
     */
    public static Intent createBindIntent(Context context, String phone, String areaCode) {
        Intent intent = new Intent(context, PhoneAuthActivity.class);
        intent.putExtra("is_bind", true);
        intent.putExtra("arg_phone", phone);
        intent.putExtra("arg_area_code", areaCode);
        return intent;
    }

    /**
     * Created on first use so all requests share one presenter, which reports back through
     * showPhoneBind.
     */
    private PhoneBindPresenter getAuthSender() {
        if (authSender == null) {
            authSender = new PhoneBindPresenter(this);
        }

        return authSender;
    }

    /**
     * Resend answer: success restarts the hub countdown, failure shows the server error. Needs
     * hubFragment already set by showHubOnSuccess or showBindTypeFlow.
     */
    private void handleSendResult(BaseRespondModel baseRespondModel) {
        if (baseRespondModel.getSuccess()) {
            hubFragment.startTimeTicking();
        } else {
            ErrorResponseHandler.showErrorToast(baseRespondModel, this);
        }
    }

    /**
     * The code hub for the new number is built and added only after the SMS request succeeded.
     */
    private void showHubOnSuccess(BaseRespondModel baseRespondModel, String newPhoneAreaCode, String newPhone) {
        if (baseRespondModel.getSuccess()) {
            hubFragment = SafeAuthHubFragment2.Factory.newPhoneInstance(newPhoneAreaCode, newPhone);
            addFragment(hubFragment);
        } else {
            ErrorResponseHandler.showErrorToast(baseRespondModel, this);
        }
    }

    /**
     * Fragment and toast work is posted to the UI thread, whichever thread the callback runs on.
     */
    private void handleSendResultOnUi(BaseRespondModel baseRespondModel) {
        runOnUiThread(() -> handleSendResult(baseRespondModel));
    }

    private void showHubOnUiThread(String newAreaCode, String newPhone, BaseRespondModel baseRespondModel) {
        runOnUiThread(() -> showHubOnSuccess(baseRespondModel, newAreaCode, newPhone));
    }

    /**
     * Second step: after a passed check, sends the same phone, area code and SMS code again with
     * the MFA token and the scyToken from the first answer, so showPhoneBind takes its finishing
     * branch. A failed check only closes the dialog.
     */
    private void onVerifyResult(AuthDialogFragment dialogFragment, boolean pass, String mfaToken) {
        dialogFragment.dismiss();
        if (pass) {
            AuthPhoneRequest request = new AuthPhoneRequest();
            request.local = BaseApplication.getInstance().localeConfig.localKey;
            request.phone = phone;
            request.areaCode = areaCode;
            request.phoneCode = phoneCode;
            request.mfaToken = mfaToken;
            request.scyToken = scyToken;

            if (isBind)
                getAuthSender().rebindPhone(request);
            else
                getAuthSender().bindPhone(request);
        }
    }

    /**
     * Requests an SMS code for the typed number; the hub appears only if this request succeeds.
     */
    private void sendPhoneCode(String newAreaCode, String newPhone) {
        String type = isBind ? "PHONE_REPLACE" : "PHONE_BIND";
        Provider.getInstance().requestSmsCode(newPhone, newAreaCode, type, "", model -> showHubOnUiThread(newAreaCode, newPhone, model));
    }

    private void showVerifyDialog(PhoneBindResult phoneBindResult) {
        // Bit flags: 1 = phone code, 2 = email code, 4 = TOTP code
        int authType = 0;
        if (phoneBindResult.getNeedEmailCode()) {
            authType = authType | 2;
        }

        if (phoneBindResult.getNeedPhoneCode()) {
            authType = authType | 1;
        }

        if (phoneBindResult.getNeedTotpCode()) {
            authType = authType | 4;
        }

        // Example: email and TOTP needed gives authType 2 | 4 = 6; all three give 7.
        AuthDialogFragment dialogFragment = AuthDialogFragment.newInstance(authType, isBind ? "PHONE_REPLACE" : "PHONE_BIND");
        dialogFragment.updateContacts(phoneBindResult.getEmail(), phoneBindResult.getPhone());

        dialogFragment.setResultCallback((m, pass, mfa) -> onVerifyResult(m, pass, mfa));
        dialogFragment.show(getSupportFragmentManager(), "AuthDialogFragment");
    }

    /**
     * Switches screens for the bind type in a -34 answer after closing any hub and pass dialog. 21
     * returns to the number form; 22 and 23 build a new hub, register this activity as its
     * listener and add it.
     */
    private void showBindTypeFlow(int bindType) {
        dismissHubFragment();
        dismissPassDialog();

        switch (bindType) {
            case 21:
                addFragment(BindPhoneEmailFragment.newInstance("phone", withEmail));
                return;

            case 22:
                hubFragment = SafeAuthHubFragment2.Factory.newResendInstance();
                break;

            case 23:
                hubFragment = SafeAuthHubFragment2.Factory.newEmailInstance("");
                break;

            default:
                break;
        }
        hubFragment.setListener(this);
        addFragment(hubFragment);
    }


    /**
     * Hub submit: only type 21 carries an SMS code; other types resend with the code already
     * stored.
     */
    @Override
    public void onSubmit(int type, String code) {
        if (type == 21) this.phoneCode = code;
        submitPhoneRequest();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBack(int type) {
        // Keeps the inherited fragmentDepth count in step when a child fragment pops itself.
        fragmentDepth--;
    }

    /**
     * Number form submit: the number and email choice are stored first, since onResend and both
     * bind requests read these fields later.
     */
    @Override
    public void onSubmit(String type, String phone, String areaCode, boolean withEmail) {
        this.withEmail = withEmail;
        this.phone = phone;
        this.areaCode = areaCode;
        sendPhoneCode(areaCode, phone);
    }

    /**
     * Resends to the stored number and, on success, restarts the existing hub's timer instead of
     * adding a new hub.
     */
    @Override
    public void onResend() {
        String type = isBind? "PHONE_REPLACE" : "PHONE_BIND";
        Provider.getInstance().requestSmsCode(phone, areaCode, type, "", model -> handleSendResultOnUi(model));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras nothing is added, so only launches built by createIntent or
        // createBindIntent show a first screen. withEmail is still false here.
        if (getIntent().getExtras() != null) {
            isBind = getIntent().getBooleanExtra("is_bind", false);
            if (isBind) {
                addFragment(BindResultFragment.newInstance("phone", getIntent().getStringExtra("arg_phone"),
                        getIntent().getStringExtra("arg_area_code"), true));
            } else {
                addFragment(BindPhoneEmailFragment.newInstance("phone", withEmail));
            }
        }
    }

    /**
     * Order matters: scyToken is tested before it is overwritten, so the first success opens the
     * dialog and the verified second success finishes.
     */
    @Override
    public void showPhoneBind(BaseRespondModel<PhoneBindResult> baseRespondModel) {
        if (baseRespondModel.getSuccess()) {
            if (scyToken.isEmpty()) {
                showVerifyDialog(baseRespondModel.getData());
            } else {
                // Finish: resets fragmentDepth, sets the inherited returnResult flag, writes the
                // new phone into the session user and returns RESULT_OK.
                fragmentDepth = 0;
                returnResult = true;
                UserSessionManager.INSTANCE.getUser().setFooter(phone);
                UserSessionManager.INSTANCE.getUser().setClickable(true);
                setResult(Activity.RESULT_OK);
                addFragment(BindResultFragment.newInstance("phone", phone, areaCode, false));
            }
            // Taken after either branch; submitPhoneRequest clears it again before any new
            // attempt.
            scyToken = baseRespondModel.getData().getScyToken();

        } else if (baseRespondModel.getCode() == -34) {
            showBindTypeFlow(baseRespondModel.getData().getBindType());

        } else {
            ErrorResponseHandler.showErrorToast(baseRespondModel, this);
        }
    }
}
