/*
 * Shows one bill record and its progress. onCreate reads billId and billType from the intent
 * extras, creates the presenter and requests the detail. A pull to refresh sends the same request
 * again. The request carries a signature built from the id, a timestamp and the session token. The
 * presenter answers through onDetailLoaded or onError, and both stop the refresh spinner.
 * onDetailLoaded fills the text views and draws a three-step progress track from the status
 * number. It then shows a clickable phone-binding prompt if the account has no phone bound.
 */
package com.albera.bitmarket.ui.assects.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.net.response.AccountBillDetailResp;
import com.albera.bitmarket.presenter.BillDetailPresenter;
import com.albera.bitmarket.ui.authentication.activity.PhoneAuthActivity;
import com.albera.bitmarket.ui.home.activity.BaseActivity;
import com.albera.bitmarket.util.CameraUtil;
import com.albera.bitmarket.util.DateUtils;
import com.albera.bitmarket.util.ToastUtil;
import com.albera.core.ui.common.web.WebInfoActivity;
import com.albera.core.util.AccountStore;
import com.albera.core.util.PercentFormatter;

public class WithdrawDetailActivity extends BaseActivity implements BillDetailPresenter.BillDetailView {
    /**
     * This field holds the toolbar despite its name; onDetailLoaded sets the title through it.
     */
    @BindView(R.id.toolbar)
    Toolbar tvTitle;

    @BindView(R.id.tv_trade_symbol)
    TextView tvTradeSymbol;
    @BindView(R.id.address_manage_address)
    TextView tvAddress;
    @BindView(R.id.tv_txid)
    TextView tvTxid;
    @BindView(R.id.tv_fees)
    TextView tvFees;
    @BindView(R.id.tv_flow_id)
    TextView tvId;
    @BindView(R.id.tv_create_time)
    TextView tvCreateTime;
    @BindView(R.id.tv_real_amount)
    TextView tvRealAmount;
    @BindView(R.id.tv_deal_time)
    TextView tvDealTime;
    @BindView(R.id.tv_amount_suc)
    TextView tvPrceSuc;
    @BindView(R.id.tv_auth)
    TextView tv_auth;
    @BindView(R.id.pull_refresh)
    SwipeRefreshLayout pullToRefreshLayout;

    @BindView(R.id.r_a)
    TextView rA;
    @BindView(R.id.tv_a)
    TextView tvA;
    @BindView(R.id.r_b)
    TextView rB;
    @BindView(R.id.tv_b)
    TextView tvB;
    @BindView(R.id.r_c)
    TextView rC;
    @BindView(R.id.tv_c)
    TextView tvC;
    @BindView(R.id.lyt_remark)
    View lytRemark;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.line2)
    View line2;

    /**
     * Stays null until a response gives it a value; the check action does nothing while it is
     * empty.
     */
    private String txUrl;
    BillDetailPresenter presenter;
    /**
     * Both stay 0 if the intent had no extras.
     */
    long billId;
    int billType;

    /**
     * The extra keys here must match those read in onCreate.
     */
    public static Intent newIntent(Context context, long billId, int billType) {
        Intent intent = new Intent(context, WithdrawDetailActivity.class);
        intent.putExtra("billId", billId);
        intent.putExtra("billType", billType);
        return intent;
    }

    /**
     * Type 1 hides the address row in onDetailLoaded.
     */
    public static Intent newBillTypeOneIntent(Context context, long billId) {
        return newIntent(context, billId, 1);
    }

    public static Intent newBillTypeTwoIntent(Context context, long billId) {
        return newIntent(context, billId, 2);
    }

    /**
     * Builds the prompt text plus a space plus the link text. The spans start at sns.length(), so
     * they cover the space and the link text: if sns has 10 characters, the spans run from index
     * 10 to the end. LinkMovementMethod is needed for the ClickableSpan to receive taps.
     */
    private void setupAuthPrompt() {
        String sns = getString(R.string.withdraw_sns);
        String openNow = getString(R.string.open_now);
        SpannableString spannableString = new SpannableString(sns + " " + openNow);
        int start = sns.length();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(PhoneAuthActivity.newIntent(WithdrawDetailActivity.this));
            }
        };
        spannableString.setSpan(clickableSpan, start, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_primary)), start, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_auth.setMovementMethod(LinkMovementMethod.getInstance());
        tv_auth.setText(spannableString);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_detail;
    }

    private void initViews() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        // A swipe sends the same request as the first load.
        pullToRefreshLayout.setOnRefreshListener(() -> refreshData());
    }

    private void refreshData() {
        requestBillDetail();
    }

    /**
     * Joins the parts with no separators: with billId 42 and timestamp 1000, the string is
     * "withdrawId=421000" plus the token. The same timestamp is also sent, so the signature can be
     * checked against it.
     */
    private void requestBillDetail() {
        long timestamp = System.currentTimeMillis();
        String signParam = "withdrawId=" + billId + timestamp + AccountStore.UserInfoHolder.getInstance().getToken();
        String sign = ToastUtil.sign(signParam);
        presenter.loadWithdrawDetail(billId, timestamp, sign);
    }

    @OnClick({R.id.detail_check, R.id.detail_copy})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_check:
                // Before a load, or when the response has no tx URL, a tap is ignored.
                if (!TextUtils.isEmpty(txUrl)) {
                    WebInfoActivity.start(mContext, "", txUrl);
                }
                break;
            case R.id.detail_copy:
                // Copies whatever tvTxid shows, including the "--" placeholder when there is no
                // txid.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(tvTxid.getText().toString());
                Toast.makeText(mContext, R.string.cou_suc, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, the id and type keep their default of 0, and the request is still sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            billType = bundle.getInt("billType");
            billId = bundle.getLong("billId");
        }
        // The presenter must exist before requestBillDetail and before any refresh, since both
        // call it.
        presenter = new BillDetailPresenter(this);
        initViews();
        requestBillDetail();
    }

    @Override
    public void onError() {
        // Stops the spinner, which would otherwise keep turning after a failed request.
        super.onError();
        pullToRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDetailLoaded(AccountBillDetailResp resp) {
        // Runs before the success check, so the spinner stops for failed responses too.
        pullToRefreshLayout.setRefreshing(false);
        // On failure or null data, the views keep their previous content, but the phone prompt
        // below is still checked.
        if (resp.isSuc()) {
            AccountBillDetailResp.Detail data = resp.getData();
            if (data != null) {
                data.getAddressUrl();
                txUrl = data.getTxUrl();
                tvTradeSymbol.setText(data.getCoinName());
                tvId.setText(Integer.toString(data.getId()));
                // Timestamps below 1 show "--"; otherwise the number is turned into a string for
                // DateUtils.formatDate.
                tvCreateTime.setText(data.getCreateTimestamp() < 1 ? "--" : DateUtils.formatDate(data.getCreateTimestamp() + "", "yyyy-MM-dd HH:mm:ss"));
                tvDealTime.setText(data.getUpdateTimestamp() < 1 ? "--" : DateUtils.formatDate(data.getUpdateTimestamp() + "", "yyyy-MM-dd HH:mm:ss"));
                tvTxid.setText(CameraUtil.isEmpty(data.getTxid()) ? "--" : data.getTxid());
                // The txid row is only ever made visible here, never hidden again.
                if (!CameraUtil.isEmpty(data.getTxid())) {
                    findViewById(R.id.detail_txid).setVisibility(View.VISIBLE);
                }
                tvFees.setText(PercentFormatter.INSTANCE.formatText(!TextUtils.isEmpty(data.getFee()) ? data.getFee() : "--"));
                tvRealAmount.setText(PercentFormatter.INSTANCE.formatNumber(data.getAmount()));
                // Shows the amount plus the fee. An empty fee counts as 0; otherwise it must parse
                // as a double: amount 1.5 with fee "0.01" gives 1.51.
                tvPrceSuc.setText(PercentFormatter.INSTANCE.formatNumber(data.getAmount()
                        + (TextUtils.isEmpty(data.getFee()) ? 0 : Double.valueOf(data.getFee()))));
                // Type 1 hides the address row; other types show the destination address. Both
                // branches set the same title.
                if (billType == 1) {
                    findViewById(R.id.lyt_address).setVisibility(View.GONE);
                    tvTitle.setTitle(getString(R.string.detail));
                } else {
                    tvAddress.setText(data.getToAddress());
                    tvTitle.setTitle(getString(R.string.detail));

                }
                // Status moves through three steps. At 1 or more, the first label reads creating.
                // At 2 or more, step two is marked done and shows the confirmations, such as "in
                // process 3/12". Below 2, step two keeps a plain circle in the prompt color.
                int status = data.getStatus();
                if (status >= 1) {
                    tvA.setText(R.string.creating);
                }
                if (status >= 2) {
                    tvB.setText(String.format("%s %d/%d", getString(R.string.in_process), data.getCurrentConfirmations(), data.getSuccessConfirmations()));
                    tvB.setTextColor(ContextCompat.getColor(this, R.color.color_primary));
                    rB.setText(R.string.kyc_icon_success);
                    rB.setTextColor(ContextCompat.getColor(mContext, R.color.color_primary));
                    line1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_primary));
                } else {
                    rB.setText(R.string.kyc_icon_circle);
                    rB.setTextColor(ContextCompat.getColor(mContext, R.color.color_border));
                    tvB.setTextColor(ContextCompat.getColor(this, R.color.color_prompt));
                }

                // At 3 or more, the second connector line turns to the primary color. Only 3, 4
                // and 5 have a case, so higher values change the line alone.
                if (status >= 3) {
                    line2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_primary));

                    // Status 3 marks the third step complete with the success icon.
                    switch (status) {
                        case 3:
                            tvA.setText(getString(R.string.creating));
                            tvB.setText(String.format("%s %d/%d", getString(R.string.in_process), data.getCurrentConfirmations(), data.getSuccessConfirmations()));
                            rB.setText(R.string.kyc_icon_success);
                            rB.setTextColor(ContextCompat.getColor(mContext, R.color.color_primary));
                            tvC.setText(getString(R.string.complete));
                            tvC.setTextColor(ContextCompat.getColor(this, R.color.color_primary));
                            rC.setText(R.string.kyc_icon_success);
                            rC.setTextColor(ContextCompat.getColor(mContext, R.color.color_primary));

                            break;
                        // With no break, status 4 falls through into the status 5 branch, which
                        // picks the tvC text again by status.
                        case 4:
                            tvC.setText(getString(R.string.cancel));
                        // Statuses 4 and 5 show step two without confirmation counts. They also
                        // show the failed icon on step three, disable it and reveal the remark
                        // row.
                        case 5:
                            tvA.setText(getString(R.string.creating));
                            tvB.setText(getString(R.string.in_process));
                            rB.setText(R.string.kyc_icon_success);
                            rB.setTextColor(ContextCompat.getColor(mContext, R.color.color_primary));
                            tvC.setText(getString(status == 4 ? R.string.cancel : R.string.complete));
                            tvC.setTextColor(ContextCompat.getColor(mContext, R.color.color_primary));
                            rC.setTextColor(ContextCompat.getColor(mContext, R.color.color_primary));

                            rC.setText(R.string.kyc_icon_failed);
                            rC.setEnabled(false);
                            lytRemark.setVisibility(View.VISIBLE);

                            break;
                    }
                } else {
                    // Below status 3, step three shows a plain circle.
                    rC.setText(R.string.kyc_icon_circle);
                }


            }
        }
        // Checked after every response, successful or not. The prompt text is rebuilt each time.
        if (!AccountStore.UserInfoHolder.getInstance().isPhoneBound()) {
            tv_auth.setVisibility(View.VISIBLE);
            setupAuthPrompt();
        }
    }
}
