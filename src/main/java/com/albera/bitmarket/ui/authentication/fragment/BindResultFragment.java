/*
 * Shows the email or phone a user has already bound, masked, with icon, tip and title chosen by
 * type. The type, number, optional area code and showChangeBottom come from one of two factory
 * methods and are read in onCreate, then applied to the bound views in setupViews during
 * onCreateView. The change button sends a logged-in user back to the start of the auth flow for
 * the same type, and a click on the toolbar finishes the flow through the host's
 * BindPhoneListener. When showChangeBottom is false, the change button is hidden and the tip text
 * says that a reset was done.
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
import com.albera.bitmarket.ui.authentication.activity.BaseAuthActivity;
import com.albera.bitmarket.util.MaskFormatter;
import com.albera.core.ui.BaseFragment;
import com.albera.core.util.AccountStore;

public class BindResultFragment extends BaseFragment implements PassAuthFragment.PasswordConfirmListener {
    private static final String ARG_TYPE = "agr_type";
    private static final String ARG_NUMBER = "arg_number";
    private static final String ARG_AREA_CODE = "arg_area_code";
    private static final String ARG_SHOW_CHANGE_BOTTOM = "arg_show_change_bottom";
    private static final String TYPE_EMAIL = "email";

    Unbinder unbinder;
    BindPhoneEmailFragment.BindPhoneListener listener;

    @BindView(R.id.title_layout)
    Toolbar title_layout;
    @BindView(R.id.img_type)
    ImageView imgType;
    @BindView(R.id.tv_bind_tip)
    TextView tv_bind_tip;
    @BindView(R.id.tv_bind_number)
    TextView tv_bind_number;
    @BindView(R.id.btn_submit)
    TextView btn_submit;
    private String type;
    private String number;
    private String areaCode;
    /**
     * Starts as true, but both factories always store a value, so onCreate overwrites it.
     */
    private Boolean showChangeBottom = true;

    public BindResultFragment() {
    }

    /**
     * Runs after binding; each branch sets all five views, so no leftover text mixes email and
     * phone.
     */
    private void setupViews() {
        setupToolbar(title_layout);
        if (isEmailType()) {
            imgType.setImageResource(R.drawable.security_icon_email_success);
            tv_bind_number.setText(MaskFormatter.maskEmail(number));
            btn_submit.setText(R.string.change_email);
            tv_bind_tip.setText(R.string.tip_bind_emial_number);
            title_layout.setTitle(R.string.mail_auth);
        } else {
            imgType.setImageResource(R.drawable.security_icon_mobile_success);
            tv_bind_number.setText(MaskFormatter.maskPhone(areaCode, number));
            btn_submit.setText(R.string.change_phone);
            tv_bind_tip.setText(R.string.binded_number);
            title_layout.setTitle(R.string.phone_auth);
        }

        // Runs after the type branch, so the reset tip replaces the bound-number tip set above it.
        if (!showChangeBottom) {
            btn_submit.setVisibility(View.GONE);
            if (isEmailType()) tv_bind_tip.setText(R.string.email_reset_result);
            else tv_bind_tip.setText(R.string.phone_reset_result);
        }
    }

    /**
     * Any type other than the email value is shown as a phone binding; a null type throws here.
     */
    private boolean isEmailType() {
        return this.type.equals(TYPE_EMAIL);
    }

    /**
     * Use this for phone results, so maskPhone gets an area code.
     */
    public static BindResultFragment newInstanceWithAreaCode(String type, String number, String areaCode, boolean showChangeBottom) {
        BindResultFragment fragment = new BindResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_NUMBER, number);
        args.putString(ARG_AREA_CODE, areaCode);
        args.putBoolean(ARG_SHOW_CHANGE_BOTTOM, showChangeBottom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no area code, so areaCode stays null; if the type is not email, null is passed to
     * maskPhone.
     */
    public static BindResultFragment newInstance(String type, String number, boolean showChangeBottom) {
        BindResultFragment fragment = new BindResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_NUMBER, number);
        args.putBoolean(ARG_SHOW_CHANGE_BOTTOM, showChangeBottom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the confirmed password on as a successful bind result; with no listener attached, it
     * is dropped.
     */
    @Override
    public void onPasswordConfirmed(String oldPassword) {
        if (listener != null) {
            listener.onBindResult(true, oldPassword);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BindPhoneListener is accepted here, and listener stays null; the
        // clicks check for null before use.
        if (context instanceof BindPhoneEmailFragment.BindPhoneListener) {
            listener = (BindPhoneEmailFragment.BindPhoneListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            number = getArguments().getString(ARG_NUMBER);
            areaCode = getArguments().getString(ARG_AREA_CODE);
            // Both factories write this key, so the false default of getBoolean does not apply.
            showChangeBottom = getArguments().getBoolean(ARG_SHOW_CHANGE_BOTTOM);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_result, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @OnClick({R.id.btn_submit, R.id.title_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Only a logged-in account may restart the flow; otherwise the click does nothing
                // here.
                if (AccountStore.Companion.checkLogin(getHostActivity())) {
                    String type = this.type;
                    // The restart goes through the host only when it is a BaseAuthActivity,
                    // passing this fragment's type so the new flow is for the same email or phone.
                    if (getHostActivity() != null && getHostActivity() instanceof BaseAuthActivity) {
                        ((BaseAuthActivity) getHostActivity()).goToAuthStart(type, true);
                    }
                }
                break;
            // Clicking the toolbar ends the whole flow through the listener instead of popping one
            // screen.
            case R.id.title_layout:
                if (listener != null) {
                    listener.finishFlow();
                }
                break;
            default:
                break;
        }
    }

}
