/*
 * The screen base sets the content view from the subclass's getLayoutId in onCreate. It keeps at
 * most one tracked loading dialog: showLoading closes the previous one first, and hideLoading
 * dismisses it and drops the reference. showAlert builds a one-button dialog, and showError always
 * shows the same network-error toast.
 */
package com.albera.bitmarket.ui.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.callback.BasePresenter;
import com.albera.bitmarket.widget.LoadingDialog;
import com.albera.core.util.CommonDialog;

/**
 * Base of the screens that name their layout with getLayoutId(): the content view is set from it,
 * and the presenters' loading and error calls show a loading dialog or a toast.
 */
public abstract class BaseActivity extends com.albera.core.ui.BaseActivity implements BasePresenter.BaseView {

    /**
     * Lets inner classes and lambdas in subclasses refer to the activity without qualifying this.
     */
    protected final Activity activity = this;

    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called during super's onCreate chain. It must not rely on fields that a
        // subclass sets later in its own onCreate.
        setContentView(getLayoutId());
    }

    protected void initToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    protected FragmentManager obtainFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void showLoading() {
        // Closing the current dialog first means a second showLoading replaces it instead of
        // leaving an untracked dialog on screen.
        hideLoading();
        // Back cancels the dialog, but a touch outside it does not.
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
            // Clearing the field makes a repeated hideLoading do nothing.
            loadingDialog = null;
        }
    }

    protected void showAlert(int titleId, int messageId) {
        CommonDialog dialog = new CommonDialog();
        dialog.setTitle(getString(titleId));
        dialog.setMessage(getString(messageId));
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setPositiveListener(d -> {
            d.dismiss();
            // The listener is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        dialog.create(this).show();
    }

    @Override
    public void showError() {
        Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
    }
}
