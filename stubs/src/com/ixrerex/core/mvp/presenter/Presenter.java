// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the base of its
// presenters, holding the attached view and receiving the screen's lifecycle.
package com.ixrerex.core.mvp.presenter;

import android.os.Bundle;

public abstract class Presenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        view = null;
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onRestoreInstanceState(Bundle bundle) {
    }
}
