/*
 * Screen for entering a coin withdrawal address, with an optional memo, and sending it to
 * AccountService. onCreate reads optional extras that switch on edit mode or set coinType, binds
 * the views, and asks AccountMemoPresenter whether a memo is needed, which may reveal the memo
 * field. In add mode, submit validates the fields, opens AuthDialogFragment, and on success sends
 * a signed request. If the server agrees, the screen returns RESULT_OK with the coinType. Both
 * scan buttons start a ZXing scan, and scanMemoPending decides whether the text goes to the memo
 * or the address field.
 */
package com.albera.bitmarket.ui.assects.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.alsavo.bitmarket.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.bitmarket.biz.account.security.AuthDialogFragment;
import com.albera.bitmarket.callback.AccountMemoPresenter;
import com.albera.bitmarket.common.ErrorResponseHandler;
import com.albera.bitmarket.net.request.WithdrawAddrEditRequest;
import com.albera.bitmarket.net.response.AccountMemoResp;
import com.albera.bitmarket.net.service.AccountService;
import com.albera.bitmarket.ui.home.activity.BaseActivity;
import com.albera.core.ui.common.ScanActivity;
import com.albera.core.config.http.RetrofitProvider;
import com.albera.core.model.BaseRespondModel;
import com.albera.core.widget.FontIconTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCoinAdrActivity extends BaseActivity implements AccountMemoPresenter.AccountMemoView {

    /**
     * These view fields are null until initViews binds them, so any code that touches them must
     * run after it.
     */
    AppCompatEditText edAddr;
    AppCompatEditText edRemark;
    AppCompatEditText edMemo;
    TextView btnSubmit;
    FontIconTextView mMemoScan;

    /**
     * In edit mode this holds the values from the extras so the fields can be prefilled.
     * sendWithdrawAddrRequest replaces it with a fresh request.
     */
    private WithdrawAddrEditRequest withdrawRequest;
    private AccountMemoPresenter memoPresenter;
    private boolean isEditMode;
    /**
     * Set by the memo scan button and read and cleared by the next scan result, so only one scan
     * at a time is routed to the memo.
     */
    private boolean scanMemoPending;
    /**
     * Stays at 16 unless the extras carry "coinType". sendWithdrawAddrRequest may rewrite it, and
     * the result intent reports the rewritten value.
     */
    private int coinType = 16;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();// 指示从新增转为编辑进
        // The "arg_addr_id" key alone turns on edit mode. Any other key that is missing yields
        // null from getString, leaving that field empty.
        if (args != null && args.containsKey("arg_addr_id")) {
            withdrawRequest = new WithdrawAddrEditRequest();
            withdrawRequest.withdrawAddrId = (args.getString("arg_addr_id"));
            withdrawRequest.withdrawAddr = (args.getString("arg_addr"));
            withdrawRequest.withdrawRemark = (args.getString("arg_remark"));
            withdrawRequest.withdrawMemo = (args.getString("arg_memo"));
            isEditMode = true;
        }
        if (args != null && args.containsKey("coinType")) {
            coinType = args.getInt("coinType");
        }
        initViews();
        // This must come after initViews, because edMemo and mMemoScan are only bound
        // there. It applies only when edit mode carries a non-empty memo.
        if (isEditMode && !TextUtils.isEmpty(withdrawRequest.withdrawMemo)) {
            edMemo.setVisibility(View.VISIBLE);
            mMemoScan.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_scan_memo).setVisibility(View.VISIBLE);
            edMemo.setText(withdrawRequest.withdrawMemo);
        }
        // The presenter is created after initViews, so showAccountMemo can safely reach edMemo and
        // mMemoScan.
        memoPresenter = new AccountMemoPresenter(this);
        memoPresenter.loadAccountMemo(coinType);
    }

    /**
     * Checks remark, then address, then the memo (only while its field is visible). It stops at
     * the first empty one, shows that field's alert and returns false.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(edRemark.getText())) {
            showAlert(R.string.dialog_tips, R.string.remark_tips);
            return false;
        }
        if (TextUtils.isEmpty(edAddr.getText())) {
            showAlert(R.string.dialog_tips, R.string.inout_withdraw_addr);
            return false;
        }
        if (edMemo.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edMemo.getText())) {
            showAlert(R.string.dialog_tips, R.string.memo_hint);
            return false;
        }
        return true;
    }

    private void startSubmit() {
        if (!isEditMode) {
            showAuthDialog();
        }
    }

    /**
     * The dialog is dismissed whatever the outcome; the request goes out only on success, carrying
     * the token the dialog produced.
     */
    private void onAuthResult(AuthDialogFragment dialogFragment, boolean success, String mfaToken) {
        dialogFragment.dismiss();
        if (success) {
            sendWithdrawAddrRequest(mfaToken);
        }
    }

    private void showAuthDialog() {
        AuthDialogFragment dialogFragment = AuthDialogFragment.newInstance(0, "/asset/account/create/coinWithdrawlAddr");
        dialogFragment.setResultCallback((fragment, success, mfaToken) -> onAuthResult(fragment, success, mfaToken));
        dialogFragment.show(getSupportFragmentManager(), "AuthDialogFragment");
    }

    /**
     * Builds a new request from the current field text and ignores the one made in edit mode.
     */
    private void sendWithdrawAddrRequest(String mfaToken) {
        withdrawRequest = new WithdrawAddrEditRequest();
        // The rewrite also changes the field itself. For example, a screen opened with coinType 17
        // sends 22 and returns 22 in the result extra.
        if (coinType == 17) {
            coinType = 22;
        }
        withdrawRequest.coinType = coinType;
        withdrawRequest.withdrawAddr = edAddr.getText().toString().trim();
        withdrawRequest.withdrawRemark = edRemark.getText().toString().trim();
        // The memo goes out only while its field is visible, and unlike address and remark it is
        // not trimmed.
        if (edMemo.getVisibility() == View.VISIBLE) {
            withdrawRequest.withdrawMemo = (edMemo.getText().toString());
        }
        withdrawRequest.mfaToken = mfaToken;
        // sign is called once every field, the token included, is set, and before toMap builds the
        // form that is posted.
        withdrawRequest.sign();
        AccountService httpService = RetrofitProvider.Companion.getInstance().createApi(AccountService.class);
        httpService.createWithdrawAddr(withdrawRequest.toMap()).enqueue(new Callback<BaseRespondModel<Object>>() {

            @Override
            public void onFailure(Call<BaseRespondModel<Object>> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
                runOnUiThread(() -> AddCoinAdrActivity.this.showError());
            }

            @Override
            public void onResponse(Call<BaseRespondModel<Object>> call, Response<BaseRespondModel<Object>> response) {
                // Retrofit calls back on the main thread on a device, but on its own thread elsewhere.
                runOnUiThread(() -> onCreated(response.body()));
            }

            // Retrofit gives a null body for non-2xx replies. That case, like a body whose success
            // flag is false, goes to the error toast handler.
            private void onCreated(BaseRespondModel<Object> respondModel) {
                if (respondModel != null && respondModel.getSuccess()) {
                    Toast.makeText(AddCoinAdrActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    Intent data = new Intent();
                    data.putExtra("coinType", coinType);
                    // This second setResult replaces the first, so the caller gets RESULT_OK
                    // together with the coinType extra.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ErrorResponseHandler.showErrorToast(respondModel, activity);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not ZXing's; those go to
        // super.
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            boolean forMemo = scanMemoPending;
            scanMemoPending = false;
            // Contents are null when the user cancels the scan. Neither field changes then, but
            // the flag is still cleared.
            if (scanResult.getContents() != null) {
                // Any non-null scan text goes to the memo field when scanMemoPending was set, and
                // to the address field otherwise. The flag is cleared on every scan result.
                if (forMemo) {
                    edMemo.setText(scanResult.getContents());
                } else {
                    edAddr.setText(scanResult.getContents());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Binds every field, wires the two scan buttons and submit, and in edit mode prefills the
     * address and remark and changes the title and button text. onCreate fills the memo
     * afterwards.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.trading_withdraw_toolbar);
        setupToolbar(toolbar);

        edAddr = (AppCompatEditText) findViewById(R.id.ed_addr);
        edRemark = (AppCompatEditText) findViewById(R.id.ed_remark);
        edMemo = (AppCompatEditText) findViewById(R.id.ed_memo);
        mMemoScan = (FontIconTextView) findViewById(R.id.btn_scan_memo);
        mMemoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                scanMemoPending = true;
                startScanActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (validateInput()) {
                    startSubmit();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                startScanActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if (isEditMode) {
            edAddr.setText(withdrawRequest.withdrawAddr);
            edRemark.setText(withdrawRequest.withdrawRemark);
            toolbar.setTitle(R.string.ed_addr);
            btnSubmit.setText(R.string.ok);
        }

        // Returning true consumes every keyboard action on this field, so the default handling,
        // such as moving focus to the next field, does not happen. The two listeners below do the
        // same.
        edAddr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        edRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        edMemo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

    }

    /** Click target of AddCoinAdrActivity_ViewBinding; does what the listeners of initViews do. */
    void onViewClicked(View v) {
        if (v.getId() == R.id.btn_scan_memo) {
            scanMemoPending = true;
            startScanActivity();
        } else if (v.getId() == R.id.btn_submit) {
            if (validateInput()) {
                startSubmit();
            }
        } else if (v.getId() == R.id.btn_scan) {
            startScanActivity();
        }
    }

    /**
     * ScanActivity is the capture screen and rotation stays free. The result arrives in
     * onActivityResult, and only scanMemoPending records which button started the scan.
     */
    private void startScanActivity() {
        com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(activity);
        integrator.setCaptureActivity(ScanActivity.class);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_coin_adr;
    }

    @Override
    public void showAccountMemo(AccountMemoResp resp) {
        if (resp.isSuc() && resp.getData().needMemo == 1) {
            edMemo.setText(resp.getData().rechargeMemo);
            edMemo.setVisibility(View.VISIBLE);
            mMemoScan.setVisibility(View.VISIBLE);
        }
    }
}
