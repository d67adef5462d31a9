/*
 * Shows a single form for binding either an email address or a phone number, chosen by the type
 * argument given to newInstance. The host activity must implement BindPhoneListener, and all
 * outcomes go to it: back, a validated submit, and the bind result. In onCreateView the layout is
 * bound, email or phone input is chosen by type, and the fragment registers on the default
 * EventBus so a posted Country updates the phone input's area code. onDestroyView undoes the
 * binding and the registration in the same order they were made.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.data.model.Country;
import com.albera.bitmarket.picker.CountryPicker;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.ui.authentication.activity.SelectCountryActivity;
import com.albera.bitmarket.util.FormValidator;
import com.albera.bitmarket.widget.LableInputView;
import com.albera.bitmarket.widget.LableInputViewWithUnCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindPhoneEmailFragment extends BaseFragment implements CountryPicker.CountryPickerListener {

    /**
     * Bundle keys for the arguments that newInstance writes and onCreate reads back.
     */
    private static final String ARG_TYPE = "agr_type";
    private static final String ARG_PARAM_IS_UPDATE = "arg_is_update";
    private static final String TYPE_EMAIL = "email";
    private static final String TYPE_PHONE = "phone";
    private static final int REQUEST_SELECT_COUNTRY_CODE = 1;

    /**
     * Callbacks the host activity supplies; this fragment itself only calls onBackClicked and
     * submitBind.
     */
    public interface BindPhoneListener {
        public void onBackClicked();

        public void submitBind(String type, String userName, String areaCode, boolean isUpdate);

        public void onBindResult(boolean success, String password);

        public void finishFlow();
    }

    Unbinder unbinder;

    @BindView(R.id.tv_bind_type)
    TextView tvBindType;
    @BindView(R.id.input_email)
    LableInputView inputEmail;
    @BindView(R.id.input_phone)
    LableInputViewWithUnCode inputPhone;

    private String type;
    private boolean isUpdate;
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside the attached period.
     */
    BindPhoneListener listener;

    public BindPhoneEmailFragment() {
    }

    /**
     * @param type :email or phone
     * @return A new instance of fragment BindPhoneEmailFragment.
     */
    public static BindPhoneEmailFragment newInstance(String type, boolean isUpdate) {
        // The only shown way to set type; without it type stays null and updateViewByType throws
        // NullPointerException on type.equals.
        BindPhoneEmailFragment fragment = new BindPhoneEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putBoolean(ARG_PARAM_IS_UPDATE, isUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without BindPhoneListener fails at once instead of failing later on
        // a click.
        if (context instanceof BindPhoneListener) {
            listener = (BindPhoneListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BindPhoneListener");
        }
    }

    /**
     * Runs on the main thread because it changes a view, whichever thread posted the Country
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClick(Country country) {
        inputPhone.setCountryCode(country);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            // Missing isUpdate falls back to false, meaning a new bind rather than an update.
            isUpdate = getArguments().getBoolean(ARG_PARAM_IS_UPDATE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must run after ButterKnife.bind, because it writes to the bound inputEmail, inputPhone
        // and tvBindType fields.
        updateViewByType();
        // Registered in onCreateView and unregistered in onDestroyView, so country events reach this
        // fragment only while it is registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so nothing may touch them until onCreateView
        // runs again.
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick({R.id.btn_back, R.id.btn_submit, R.id.un_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (listener != null) {
                    listener.onBackClicked();
                }
                break;
            case R.id.btn_submit:
                validateAndSubmit();
                break;
            case R.id.un_code:
                // Starts country selection; this fragment updates the area code only through the
                // EventBus Country event.
                startActivityForResult(new Intent(getHostActivity(), SelectCountryActivity.class), REQUEST_SELECT_COUNTRY_CODE);
                break;
        }
    }

    private void validateAndSubmit() {
        // A type other than email or phone passes neither branch, so submit does nothing, while
        // updateViewByType still shows the phone form for it.
        if (type.equals(TYPE_EMAIL)) {
            if (!FormValidator.isValidEmail(inputEmail.getValue())) {
                showTipDialog(R.string.dialog_tips, R.string.email_error);
                return;
            }
            // Email binds send a null area code; only phone binds send one.
            listener.submitBind(type, inputEmail.getValue(), null, isUpdate);
        } else if (type.equals(TYPE_PHONE)) {
            // The phone is checked together with its currently selected area code, and the same
            // code is sent on submit.
            if (!FormValidator.isValidPhone(inputPhone.getCountryCode().getAreaCode(), inputPhone.getValue())) {
                showTipDialog(R.string.dialog_tips, R.string.phone_error);
                return;
            }
            listener.submitBind(type, inputPhone.getValue(), inputPhone.getCountryCode().getAreaCode(), isUpdate);
        }
    }

    private void updateViewByType() {
        // Only the email type shows the email input; any other value shows the phone input and
        // phone title.
        if (type.equals(TYPE_EMAIL)) {
            inputEmail.setVisibility(View.VISIBLE);
            inputPhone.setVisibility(View.GONE);
            tvBindType.setText(R.string.bind_emial);
        } else {
            inputPhone.setVisibility(View.VISIBLE);
            inputEmail.setVisibility(View.GONE);
            tvBindType.setText(R.string.bind_phone);
        }
    }

}
