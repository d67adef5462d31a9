/*
 * Wires a TextFragment to its inflated view: the constructor looks up the required tv_arg TextView
 * and stores it in the fragment, and unbind clears that reference; a second unbind throws
 * IllegalStateException.
 */
package com.albera.bitmarket.ui.home.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class TextFragment_ViewBinding implements Unbinder {
  private TextFragment fragment;

  @UiThread
  public TextFragment_ViewBinding(TextFragment fragment, View source) {
    this.fragment = fragment;

    fragment.tvArg = Utils.findRequiredViewAsType(source, R.id.tv_arg, "field 'tvArg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.tvArg = null;
  }
}
