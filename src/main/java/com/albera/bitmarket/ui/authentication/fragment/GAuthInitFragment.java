/*
 * Shows the first screen of the authenticator binding flow: an underlined tip line that opens a
 * help article in WebInfoActivity, plus back and submit buttons. Button clicks are not handled
 * here; they are forwarded to the host activity, which must implement InitListener. onAttach
 * enforces that and onDetach drops the reference. Views are bound through Butter Knife in
 * onCreateView and released through the stored Unbinder in onDestroyView, so tv_tip may only be
 * touched between those two calls.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.content.Context;
import android.graphics.Paint;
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
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.core.ui.common.web.WebInfoActivity;

/**
 * 绑定谷歌验证界面
 */
public class GAuthInitFragment extends BaseFragment {

    @BindView(R.id.tv_tip)
    TextView tv_tip;

    /**
     * Host activity cast in onAttach and set to null in onDetach, which is why the click handler
     * checks it before each call.
     */
    InitListener listener;


    /**
     * Returned by ButterKnife.bind in onCreateView and consumed in onDestroyView; the binding's
     * unbind throws if it is called a second time.
     */
    Unbinder unbinder;

    public GAuthInitFragment() {
        // Required empty public constructor
    }

    /**
     * Stores type under the "agr_type" key, which must match the key onCreate reads back.
     */
    public static GAuthInitFragment newInstance(String type) {
        GAuthInitFragment fragment = new GAuthInitFragment();
        Bundle args = new Bundle();
        args.putString("agr_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    // underline the tip and open the help article when it is tapped
    private void setupTipLink() {
        // OR-ing the flag keeps any paint flags already set and only adds the underline.
        tv_tip.setPaintFlags(tv_tip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tv_tip.setOnClickListener(v -> openSupportArticle(v));
    }

    private void openSupportArticle(View v) {
        // The article is chosen by a case-insensitive substring test: a locale string such as
        // "zh_CN" lowercases to "zh_cn", contains "cn" and gets the Chinese article, while "en_US"
        // gets the English one.
        String lang =  MyApplication.getInstance().getLocal();
        if (lang.toLowerCase().contains("cn"))
            WebInfoActivity.Companion.start(getActivity(), getString(R.string.g_title), "https://support.exchange-app.example/hc/zh-cn/articles/360005877374");
        else
            WebInfoActivity.Companion.start(getActivity(),getString(R.string.g_title), "https://support.exchange-app.example/hc/en-us/articles/360005877374");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here turns a host without the listener into a crash at attach time, instead of
        // buttons that silently do nothing.
        if (context instanceof InitListener) {
            listener = (InitListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BindGoogleListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String agrType = getArguments().getString("agr_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_tip, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupTipLink();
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

    /**
     * Both buttons share one handler and are told apart by view id; each call is skipped while the
     * fragment is detached.
     */
    @OnClick({R.id.btn_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (listener != null)
                    listener.onBackClicked();
                break;
            case R.id.btn_submit:
                if (listener != null)
                    listener.onSubmitClicked();
                break;
        }
    }

    /**
     * Callbacks shared by this flow: GAuthInitFragment, GAuthKeyFragment, GAuthInputCodeFragment
     * and GAuthResultFragment all cast their host to this type, and only the result screen accepts
     * a host that does not implement it.
     */
    public interface InitListener {
        //继续
        void onSubmitClicked();

        //返回
        void onBackClicked();

        /**
         * Called by GAuthKeyFragment with the key text currently shown in its view.
         */
        void onKeyConfirmed(String key);

        /**
         * Called by GAuthInputCodeFragment when the second, confirming bind reply succeeds.
         */
        void onBindSucceeded();


    }
}
