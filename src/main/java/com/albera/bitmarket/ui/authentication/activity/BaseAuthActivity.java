/*
 * Keeps a count of authentication fragments pushed into R.id.fragment and finishes the activity
 * once back presses have unwound them all, reporting RESULT_OK first when shouldSetResult is set.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.ui.authentication.fragment.BindPhoneEmailFragment;
import com.albera.bitmarket.ui.home.activity.BaseActivity;
import com.albera.bitmarket.util.FragmentHelper;

public class BaseAuthActivity extends BaseActivity {

    FragmentManager fragmentManager;
    public boolean shouldSetResult;
    /**
     * Number of pushed fragments still counted as on screen; subclasses zero it, or lower it when
     * a fragment leaves without a back press.
     */
    int fragmentDepth;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.fragmentManager = obtainFragmentManager();
    }

    protected void pushFragment(Fragment fragment) {
        this.fragmentDepth++;
        FragmentHelper.addFragment(this.fragmentManager, fragment, R.id.fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.fragmentDepth--;
        if (this.fragmentDepth <= 0) {
            if (this.shouldSetResult) {
                // -1 is Activity.RESULT_OK.
                setResult(-1);
            }
            finish();
        }
    }

    public void showBindPhoneEmail(String str, boolean z) {
        pushFragment(BindPhoneEmailFragment.newInstance(str, z));
    }

    public void finishFlow() {
        // With the depth zeroed, the back press below brings it to -1, so the activity finishes
        // however many fragments were pushed.
        this.fragmentDepth = 0;
        onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
