/*
 * Collects a person's identity details for the first verification step and hands them to the host
 * as a Bundle. Choosing a country through the country screen does one of two things: a "cn" code
 * starts KYCActivity1 and closes the host, and any other code reveals the extra fields. Pickers
 * fill the gender, birthday and identityType fields. On submit, collectIdentityBundle checks them
 * in order, opening the missing picker and returning null at the first gap. The host must
 * implement IdentityStepListener, which receives the bundle and the back action.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.biz.account.kyc.KYCActivity1;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.ui.authentication.activity.SelectCountryIOSActivity;
import com.albera.bitmarket.util.Analytics;
import com.albera.core.util.KeyboardUtils;
import com.albera.bitmarket.util.Validator;
import com.albera.bitmarket.widget.InputView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class BindIdentityAFragment extends BaseFragment {


    @BindView(R.id.tv_name)
    InputView tvName;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.tv_birth)
    TextView tvBirth;
    @BindView(R.id.tv_card_type)
    TextView tvCardType;
    @BindView(R.id.tv_id_no)
    InputView tv_ID_NO;
    @BindView(R.id.tv_card_no)
    InputView tvCardNo;
    @BindView(R.id.lyt_other)
    LinearLayout lytOther;
    @BindView(R.id.btn_area)
    TextView btnArea;
    Unbinder unbinder;

    private IdentityStepListener listener;
    /**
     * Date text from the birthday picker in yyyy-MM-dd form. It stays null until a date is chosen.
     */
    private String birthday;
    /**
     * -1 means no card type has been picked. The picker stores 0, 2 or 5.
     */
    private int identityType = -1;
    /**
     * -1 means no gender has been picked. The picker stores 1 for its first entry and 2 for its
     * second.
     */
    private int gender = -1;


    /**
     * 读取输入框的内容
     */
    private void readRequiredText(TextView textView, int tipsId, Bundle props, String key) throws Exception {
        // The text is trimmed, so input made only of spaces counts as empty.
        String text = textView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showInputError(textView, tipsId);
            // The throw aborts collectIdentityBundle, whose catch turns it into a null result
            // after the toast and focus change have already happened.
            throw new Exception("inoutErro");
        } else {
            props.putString(key, text);
        }
    }

    private Bundle collectIdentityBundle() {
        Bundle props = new Bundle();
        try {
            // The country code is read from btnArea's tag, which onActivityResult sets, not from
            // its visible text. Any exception inside this try, including one from a missing tag,
            // lands in the catch below and yields null.
            if (btnArea.getTag().toString().equals("CN")) {
                //身份证认证
                if (!Validator.isChineseName(tvName.getEditText().getText().toString().trim())) {
                    showInputError(tvName.getEditText(), R.string.cname_format_error);
                    throw new Exception("ID card error");
                }
                //姓名
                readRequiredText(tvName.getEditText(), R.string.input_names, props, "realName");
                // Each field is format-checked before it is read into props, so a failed check
                // stores nothing for that field.
                if (!Validator.isIdCardNo(tv_ID_NO.getEditText().getText().toString().trim())) {
                    showInputError(tv_ID_NO.getEditText(), R.string.id_format_error);
                    throw new Exception("ID card error");
                }
                //证件号
                readRequiredText(tv_ID_NO.getEditText(), R.string.input_id_no, props, "identityNo");
                //证件类型
                props.putInt("identityType", 0);
            } else {
                //姓名
                readRequiredText(tvName.getEditText(), R.string.input_names, props, "realName");
                //性别
                if (gender < 0) {
                    // Opens the missing picker and stops. All the checks run again from the top on
                    // the next submit.
                    showGenderPicker();
                    Toast.makeText(context, R.string.input_gender, Toast.LENGTH_SHORT).show();
                    return null;
                } else {
                    // Holds 1 or 2, as set by showGenderPicker.
                    props.putInt("sex", gender);
                }
                //生日
                if (TextUtils.isEmpty(birthday)) {
                    showBirthdayPicker();
                    Toast.makeText(context, R.string.input_birthday, Toast.LENGTH_SHORT).show();
                    return null;
                } else {
                    props.putString("birthday", birthday + "");
                }
                //证件类型
                if (identityType < 0) {
                    // Unlike gender and birthday, a missing card type shows only the picker and no
                    // toast.
                    showCardTypePicker();
                    return null;
                } else {
                    props.putInt("identityType", identityType);
                }
                //证件号
                readRequiredText(tvCardNo.getEditText(), R.string.input_card_no, props, "identityNo");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when every check in either branch passed.
        props.putString("country", btnArea.getTag().toString());
        return props;
    }

    public static BindIdentityAFragment newInstance() {
        return new BindIdentityAFragment();
    }

    private void onCountryChanged(String area) {

        // The match ignores case, so "cn" and "CN" both leave this screen: KYCActivity1 is
        // started, then the host is given RESULT_OK and finished.
        if (area.equalsIgnoreCase("cn")) {
            Intent intent = new Intent(requireActivity(), KYCActivity1.class);
            startActivity(intent);
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        } else {
            // Shows lytOther and hides tv_ID_NO, the field that only the CN branch of
            // collectIdentityBundle reads.
            lytOther.setVisibility(View.VISIBLE);
            tv_ID_NO.setVisibility(View.GONE);
        }
    }

    /**
     * 证件类型选择
     */
    private void showCardTypePicker() {
        KeyboardUtils.hideKeyboard(requireActivity());
        // The list order fixes the stored code below: index 0 gives identityType 0, index 1 gives
        // 2 and index 2 gives 5. The B and C fragments read these same codes to choose their tips.
        final List<String> cardTypes = new ArrayList<>();
        cardTypes.add(getString(R.string.ct_id));
        cardTypes.add(getString(R.string.ct_passport));
        cardTypes.add(getString(R.string.ct_dirve));
        OptionsPickerView pickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                switch (options1) {
                    case 0:
                        identityType = 0;
                        break;
                    case 1:
                        identityType = 2;
                        break;
                    case 2:
                        identityType = 5;
                        break;
                    default:
                        break;
                }
                // The label shown and the code stored both come from the same index.
                tvCardType.setText(cardTypes.get(options1));
            }
        }).build();
        pickerView.setPicker(cardTypes, null, null);
        pickerView.show();

    }

    private void showBirthdayPicker() {
        new com.bigkoo.pickerview.builder.TimePickerBuilder(requireActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                // For example, a picked date of 3 March 1990 becomes the text 1990-03-03, which is
                // shown and also kept in birthday.
                String birth = new SimpleDateFormat("yyyy-MM-dd").format(date);
                tvBirth.setText(birth);
                birthday = birth;
            }
        }).build().show();
    }

    private void showInputError(TextView tv, int strRes) {
        Toast.makeText(context, strRes, Toast.LENGTH_SHORT).show();
        // The field is made focusable before focus is requested, so the request takes effect even
        // on a view that was not focusable.
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.requestFocus();
    }

    /**
     * 性别选择
     */
    private void showGenderPicker() {
        KeyboardUtils.hideKeyboard(requireActivity());
        final List<String> genders = new ArrayList<>();
        genders.add(getString(R.string.man));
        genders.add(getString(R.string.girl));
        OptionsPickerView pickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tvGender.setText(genders.get(options1));
                // Offset by one so that 0 is never stored: the first entry gives 1 and the second
                // gives 2, while gender < 0 still means unset.
                gender = (options1 + 1);
            }
        }).build();
        pickerView.setPicker(genders, null, null);
        pickerView.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the same value as the 0x6f passed to startActivityForResult for the country
        // button. The result carries the country code as "value" and its label as "desc".
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            String value = data.getStringExtra("value");
            String desc = data.getStringExtra("desc");

            btnArea.setText(desc);
            // collectIdentityBundle reads the tag, not the text, as the country code.
            btnArea.setTag(value);
            onCountryChanged(value);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IdentityStepListener; attaching to any other context throws.
        if (context instanceof IdentityStepListener) {
            listener = (IdentityStepListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BindPhoneListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_identity_a, container, false);
        // Binds the @BindView fields and the @OnClick handler. unbind in onDestroyView releases
        // them.
        unbinder = ButterKnife.bind(this, view);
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
        // Dropped so a detached fragment keeps no reference to the activity. Any click after this
        // sees a null listener.
        listener = null;
    }


    @OnClick({R.id.btn_submit, R.id.btn_back, R.id.lyt_birth, R.id.lyt_card_type, R.id.tv_gender, R.id.btn_area})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.btn_submit:
                // Null means a check failed and the user has already seen a toast or a picker, so
                // nothing is sent.
                Bundle props = collectIdentityBundle();

                if (props == null) {
                    return;
                }

                if (listener != null) {
                    listener.onSubmitIdentity(props);
                    // The event is tracked only when a listener actually received the bundle.
                    Analytics.trackEvent("submitIdinfoA");
                }

                break;
            case R.id.lyt_birth:
                showBirthdayPicker();
                break;
            case R.id.lyt_card_type:
                showCardTypePicker();
                break;
            case R.id.tv_gender:
                showGenderPicker();
                break;
            case R.id.btn_area:
                // Opens the country chooser. Its result comes back through onActivityResult under
                // request code 0x6f, which is 111.
                startActivityForResult(SelectCountryIOSActivity.createIntent(requireActivity(), true), 0x6f);
                break;
        }
    }

    /**
     * Callbacks the host implements for the identity flow. This fragment calls only
     * onSubmitIdentity and onBack, and the image callbacks match the calls made by the B and C
     * fragments.
     */
    public interface IdentityStepListener {
        void onSubmitIdentity(Bundle props);

        void onSubmitFrontImage(Bundle props);

        void onSubmitBackImage(Bundle props);

        void onBack();

        void finishFlow();

        void onNextStep();

        void onCancel();
    }
}
