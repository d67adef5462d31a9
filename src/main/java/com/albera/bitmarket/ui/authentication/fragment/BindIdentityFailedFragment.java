/*
 * Shows why an identity review was rejected and lets the user start over. When the view is built,
 * it reads the KYC data held by the host activity. Each comma-separated feedback code becomes a
 * numbered red line in lytReasons, and the submit button asks the host listener for the next step.
 * The host must implement IdentityStepListener, which onAttach checks, and must also be an
 * IdentityAuthActivity, which showReasons casts to.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.net.response.UserKycResp;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.ui.authentication.activity.IdentityAuthActivity;

public class BindIdentityFailedFragment extends BaseFragment {
    @BindView(R.id.lyt_reasons)
    LinearLayout lytReasons;
    BindIdentityAFragment.IdentityStepListener listener;
    private Unbinder unbinder;

    /**
     * The key is looked up as a string resource name. An unknown key gives id 0, getString then
     * throws, and the catch drops it, so unknown codes add no row. Numbering follows the key's
     * position: "A,B" gives "1、…" then "2、…".
     */
    private void addReasonByKey(int keyIndex, String key) {
        try {
            int resId = getHostActivity().getResources().getIdentifier(key, "string", getHostActivity().getPackageName());
            TextView tvReason = new TextView(getContext());
            tvReason.setText(String.format("%d、%s", keyIndex + 1, getString(resId)));
            tvReason.setTextColor(getContext().getResources().getColor(R.color.red));
            lytReasons.addView(tvReason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReasons(View rootView) {
        UserKycResp.DataBean data = ((IdentityAuthActivity) getHostActivity()).getKycData();
        if (data != null) {
            // Any exception from here on is swallowed: rows already added stay on screen and
            // nothing more is shown.
            try {
                if (!TextUtils.isEmpty(data.getAuditFeedbackMessage())) {
                    // Keys are split on commas without trimming, so a space after a comma becomes
                    // part of the next resource name. "K_409" carries free text instead of a
                    // resource, and its row is always numbered 1. For example, "K_1,K_409" gives
                    // "1、<K_1 text>" and then "1、<detail>".
                    String[] keys = data.getAuditFeedbackMessage().split(",");
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i].equals("K_409")) {
                            TextView tvReason = new TextView(getContext());
                            tvReason.setText(String.format("%d、%s", 1, data.getAuditFeedbackMessageDetail()));
                            tvReason.setTextColor(getContext().getResources().getColor(R.color.red));
                            lytReasons.addView(tvReason);
                        } else {
                            addReasonByKey(i, keys[i]);
                        }
                    }
                }

                data.getKycInfo().getIdentityType();
            } catch (Exception ignored) {
            }
        }
    }

    public static BindIdentityFailedFragment newInstance(int status) {
        BindIdentityFailedFragment fragment = new BindIdentityFailedFragment();
        Bundle args = new Bundle();
        args.putInt("arg_status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that cannot receive step callbacks fails here at attach time rather than on the
        // first click.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bind_identity_failed, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));

        // This must follow binding, because the rows are added to the bound lytReasons.
        showReasons(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and the click listener, so they do not outlive this view if the
        // fragment later gets a new one.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach, which is why onViewClicked checks it for null.
        listener = null;
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        if (listener != null) {
            listener.onNextStep();
        }
    }
}
