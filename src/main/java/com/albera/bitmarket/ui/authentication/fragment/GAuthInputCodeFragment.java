/*
 * Collects the one-time code from VerifyCodeLayout and runs a two-round bind, or replace, through
 * GoogleBindPresenter. Round one sends only the code. When it succeeds while scyToken is empty,
 * the reply's need flags decide which extra checks an AuthDialogFragment asks for. The dialog's
 * result is then sent as a second request that carries that reply's scyToken. When the second
 * round succeeds, the account is marked bound, the code input completes and the host is told
 * through InitListener. scyToken and totpCode are the state that links the two rounds.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.biz.account.security.AuthDialogFragment;
import com.albera.bitmarket.presenter.GoogleBindPresenter;
import com.albera.bitmarket.net.request.AuthGoogleRequest;
import com.albera.bitmarket.net.response.GABindResult;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.util.ErrorHandler;
import com.albera.bitmarket.widget.VerifyCodeLayout;
import com.albera.core.BaseApplication;
import com.albera.core.model.BaseRespondModel;
import com.albera.core.util.AccountStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定谷歌验证:2
 */
public class GAuthInputCodeFragment extends BaseFragment implements GoogleBindPresenter.GoogleBindView, VerifyCodeLayout.VerifyCodeListener {


    @BindView(R.id.lyt_vcode)
    VerifyCodeLayout vcodeLyt;

    /**
     * Host activity, cast in onAttach and cleared in onDetach.
     */
    GAuthInitFragment.InitListener initListener;

    Unbinder unbinder;
    /**
     * The code typed in round one, kept so the round-two request can send it again.
     */
    private String totpCode = "";
    /**
     * Empty until a round-one reply succeeds; onBindResult uses it to tell the first reply from
     * the confirming one.
     */
    private String scyToken = "";
    /**
     * False sends bindGoogle and tags the dialog "GOOGLE_BIND"; true sends replaceGoogle and
     * "GOOGLE_REPLACE". It is read from the "is_bind" argument in onCreate.
     */
    boolean isBindMode;

    public GAuthInputCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Hides the soft keyboard for the window that holds v; getSystemService may return null, hence
     * the check.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Sends the round-two request when the dialog reports status true. The request carries the
     * scyToken from the round-one reply, the dialog's values as mfaToken and the saved totpCode.
     * When status is false, nothing is sent and this method leaves the dialog as it is.
     */
    private void submitBind(GABindResult result, AuthDialogFragment bindDialogFragment, AuthDialogFragment dialog, boolean status, String values) {
        if (status) {
            AuthGoogleRequest req = new AuthGoogleRequest();
            req.scyToken = result.getScyToken();
            req.local = BaseApplication.getInstance().appConfig.localKey;
            req.mfaToken = values;
            req.totpCode = this.totpCode;
            if (!isBindMode) {
                presenter.bindGoogle(req);
            } else {
                presenter.replaceGoogle(req);
            }
            // The dialog is dismissed once the request is issued; the reply arrives later in
            // onBindResult.
            bindDialogFragment.dismiss();
        }
    }

    /**
     * Created in onCreate with this fragment as its view, so replies come back through
     * onBindResult.
     */
    GoogleBindPresenter presenter;

    /**
     * Last clipboard text read in onResume; it is static, so one value is shared by every
     * instance.
     */
    public static String clipboardCode;

    /**
     * The keys "agr_totpKey" and "is_bind" must match the ones onCreate reads.
     */
    public static GAuthInputCodeFragment newInstance(String key, boolean isBindMode) {
        GAuthInputCodeFragment fragment = new GAuthInputCodeFragment();
        Bundle args = new Bundle();
        args.putString("agr_totpKey", key);
        args.putBoolean("is_bind", isBindMode);
        fragment.setArguments(args);
        return fragment;
    }

    private void showBindDialog(GABindResult result) {
        // check what to bind: email,phone,totp
        int typeFlags = 0;
        if (result.getNeedEmailCode()) {
            typeFlags |= 2;
        }
        if (result.getNeedPhoneCode()) {
            typeFlags |= 1;
        }
        if (result.getNeedTotpCode()) {
            typeFlags |= 4;
        }
        // The tag follows isBindMode in the same way as the presenter call, so the dialog and the
        // request name the same operation.
        AuthDialogFragment authDialogFragment = !isBindMode ? AuthDialogFragment.newInstance(typeFlags, "GOOGLE_BIND") : AuthDialogFragment.newInstance(typeFlags, "GOOGLE_REPLACE");
        // The round-one reply is captured here, so the round-two request can reuse its scyToken.
        authDialogFragment.setOnAuthResultListener((dialog, status, values) -> {
            submitBind(result, authDialogFragment, dialog, status, values);
        });
        // Cancelling wipes the typed digits, so the next complete code starts round one again
        // through onTotpEntered.
        authDialogFragment.setOnCancelListener(() -> {
            clearVerifyCode();
        });
        authDialogFragment.show(getChildFragmentManager(), "AuthDialogFragment");
        authDialogFragment.setContacts(result.getEmail(), result.getPhone());
    }

    private void clearVerifyCode() {
        vcodeLyt.clearCode();
    }

    /**
     * Called by VerifyCodeLayout once a full code is entered; it starts round one. The request has
     * no scyToken, and the field is reset so the reply is treated as a first reply even if an
     * earlier round had set it.
     */
    @Override
    public void onTotpEntered(String totpCode) {
        AuthGoogleRequest req = new AuthGoogleRequest();
        req.totpCode = totpCode;
        req.local = BaseApplication.getInstance().appConfig.localKey;
        this.totpCode = totpCode;
        this.scyToken = "";
        if (!isBindMode) {
            presenter.bindGoogle(req);
        } else {
            presenter.replaceGoogle(req);
        }
    }

    /**
     * The pattern allows zero digits, so an empty string returns true; onResume adds its own
     * length check of 6.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");

        Matcher isNum = pattern.matcher(str);

        if (!isNum.matches()) {
            return false;
        }

        return true;
    }

    @Override
    public void onBindResult(BaseRespondModel<GABindResult> model) {
        // Round one: scyToken is still empty, so the dialog opens with the checks this reply asks
        // for.
        if (model.getSuccess()) {
            if (scyToken.isEmpty()) {
                // first bind successfully
                showBindDialog(model.getData());
            } else {
                // Round two: scyToken was set by the round-one reply, so this success completes
                // the bind.
                AccountStore.Companion.getInstance().setTotpBound(true);

                vcodeLyt.complete();
                if (initListener != null) {
                    initListener.onBindSucceeded();
                }
            }
            // Saved after either branch. After round one this makes the field non-empty, which
            // sends the next success to the completing branch; that depends on the round-one reply
            // carrying a non-empty token.
            scyToken = model.getData().getScyToken();
        } else {
            // A failure in either round wipes the entered digits and shows the server error.
            vcodeLyt.clearCode();
            ErrorHandler.showError(model, getContext());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This screen cannot work without the host listener, so attach fails hard, unlike
        // GAuthResultFragment.
        if (context instanceof GAuthInitFragment.InitListener) {
            initListener = (GAuthInitFragment.InitListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BindPhoneListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String s_key = getArguments().getString("agr_totpKey");
            isBindMode = getArguments().getBoolean("is_bind");
        }
        // Built in onCreate, before any view exists, and reused for both rounds.
        presenter = new GoogleBindPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_input, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registering this fragment sends each completed code to onTotpEntered.
        vcodeLyt.setLisenter(this);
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
        initListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when there is no host, because the clipboard service is fetched from it.
        if (getHostActivity() == null)
            return;
        // if there is verification number in clipboard, provide for pasting.
        ClipboardManager mClipboard = (ClipboardManager) (getHostActivity())
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is inspected.
        ClipData primaryClip = mClipboard.getPrimaryClip();

        if (primaryClip != null) {
            CharSequence clipText = primaryClip.getItemAt(0).getText();
            if (clipText != null) {
                clipboardCode = clipText.toString();
                // Paste is offered only for exactly six digits: "123456" passes, while "12345" and
                // "12345a" do not.
                if (clipboardCode.length() == 6 && isNumeric(clipboardCode)) {
                    vcodeLyt.setCanPaste(true);
                }
            }
        }
    }

    @OnClick(R.id.btn_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (initListener != null)
                    initListener.onBackClicked();
                // The keyboard is hidden after the host is notified, using the window token of the
                // clicked view.
                hideKeyboard(view);
                break;
        }
    }
}
