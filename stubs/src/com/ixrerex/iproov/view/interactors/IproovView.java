// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the face-scan
// screen its presenter drives.
package com.ixrerex.iproov.view.interactors;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;

import com.ixrerex.core.util.RotationManager;
import com.ixrerex.sdk.exception.IxrerexError;

public interface IproovView {
    Context getContext();

    Activity getActivity();

    RotationManager getRotationManager();

    void showUserConsent(Spanned text);

    void displayRotated();

    void onUserCancelled();

    void onConnected();

    void onConnecting();

    void onSuccess();

    void onProgress(int progress, String message);

    void onError(IxrerexError error);
}
