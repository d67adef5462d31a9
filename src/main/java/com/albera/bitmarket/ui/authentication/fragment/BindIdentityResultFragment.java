/*
 * Shows the outcome of an identity check from a status code passed in at creation. onCreate reads
 * the code from the arguments; onCreateView then binds the views, and updateView picks the
 * message, the icon and whether a resubmit button appears. A tap on the toolbar ends the flow, and
 * a tap on the resubmit button moves to the next step, both through the host's
 * IdentityStepListener.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.ui.BaseFragment;

public class BindIdentityResultFragment extends BaseFragment {

    @BindView(R.id.img_type)
    ImageView imgType;
    @BindView(R.id.tv_bind_tip)
    TextView tvBindTip;
    @BindView(R.id.tv_bind_number)
    TextView tvBindNumber;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    BindIdentityAFragment.IdentityStepListener listener;
    int status;
    private Unbinder unbinder;

    /**
     * Both optional views are hidden first, so every status starts from the same state. Only
     * status 3 shows the button again, and tvBindNumber stays hidden for every code. Status -1,
     * and any code outside 0 to 3, keeps the layout's own text and icon. Status 2 reuses the
     * success icon with the in-progress text.
     */
    private void updateView() {
        tvBindNumber.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);
        switch (status) {
            case -1:
                break;
            case 0:
                tvBindTip.setText(R.string.auth_status_empty);
                imgType.setImageResource(R.drawable.security_icon_verification_failed);
                break;
            case 1:
                tvBindTip.setText(R.string.auth_status_suc);
                imgType.setImageResource(R.drawable.security_icon_verification_success);
                break;
            case 2:
                tvBindTip.setText(R.string.auth_status_ing);
                imgType.setImageResource(R.drawable.security_icon_verification_success);
                break;
            case 3:
                tvBindTip.setText(R.string.auth_status_faild);
                imgType.setImageResource(R.drawable.security_icon_verification_failed);
                btnSubmit.setText(R.string.rey_submit);
                btnSubmit.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    public static BindIdentityResultFragment newInstance(int status) {
        BindIdentityResultFragment fragment = new BindIdentityResultFragment();
        Bundle args = new Bundle();
        args.putInt("arg_status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement IdentityStepListener fails at attach time.
        if (context instanceof BindIdentityAFragment.IdentityStepListener) {
            listener = (BindIdentityAFragment.IdentityStepListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BindPhoneListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was built by newInstance, so creating it any
        // other way fails here. Reading the status in onCreate sets it before onCreateView calls
        // updateView.
        status = getArguments().getInt("arg_status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bind_result, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The same toolbar is also a click target in onViewClicked, where tapping it ends the
        // flow.
        setupToolbar((Toolbar) view.findViewById(R.id.title_layout));
        updateView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and listeners so they do not outlive the destroyed view.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, which is why both click branches check it for null.
        listener = null;
    }

    @OnClick({R.id.title_layout, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_layout:
                if (listener != null) listener.finishFlow();
                break;
            case R.id.btn_submit:
                if (listener != null) listener.onNextStep();
                break;
        }
    }
}
