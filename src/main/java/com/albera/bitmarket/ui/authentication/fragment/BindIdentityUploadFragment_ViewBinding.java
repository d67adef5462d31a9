/*
 * Binds the identity upload fragment's image view from an inflated layout, and clears the
 * fragment's field again on unbind so the fragment no longer holds the view.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class BindIdentityUploadFragment_ViewBinding implements Unbinder {
    private BindIdentityUploadFragment target;

    @UiThread
    public BindIdentityUploadFragment_ViewBinding(BindIdentityUploadFragment target, View source) {
        this.target = target;

        target.imgIdentity = Utils.findRequiredViewAsType(source, R.id.img_identity, "field 'imgIdentity'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BindIdentityUploadFragment target = this.target;
        // Only one unbind is allowed per binding, because a second call finds the target already
        // cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgIdentity = null;
    }
}
