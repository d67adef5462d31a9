/*
 * Shows the secret key for the authenticator: onCreateView requests it through GoogleKeyPresenter,
 * and onKeyLoaded writes the returned totpKey into tv_s_key or shows the server error. Submit
 * passes the text currently in tv_s_key to the host's onKeyConfirmed, and back calls
 * onBackClicked; both are skipped once the fragment is detached. The presenter exists from
 * onCreate onward, while tv_s_key exists only between bind and unbind.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.Context;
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
import com.albera.bitmarket.presenter.GoogleKeyPresenter;
import com.albera.bitmarket.net.response.UserAddValidateGoogleResp;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.util.ErrorHandler;

/**
 * 显示secret key
 */
public class GAuthKeyFragment extends BaseFragment implements GoogleKeyPresenter.GoogleKeyView {

    @BindView(R.id.tv_s_key)
    TextView tv_s_key;

    GAuthInitFragment.InitListener listener;

    /**
     * Created in onCreate, so it already exists when fetchKey runs from onCreateView.
     */
    GoogleKeyPresenter presenter;
    Unbinder unbinder;

    public GAuthKeyFragment() {
        // Required empty public constructor
    }

    public static GAuthKeyFragment newInstance() {
        GAuthKeyFragment fragment = new GAuthKeyFragment();
        return fragment;
    }

    /**
     * Runs on every onCreateView, so the key is requested again each time the view is recreated.
     */
    private void fetchKey() {
        presenter.requestKey();
    }

    @Override
    public void onKeyLoaded(UserAddValidateGoogleResp resp) {
        UserAddValidateGoogleResp.DataBean data = null;
        if (resp.isSuc()) {
            data = resp.getData();
            // The reply can arrive after onDestroyView has cleared the view, so the text is set
            // only while the view is bound.
            if (tv_s_key != null) {
                tv_s_key.setText(data.getTotpKey());
            }
        } else {
            ErrorHandler.showError(resp, getContext());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GAuthInitFragment.InitListener) {
            listener = (GAuthInitFragment.InitListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BindPhoneListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GoogleKeyPresenter(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_key, container, false);
        unbinder = ButterKnife.bind(this, view);
        fetchKey();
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
        listener = null;

    }

    @OnClick({R.id.btn_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (listener != null)
                    listener.onBackClicked();
                break;
            case R.id.btn_submit:
                if (listener != null) {
                    // Sends whatever the view shows; before the key has loaded, that is the
                    // layout's initial text.
                    listener.onKeyConfirmed(tv_s_key.getText().toString());
                }
                break;

        }
    }

}
