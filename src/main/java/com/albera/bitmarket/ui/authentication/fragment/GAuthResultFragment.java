/*
 * Shows whether the authenticator is bound and offers the matching action. updateViews picks the
 * icon, tip and button text from isBind. The submit button calls the host's onSubmitClicked. As an
 * AuthSubmitListener, the fragment also receives a code in onSubmit and sends an unbind request
 * through UnbindPresenter. A successful reply sets isBind to false, refreshes the views and
 * dismisses dialog if one is set. The toolbar click finishes the activity, setting RESULT_OK first
 * when not bound.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.presenter.UnbindPresenter;
import com.albera.bitmarket.net.request.AuthUnbindRequest;
import com.albera.bitmarket.net.response.LoginResp;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.ui.authentication.activity.GoogleAuthActivity;
import com.albera.bitmarket.util.ErrorHandler;

public class GAuthResultFragment extends BaseFragment implements BaseAuthDialogFragment.AuthSubmitListener,UnbindPresenter.UnbindView {
    @BindView(R.id.img_g)
    ImageView imgG;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;

    GAuthInitFragment.InitListener listener;
    /**
     * False when the fragment has no arguments; when arguments exist but lack the key, onCreate's
     * default makes it true.
     */
    private boolean isBind;
    /**
     * Decides whether btn_submit is shown; it is set from arguments in onCreate.
     */
    private Boolean showChangeBottom = true;

    Unbinder unbinder;
    UnbindPresenter presenter;

    GAuthDialogFragment dialog;

    public GAuthResultFragment() {
        // Required empty public constructor
    }

    public static GAuthResultFragment newInstance(boolean isBind, Boolean showChangeBottom) {
        GAuthResultFragment fragment = new GAuthResultFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_is_bind", isBind);
        args.putBoolean("arg_show_change_bottom", showChangeBottom);
        fragment.setArguments(args);
        return fragment;
    }

    private void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Text and icon follow isBind; this runs when the view is created and again after a successful
     * unbind.
     */
    private void updateViews() {
        if (isBind) {
            imgG.setImageResource(R.drawable.security_icon_google_success);
            tvTip.setText(R.string.tip_g_auth_t);
            btnSubmit.setText(R.string.unbind_g_auth);
        } else {
            tvTip.setText(R.string.tip_g_auth_f);
            btnSubmit.setText(R.string.bind_g_auth);
        }
    }


    /**
     * The presenter is created on first use. The request carries the entered code as totpCode and
     * a fixed securityType of "3".
     */
    private void unbindGoogle(String code) {
        if (presenter == null)
            presenter = new UnbindPresenter(this);
        AuthUnbindRequest req = new AuthUnbindRequest();
        req.totpCode = code;

        req.securityType = "3";
        presenter.unbind(req);
    }

    @Override
    public void onUnbindResult(LoginResp resp) {
        // On success the local flag is set to not bound, so updateViews shows the bind text and
        // the bind action.
        if (resp.isSuc()){
            dismissDialog();
            isBind = false;
            updateViews();
            Toast.makeText(appContext, R.string.modify_success, Toast.LENGTH_SHORT).show();
            if (getHostActivity() != null) {
                ((GoogleAuthActivity) getHostActivity()).isBind = true;
            }
        } else {
            ErrorHandler.showError(resp, getContext());
        }
    }

    /**
     * Entry point from the auth dialog; it forwards the entered code to unbindGoogle.
     */
    @Override
    public void onSubmit(int type, String code) {
        unbindGoogle(code);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the other screens in this flow, a host without InitListener is accepted here, and
        // listener then stays null.
        if (context instanceof GAuthInitFragment.InitListener) {
            listener = (GAuthInitFragment.InitListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isBind = getArguments().getBoolean("arg_is_bind", true);
            showChangeBottom = getArguments().getBoolean("arg_show_change_bottom");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_g_result, container, false);
        unbinder = ButterKnife.bind(this, view);
        updateViews();
        // GONE removes the action button and the space it takes, while it stays bound for unbind.
        if (!showChangeBottom){
            btnSubmit.setVisibility(View.GONE);
        }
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

    @OnClick({R.id.v_title, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // When bound, the activity just finishes; when not bound, it sets RESULT_OK first so
            // the starting activity receives that result.
            case R.id.v_title:
                if (isBind) {
                    getHostActivity().finish();
                } else {
                    GoogleAuthActivity activity1 = (GoogleAuthActivity) getHostActivity();
                    activity1.setResult(Activity.RESULT_OK);
                    activity1.finish();
                }
                break;
            case R.id.btn_submit:
                listener.onSubmitClicked();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // v_title is looked up again here because setupToolbar needs the Toolbar, while the
        // binding only attached a click listener to it.
        Toolbar title_toolbar = view.findViewById(R.id.v_title);
        setupToolbar(title_toolbar);
    }
}
