package com.albera.bitmarket.ui.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.callback.BasePresenter;
import com.albera.bitmarket.common.AlertDialogBuilder;
import com.albera.bitmarket.widget.LoadingDialog;

/**
 * Base of the screens that name their layout with getLayoutId(): the content view is set from it,
 * and the presenters' loading and error calls show a loading dialog or a toast.
 */
public abstract class BaseActivity extends com.albera.core.ui.BaseActivity implements BasePresenter.BaseView {

    protected Activity activity = this;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected void initToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    /** A dialog with the given title and text and an OK button that closes it. */
    protected void showAlert(int title, int content) {
        new AlertDialogBuilder(this).setTitle(getString(title))
                .setContent(getString(content))
                .setPositiveText(getString(R.string.ok))
                .setPositiveListener(dialog -> dialog.dismiss())
                .show();
    }

    protected FragmentManager obtainFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void showLoading() {
        hideLoading();
        loadingDialog = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.loading))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create();
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showError() {
        Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
    }
}
