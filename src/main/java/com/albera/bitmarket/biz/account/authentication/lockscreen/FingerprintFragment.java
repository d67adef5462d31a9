/*
 * Shows a fingerprint prompt for the lock screen and, on a match, records the lock setting and
 * tells the host activity. The integer mode read from the arguments picks the texts in initViews
 * and what onSucceed does: 0 only unlocks, 1 flips the lock flag, and 2 turns it on. onCreate must
 * set up the FingerprintIdentify instance before onCreateView, because initViews asks it whether
 * fingerprints are usable and then opens the dialog that starts identification. Failures go to the
 * host through FingerprintListener. The password button logs the user out and moves to the login
 * screen.
 */
package com.albera.bitmarket.biz.account.authentication.lockscreen;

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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.api.ApiClient;
import com.albera.bitmarket.biz.account.user.LoginActivity;
import com.albera.bitmarket.net.response.BaseResp;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.core.event.LiveDataBus;
import com.albera.core.model.DialogConfig;
import com.albera.core.util.LocalStore;
import com.albera.core.util.UserSessionManager;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FingerprintFragment extends BaseFragment {

    private FingerprintListener listener;
    private FingerprintIdentify fingerprintManager;
    private TextView statusText;
    private TextView subStatusText;
    /**
     * Replaced on each showFingerprintDialog call; only the latest dialog is dismissed by the
     * callbacks and onDestroy.
     */
    private AlertDialog dialog;
    /**
     * Read from the "isReset" argument; 0 is login, 1 is toggle, 2 is first enable, as used in
     * initViews and onSucceed.
     */
    private int mode;

    /**
     * Errors raised by the fingerprint library are shown as a short toast with the exception
     * message.
     */
    private com.wei.android.lib.fingerprintidentify.base.BaseFingerprint.ExceptionListener createErrorCallback() {
        return e -> showError(e);
    }

    private com.wei.android.lib.fingerprintidentify.base.BaseFingerprint.IdentifyListener createAuthListener() {
        return new com.wei.android.lib.fingerprintidentify.base.BaseFingerprint.IdentifyListener() {
            // 识别失败，转到登录
            @Override
            public void onFailed(boolean userCancel) {
                // Identification has ended without a match, including by user cancel. The dialog
                // is closed and the host decides whether to send the user to login.
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.onLoginRequested();
            }

            // 识别成功
            @Override
            public void onSucceed() {
                // Example: in mode 1 with the lock on, the flag becomes false; in mode 2 it
                // becomes true whatever it was; mode 0 leaves it unchanged.
                if (mode == 1) {
                    MyApplication.getInstance().setLockEnabled(!MyApplication.getInstance().isLockEnabled());
                } else if (mode == 2) {
                    MyApplication.getInstance().setLockEnabled(true);
                }
                // The flag is saved as the text "true" or "false", the same form as the "false"
                // written on logout.
                LocalStore.Companion.getInstance().putSecureConfig("key_is_fp_open", MyApplication.getInstance().isLockEnabled() + "");
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            // 指纹不匹配，提示剩余次数
            @Override
            public void onNotMatch(int tryTimes) {
                // tryTimes from the library is filled into the fp_error_limit format string.
                Toast.makeText(activity, getString(R.string.fp_error_limit, tryTimes), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStartFailedByDeviceLocked() {
            }
        };
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.account_auth_btn_close).setOnClickListener(this::onCloseClicked);
        rootView.findViewById(R.id.account_auth_finger_password).setOnClickListener(this::onPasswordClicked);
        rootView.findViewById(R.id.account_auth_finger_printer).setOnClickListener(this::onFingerprintClicked);
        statusText = (TextView) rootView.findViewById(R.id.account_auth_tv_top_tip);
        subStatusText = (TextView) rootView.findViewById(R.id.account_auth_tv_msg);
        // Sets the heading per mode. In mode 1 the heading depends on the current lock flag. Mode
        // 2 hides the password button, so the user cannot leave for login from here.
        if (mode == 0) {
            statusText.setText(R.string.fp_login);
            subStatusText.setVisibility(View.GONE);
        } else if (mode == 1) {
            subStatusText.setText(R.string.fp_toggle);
            if (MyApplication.getInstance().isLockEnabled()) {
                statusText.setText(R.string.fp_colse);
            } else {
                statusText.setText(R.string.fp_open);
            }
        } else if (mode == 2) {
            statusText.setText(R.string.fp_init);
            subStatusText.setText(UserSessionManager.INSTANCE.getUser().getIconUrl());
            rootView.findViewById(R.id.account_auth_finger_password).setVisibility(View.GONE);
        }
        // The dialog opens at once only when the library reports both fingerprint and hardware
        // enabled; otherwise only a toast is shown and the buttons stay usable.
        if (fingerprintManager.isFingerprintEnable() && fingerprintManager.isHardwareEnable()) {
            showFingerprintDialog();
        } else { // 指纹不可用
            Toast.makeText(activity, R.string.fp_dis_userable, Toast.LENGTH_SHORT).show();
        }
    }

    private void showError(Throwable e) {
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @SensorsDataInstrumented
    private void onCloseClicked(View v) {
        getActivity().onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onPasswordClicked(View v) {
        // The login screen starts before the logout call returns. handleLogoutResult runs on
        // success and on error, so local sign-out happens either way.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        ApiClient.Holder.getInstance().createService(UserServes.class)
                .logout(UserSessionManager.INSTANCE.getUser().getSecondaryUrl())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResp -> {
                    handleLogoutResult(baseResp);
                }, e -> handleLogoutResult(null));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onFingerprintClicked(View v) {
        showFingerprintDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Clears the stored fingerprint flag, posts false on the login channel, swaps in an empty
     * DialogConfig as the user and finishes the host activity; baseResp is not read.
     */
    private void handleLogoutResult(BaseResp baseResp) {
        LocalStore store = LocalStore.Companion.getInstance();
        store.putSecureConfig("key_is_fp_open", "false");
        LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(false);
        UserSessionManager.INSTANCE.setUser(new DialogConfig());
        getActivity().finish();
    }

    @SensorsDataInstrumented
    private void onCancelClicked(View v) {
        // Closing the dialog also cancels identification, so it does not keep running with nothing
        // on screen.
        dialog.dismiss();
        fingerprintManager.cancelIdentify();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface FingerprintListener {

        void onSuccess();

        void onLoginRequested();
    }

    /**
     * Stores mode under "isReset", which onCreate reads back.
     */
    public static FingerprintFragment newInstance(int mode) {
        FingerprintFragment mFrag = new FingerprintFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isReset", mode);
        mFrag.setArguments(bundle);
        return mFrag;
    }

    private void showFingerprintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.core_CommonDialogTheme);
        View fgView = LayoutInflater.from(getActivity()).inflate(R.layout.account_touch_alert, null);
        builder.setView(fgView);
        dialog = builder.create();
        // Each call builds a fresh dialog and a fresh identify listener, so tapping the
        // fingerprint button again restarts identification.
        fgView.findViewById(R.id.touch_cancel).setOnClickListener(acimgView -> onCancelClicked(acimgView));
        dialog.show();
        // The 3 is passed to startIdentify as its try limit; each miss before that reaches
        // onNotMatch.
        fingerprintManager.startIdentify(3, createAuthListener());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FingerprintListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof FingerprintListener) {
            listener = (FingerprintListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mode stays 0.
        if (getArguments() != null) {
            mode = getArguments().getInt("isReset");
        }
        // Created here rather than in onCreateView because initViews already needs it there.
        fingerprintManager = new FingerprintIdentify(getActivity());
        fingerprintManager.init();
        fingerprintManager.setExceptionListener(createErrorCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_auth_frag_fingerprint, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is closed together with the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (fingerprintManager != null) {
            // Any exception from cancelling is ignored; the reference is cleared either way.
            try {
                fingerprintManager.cancelIdentify();
            } catch (Exception e) {
            } finally {
                fingerprintManager = null;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        listener = null;
    }
}
