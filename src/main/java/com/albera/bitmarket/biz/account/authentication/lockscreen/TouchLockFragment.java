/*
 * Lets the user draw a gesture pattern to unlock, set up or switch the app lock, checked against
 * the pattern kept in secure local storage. onCreate fixes the mode: with no stored pattern it is
 * always set-up, and a requested set-up becomes a toggle when one exists. onComplete compares each
 * drawn pattern with the stored one and, by mode, unlocks, saves a confirmed new pattern, or flips
 * the lock flag. It counts misses and hands over to the host's onLoginRequested at four. Results
 * reach the hosting activity through FingerprintFragment.FingerprintListener.
 */
package com.albera.bitmarket.biz.account.authentication.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alsavo.bitmarket.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.api.ApiClient;
import com.albera.bitmarket.biz.account.user.LoginActivity;
import com.albera.bitmarket.net.service.UserServes;
import com.albera.bitmarket.ui.BaseFragment;
import com.albera.bitmarket.widget.CircleIndicator;
import com.albera.core.event.LiveDataBus;
import com.albera.core.model.DialogConfig;
import com.albera.core.util.LocalStore;
import com.albera.core.util.StringUtils;
import com.albera.core.util.UserSessionManager;
import com.wangnan.library.GestureLockView;
import com.wangnan.library.listener.OnGestureLockListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TouchLockFragment extends BaseFragment implements OnGestureLockListener, View.OnClickListener {

    /**
     * Here 0 is login, 1 is set-up and 2 is toggle; FingerprintFragment gives 1 and 2 the reverse
     * roles.
     */
    private final int MODE_LOGIN = 0;
    private final int MODE_INIT = 1;
    private final int MODE_TOGGLE = 2;

    private GestureLockView gestureView;
    private TextView topTipText;
    private TextView subTipText;
    /**
     * Counts wrong patterns in login and toggle modes; set-up mismatches are not counted.
     */
    private int errorCount = 0;
    private int mode = MODE_LOGIN;
    /**
     * Holds the stored pattern or, during set-up, the first pattern drawn while it awaits
     * confirmation.
     */
    private String password;
    private FingerprintFragment.FingerprintListener listener;

    private void hideSubTip() {
        subTipText.setVisibility(View.INVISIBLE);
    }

    private void initViews(View rootView) {
        topTipText = (TextView) rootView.findViewById(R.id.account_auth_tv_top_tip);
        subTipText = (TextView) rootView.findViewById(R.id.account_auth_tv_sub_tip);
        rootView.findViewById(R.id.account_auth_b_back).setOnClickListener(this);
        gestureView = (GestureLockView) rootView.findViewById(R.id.account_auth_glv);
        gestureView.setPainter(new CircleIndicator());
        gestureView.setGestureLockListener(this);
        // In login and toggle modes, showUserTip then replaces the heading with the masked account
        // when a user is logged in.
        if (mode == MODE_LOGIN) {
            topTipText.setText(R.string.gesture_login);
            showUserTip();
        } else if (mode == MODE_TOGGLE) {
            topTipText.setText(R.string.gesture_toggle);
            showUserTip();
        } else if (mode == MODE_INIT) {
            topTipText.setText(R.string.gesture_init);
            subTipText.setText(R.string.draw_map);
        }
        // Forgot-pattern path: opens login, then calls logout. Both outcomes post false on the
        // login channel, reset the user and finish the host. Unlike FingerprintFragment, it leaves
        // the fingerprint flag untouched.
        rootView.findViewById(R.id.account_auth_gesture_password).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            ApiClient.Holder.getInstance().createService(UserServes.class)
                    .logout(UserSessionManager.INSTANCE.getUser().getSecondaryUrl())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResp -> {
                        LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(false);
                        UserSessionManager.INSTANCE.setUser(new DialogConfig());
                        getActivity().finish();
                    }, throwable -> {
                        LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(false);
                        UserSessionManager.INSTANCE.setUser(new DialogConfig());
                        getActivity().finish();
                    });
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Runs from a delayed post, so any exception while hiding is swallowed rather than thrown from
     * the message queue.
     */
    private void hideSubTipQuietly() {
        try {
            hideSubTip();
        } catch (Exception e) {
            // ignore
        }
    }

    public static TouchLockFragment newInstance(int mode) {
        TouchLockFragment mFrag = new TouchLockFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isReset", mode);
        mFrag.setArguments(bundle);
        return mFrag;
    }

    /**
     * Changes nothing when no user is logged in. For an "EMAIL" label it shows the masked message
     * field; otherwise it shows actionText formatted with the masked footer.
     */
    private void showUserTip() {
        UserSessionManager manager = UserSessionManager.INSTANCE;
        if (manager.isLoggedIn()) {
            String loginWay = manager.getUser().getLabel();
            String mAccount;
            if ("EMAIL".equals(loginWay)) {
                mAccount = manager.getUser().getMessage();
                topTipText.setText(StringUtils.maskEmail(mAccount));
            } else {
                mAccount = manager.getUser().getActionText();
                String mEmail = manager.getUser().getFooter();
                topTipText.setText(StringUtils.formatPhone(mAccount, StringUtils.maskEmail(mEmail)));
            }
        }
    }

    /**
     * Red tip that hides itself after 1000 ms, whereas showInfoTip below stays visible.
     */
    private void showErrorTip(String tip) {
        subTipText.setVisibility(View.VISIBLE);
        subTipText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        subTipText.setText(tip);
        subTipText.postDelayed(() -> hideSubTipQuietly(), 1000);
    }

    private void showInfoTip(String tip) {
        subTipText.setVisibility(View.VISIBLE);
        subTipText.setTextColor(ContextCompat.getColor(getContext(), R.color.t_support));
        subTipText.setText(tip);
    }

    // 手势绘制完成
    @Override
    @SuppressLint("DefaultLocale")
    public void onComplete(String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        // Patterns under four points are rejected before comparison and do not count as misses; a
        // 3-point draw only flashes the error.
        if (password.length() < 4) {
            gestureView.showErrorStatus(1000);
            showErrorTip(getString(R.string.atlast_four_point));
            return;
        }
        boolean isCorrect = false;
        // Appending "" turns a null stored pattern into the text "null", so equals does not throw
        // when nothing is stored.
        if (password.equals(this.password + "")) {
            isCorrect = true;
        }
        if (mode == MODE_LOGIN) {
            if (isCorrect) {
                gestureView.reset();
                listener.onSuccess();
            } else {
                // Example: the first miss makes errorCount 1 and the tip shows 3 tries left; the
                // fourth miss makes it 4 and triggers the handover below.
                errorCount++;
                showErrorTip(getString(R.string.fp_error_limit, 4 - errorCount));
            }
        } else if (mode == MODE_INIT) {
            // First draw in set-up: it is kept in memory only and counted as correct, so the view
            // resets for the confirmation draw.
            if (TextUtils.isEmpty(this.password)) {
                isCorrect = true;
                this.password = password;
                showInfoTip(getString(R.string.confirm_map));
            } else {
                if (isCorrect) {
                    Toast.makeText(activity, R.string.set_suc, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().setLockEnabled(true);
                    // The pattern is saved only after a matching confirmation; a mismatch keeps
                    // the first draw, so the user must repeat it.
                    LocalStore.Companion.getInstance().putSecureConfig("key_lock_pass", password);
                    listener.onSuccess();
                } else {
                    showErrorTip(getString(R.string.confirm_map_error));
                }
            }
        } else if (mode == MODE_TOGGLE) {
            if (isCorrect) {
                // Flips the lock flag; turning it off also clears the stored pattern, so the next
                // onCreate lands in set-up mode.
                MyApplication.getInstance().setLockEnabled(!MyApplication.getInstance().isLockEnabled());
                if (!MyApplication.getInstance().isLockEnabled()) {
                    LocalStore.Companion.getInstance().putSecureConfig("key_lock_pass", "");
                }
                gestureView.reset();
                listener.onSuccess();
            } else {
                errorCount++;
                // The SuppressLint above covers this String.format, which uses the default locale;
                // the text matches the getString form used in login mode.
                showErrorTip(String.format(getString(R.string.fp_error_limit), 4 - errorCount));
            }
        }
        // Runs for every mode after the branch above. At four misses the host takes over;
        // LockScreenActivity logs out in its mode 0 and otherwise closes. Below four, the view
        // resets on a correct draw or shows the error state for 1000 ms.
        if (errorCount >= 4) {
            Toast.makeText(activity, R.string.unlock_over_limit, Toast.LENGTH_SHORT).show();
            listener.onLoginRequested();
        } else {
            if (isCorrect) {
                gestureView.reset();
            } else {
                gestureView.showErrorStatus(1000);
            }
        }
    }

    @Override
    public void onProgress(String gesture) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FingerprintListener, or attaching throws.
        if (context instanceof FingerprintFragment.FingerprintListener) {
            listener = (FingerprintFragment.FingerprintListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.account_auth_b_back) {
            getActivity().onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("isReset");
        }
        // The stored pattern is read here, before any views exist, because the mode depends on it.
        LocalStore store = LocalStore.Companion.getInstance();
        password = store.getSecureConfig("key_lock_pass");
        if (TextUtils.isEmpty(password)) {
            mode = MODE_INIT;
        } else {
            if (mode == MODE_INIT) {
                mode = MODE_TOGGLE;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired in onViewCreated, after mode and password are settled in onCreate.
        return inflater.inflate(R.layout.account_auth_frag_touch_lock, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        listener = null;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
