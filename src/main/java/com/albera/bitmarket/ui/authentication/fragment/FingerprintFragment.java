/*
 * Verifies the user's fingerprint in one of three modes set by newInstance: plain verification,
 * switching fingerprint login on or off, or turning it on after a password reset. onCreate makes
 * and initializes the fingerprint manager, and that must happen before onCreateView, because
 * initViews checks the hardware and starts a first verification dialog right away. A success
 * updates the app's fingerprint flag, stores it as text, and tells the host's FingerprintListener,
 * which must be present at attach time. The password option leaves fingerprint use: it opens
 * login, asks the server to log out, then clears local login state and finishes the host.
 * onDestroy closes the dialog and cancels identification.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.api.client.ApiClientHolder;
import com.albera.bitmarket.biz.account.user.LoginActivity;
import com.albera.bitmarket.net.response.BaseResp;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.core.event.EventCenter;
import com.albera.core.model.LoginResultModel;
import com.albera.core.util.AccountStore;
import com.albera.core.util.LocalStore;

import lib.fingerprint.identify.core.manager.FingerprintManager;
import lib.fingerprint.identify.core.manager.callback.listener.FingerprintAuthCallback;
import lib.fingerprint.identify.core.manager.callback.listener.FingerprintErrorCallback;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 指纹界面
 */
public class FingerprintFragment extends BaseFragment {
    private static final String ARG_IS_RESET = "isReset";

    private FingerprintListener listener;
    private FingerprintManager fingerprintManager;
    private AlertDialog dialog;
    private TextView msgView;
    private TextView tipView;
    private int resetMode;   //0 默认 1 开启/关闭指纹 2 忘记密码后的指纹修改标记
    /**
     * Number of tries passed to each identification; onNotMatch reports how many are left.
     */
    private int maxAttempts = 3;

    public FingerprintFragment() {

    }

    /**
     * Builds a fresh callback for each identification start, so every dialog gets its own
     * handlers.
     */
    private FingerprintAuthCallback createAuthCallback() {
        return new FingerprintAuthCallback() {
            @Override
            public void onSucceed() {
                // Mode 1 flips the current flag and mode 2 forces it on; in mode 0, verification
                // leaves the flag unchanged.
                if (resetMode == 1) {
                    MyApplication.getInstance().setFingerprintOpen(!MyApplication.getInstance().isFingerprintOpen());
                } else if (resetMode == 2) {
                    MyApplication.getInstance().setFingerprintOpen(true);
                }
                // The flag is stored as the text "true" or "false", made by joining the boolean
                // with an empty string.
                LocalStorage.Companion.getDefault().putString("key_is_fp_open", MyApplication.getInstance().isFingerprintOpen() + "");
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.onSuccess();
            }

            @Override
            public void onFailed(boolean canRetry) {
                // Final failure goes only to the host; the dialog is left for the host or the
                // cancel button to handle.
                listener.onVerifyFailed();
            }

            @Override
            public void onStartFailed() {

            }

            @Override
            public void onNotMatch(int attemptLeft) {
                // With three allowed tries, a first mismatch shows this message with the remaining
                // count the library passes in.
                Toast.makeText(context, getString(R.string.fp_error_limit, attemptLeft), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        view.findViewById(R.id.finger_password).setOnClickListener(this::onPasswordClicked);
        view.findViewById(R.id.finger_printer).setOnClickListener(this::onFingerprintClicked);

        tipView = view.findViewById(R.id.tv_top_tip);
        msgView = view.findViewById(R.id.tv_msg);

        // Mode 0 is a plain login prompt with no extra message, while modes 1 and 2 explain the
        // change in msgView.
        if (resetMode == 0) {
            tipView.setText(R.string.fp_login);
            msgView.setVisibility(View.GONE);
        } else {
            if (resetMode == 1) {
                msgView.setText(R.string.fp_toggle);
                if (MyApplication.getInstance().isFingerprintOpen()) {
                    tipView.setText(R.string.fp_colse);
                } else {
                    tipView.setText(R.string.fp_open);
                }
            } else if (resetMode == 2) {
                tipView.setText(R.string.fp_init);
                // After a reset, the account name is shown and the password way out is hidden, so
                // fingerprint is the only choice.
                msgView.setText(AccountStore.Companion.getUser().getAccount());
                view.findViewById(R.id.finger_password).setVisibility(View.GONE);
            }
        }

        // Only start verification when the device supports it and has fingerprints enrolled
        if (fingerprintManager.isHardwareEnabled() && fingerprintManager.hasEnrolledFingerprints()) {
            showFingerprintDialog();
        } else {
            Toast.makeText(context, R.string.fp_dis_userable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the throwable's message in a short toast; used for both logout errors and fingerprint
     * manager errors.
     */
    private void showError(Throwable throwable) {
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void onCloseClicked(View v) {
        getHostActivity().onBackPressed();
    }

    /**
     * Opens login at once and calls logout on the server. Local login state is cleared when
     * that call emits or fails.
     */
    private void onPasswordClicked(View v) {
        Intent intent = new Intent(getHostActivity(), LoginActivity.class);
        startActivity(intent);
        // For example, if the network call fails, the error toast shows first and local state is
        // still cleared through onLogoutSuccess(null).
        ApiClientHolder.getInstance().create(UserServes.class).logout(AccountStore.Companion.getUser().getToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResp -> onLogoutSuccess(baseResp),
                        throwable -> {
                            showError(throwable);
                            onLogoutSuccess(null);
                        }
                );

    }

    private void onFingerprintClicked(View v) {
        showFingerprintDialog();
    }

    /**
     * The response is not read; this runs for both success and failure, with baseResp null on
     * failure.
     */
    private void onLogoutSuccess(BaseResp baseResp) {
        LocalStorage.Companion.getDefault().putString("key_is_fp_open", false + "");
        EventCenter.getInstance().getChannel("event_key_login_success").postValue(false);
        AccountStore.Companion.saveLoginResult(new LoginResultModel());
        // Finishing the host removes the fingerprint screen, so the login activity started earlier
        // stays on top.
        getHostActivity().finish();
    }

    /**
     * Cancel closes the dialog and also stops the scanner, so no late callback runs for the dialog
     * that was dismissed.
     */
    private void onCancelClicked(View v) {
        dialog.dismiss();
        fingerprintManager.cancelIdentify();
    }

    /**
     * @param flag 0 默认 1 开启/关闭指纹 2 忘记密码后的指纹修改标记
     */
    public static FingerprintFragment newInstance(int flag) {
        FingerprintFragment fragment = new FingerprintFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IS_RESET, flag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call makes a new dialog and starts a new identification, including repeat taps on the
     * fingerprint button.
     */
    private void showFingerprintDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        View dialogView = LayoutInflater.from(getHostActivity())
                .inflate(R.layout.account_touch_alert, null);
        builder.setView(dialogView);
        // The dialog field always points at the newest dialog, which is the one onSucceed and
        // onDestroy dismiss.
        dialog = builder.create();
        dialogView.findViewById(R.id.touch_cancel).setOnClickListener(this::onCancelClicked);
        dialog.show();

        // Identification starts only after the dialog is shown, so results always arrive while a
        // dialog is on screen.
        fingerprintManager.startIdentify(maxAttempts, createAuthCallback());
    }

    /**
     * Set on the manager in onCreate, so manager errors reach the user as a toast instead of being
     * lost.
     */
    public FingerprintErrorCallback createErrorCallback() {
        return throwable -> showError(throwable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without FingerprintListener fails here, because onSuccess and onVerifyFailed call
        // listener without a null check.
        if (context instanceof FingerprintListener) {
            listener = (FingerprintListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resetMode = getArguments().getInt(ARG_IS_RESET);
        }

        // Created here instead of in onCreateView, so the manager exists before initViews checks
        // hardware and enrolled fingerprints.
        fingerprintManager = new FingerprintManager(getHostActivity());
        fingerprintManager.init();
        fingerprintManager.setErrorCallback(createErrorCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        // initViews may start identification right away, so the view is fully set up before it is
        // returned.
        initViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing only a dialog that is showing skips dialogs that were already closed by
        // cancel or by success.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (fingerprintManager != null) {
            try {
                fingerprintManager.cancelIdentify();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Nulled even if cancelling throws, and the null check above keeps this cleanup
                // from running twice.
                fingerprintManager = null;
            }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface FingerprintListener {
        void onVerifyFailed();

        void onSuccess();
    }

}
