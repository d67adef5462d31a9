/*
 * Base fragment that puts shared behaviour behind BasePresenter.BaseView: a network-error toast,
 * one loading dialog at a time, a message dialog, and a toolbar whose arrow triggers the
 * activity's back handling. The activity field is captured in onCreate, and isActivityReady is
 * tracked across the lifecycle for subclasses. Each analytics override calls super first and then
 * reports the same event to the SensorsData helper. Subclasses must be hosted by an
 * AppCompatActivity to use setupToolbar.
 */
package com.albera.bitmarket.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alsavo.bitmarket.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.bitmarket.callback.BasePresenter;
import com.albera.bitmarket.common.AlertDialogBuilder;
import com.albera.bitmarket.widget.LoadingDialog;
import com.albera.core.widget.IconDrawable;

public class BaseFragment extends Fragment implements BasePresenter.BaseView {

    /**
     * Captured once in onCreate and null before it; showError and showLoading use it, while the
     * other helpers call getActivity() each time.
     */
    public Activity activity;
    LoadingDialog loadingDialog;
    /**
     * True from onActivityCreated until onDestroy, and false before and after; nothing else here
     * writes it.
     */
    public boolean isActivityReady;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityReady = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityReady = false;
    }

    @Override
    public void showError() {
        // Any exception is swallowed, for example the IllegalStateException getString throws once
        // the fragment is detached, so a late network callback can't crash the app.
        try {
            Toast.makeText(activity, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Each call dismisses any previous dialog before building a new one, so when calls overlap
     * only one dialog is on screen for hideLoading to dismiss. Back cancels it but outside taps do not, and
     * a cancelled dialog stays referenced until hideLoading runs.
     */
    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog.Builder(activity)
                .setMessage(getString(R.string.loading))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create();
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The null check lets hideLoading run twice or without a prior showLoading; clearing the
        // field makes the next showLoading build a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The cast needs an AppCompatActivity host, or it throws ClassCastException. The fragment must
     * be attached, because getActivity() is dereferenced.
     */
    protected void setupToolbar(Toolbar toolbar) {

        toolbar.setNavigationIcon(new IconDrawable(getActivity(), getString(R.string.app_icon_arrow_left))
                .setIconColorRes(R.color.color_primary).setIconSizeDp(26.0F));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateBackClick(v);
            }
        });
    }

    @SensorsDataInstrumented
    private void onNavigateBackClick(View v) {
        getActivity().onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both arguments are string resource ids, not text. The only button is a positive one that
     * just dismisses the dialog.
     */
    public void showMessageDialog(int title, int content) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(getString(title))
                .setContent(getString(content))
                .setPositiveText(getString(R.string.ok))
                .setPositiveListener(dialog -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        // super runs before the tracking call so the helper sees the fragment already resumed; the
        // other three overrides follow the same order.
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
