/*
 * Runs the handheld-photo step of the identity submission. It reuses the upload base class to pick
 * and send the photo, then writes the returned image id back into its own arguments bundle. On
 * submit it builds one AuthKycRequest from that bundle and hands it to KycSubmitPresenter, whose
 * answer comes back through onSubmitResult. The arguments bundle is the shared state, so every
 * request field must already be in it when submit is pressed.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.presenter.KycSubmitPresenter;
import com.albera.bitmarket.net.request.AuthKycRequest;
import com.albera.bitmarket.net.response.BaseResp;
import com.albera.bitmarket.util.ErrorHandler;
import com.albera.bitmarket.util.Analytics;

public class BindIdentityDFragment extends BindIdentityUploadFragment implements KycSubmitPresenter.KycSubmitView {

    @BindView(R.id.tip_short)
    TextView tipShort;
    @BindView(R.id.tip_desc)
    TextView tipDesc;
    KycSubmitPresenter kycPresenter;
    int identityType;

    /**
     * Only identity types 2 and 5 replace the tip texts; any other type keeps the text the layout
     * defines. The method must run after binding, as it does in onCreateView, because the text
     * views are null before that.
     */
    private void updateTips() {
        if(identityType == 2){
            tipShort.setText(R.string.identity_hand_pic_pass);
            tipDesc.setText(R.string.tip_identity_hand_pass);
        } else if(identityType == 5){
            tipShort.setText(R.string.identity_hand_pic_drive);
            tipDesc.setText(R.string.tip_identity_hand_drice);
        }
    }

    public static BindIdentityDFragment newInstance(Bundle bundle) {
        BindIdentityDFragment fragment = new BindIdentityDFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keys missing from the bundle come through as null for strings and 0 for ints. The request is
     * then sent with those values rather than failing here.
     */
    private void submitKyc() {
        AuthKycRequest kycRequest = new AuthKycRequest();
        Bundle bundle = getArguments();
        kycRequest.identityFrontImageId = bundle.getString("identityFrontImageId");
        kycRequest.identityBackImageId = bundle.getString("identityBackImageId");
        kycRequest.identityHandheldImageId = bundle.getString("identityHandheldImageId");
        kycRequest.country = bundle.getString("country");
        kycRequest.realName = bundle.getString("realName");
        kycRequest.identityNo = bundle.getString("identityNo");
        kycRequest.identityType = bundle.getInt("identityType");
        kycRequest.sex = bundle.getInt("sex");
        kycRequest.birthday = bundle.getString("birthday");
        kycPresenter.submit(kycRequest);

        Analytics.logEvent("submitIdinfoD");
    }

    @Override
    public void onSubmitResult(BaseResp resp) {
        // On failure the shared ErrorHandler reports the response and the user stays on this step
        // to try again.
        if (resp.isSuc()) {
            listener.onSubmitSuccess();
            Analytics.logEvent("submitIdinfoSuc");
        } else {
            ErrorHandler.handleError(resp, getContext());
        }
    }

    @Override
    void onImageUploaded(String imageId) {
        // Writing the id into the same arguments bundle is what lets the submit check in
        // onViewClicked, and submitKyc, find it later.
        Bundle bundle = getArguments();
        bundle.putString("identityHandheldImageId", imageId);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kycPresenter = new KycSubmitPresenter(this);
        if(getArguments() != null){
            identityType = getArguments().getInt("identityType", 0);
            if (identityType == 2) {
                useIntentBytes = false;
            } else {
                useIntentBytes = true;
            }
        }
        useIntentBytes = false;
        // The base class attaches this tag to every upload sent from this step.
        uploadType = "IDENTITY_HANDHELD_IMAGE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bind_identity_d, container, false);
        unbinder = ButterKnife.bind(this, view);
        updateTips();

        return view;
    }

    @OnClick({R.id.b_upload, R.id.btn_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.b_upload:
                showChoosePicDialog();
                break;
            case R.id.btn_back:
                if(listener != null) listener.onBack();
                break;
            case R.id.btn_submit:
                // Submission is blocked until an upload has succeeded: a missing or empty handheld
                // id shows a toast and returns.
                String identityHandheldImageId = getArguments().getString("identityHandheldImageId");
                if (TextUtils.isEmpty(identityHandheldImageId)) {
                    Toast.makeText(context, R.string.please_up_img, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request is sent only while a listener is attached, since success is reported
                // through it in onSubmitResult.
                if (listener != null) {
                    submitKyc();
                }
                break;
        }
    }

    @Override
    int getPlaceholderRes() {
        // The base class shows this image again when an upload fails.
        return R.drawable.pic_hand;
    }
}
