/*
 * Binds CameraPortraitActivity's four annotated views from the source view and routes taps on the
 * three buttons to onViewClicked; unbind reverses all of it.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class CameraPortraitActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind finds it null and throws.
   */
  private CameraPortraitActivity target;

  private View reTakeView;

  private View okView;

  private View takeView;

  @UiThread
  public CameraPortraitActivity_ViewBinding(final CameraPortraitActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, naming the field and method in its message;
    // each button gets a Butter Knife DebouncingOnClickListener that forwards to onViewClicked.
    view = Utils.findRequiredView(source, R.id.re_take_picture, "field 're_takepicture' and method 'onViewClicked'");
    target.re_takepicture = view;
    this.reTakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tv_camera is only bound, with no click handling.
    target.tv_camera = Utils.findRequiredView(source, R.id.tv_camera, "field 'tv_camera'");
    view = Utils.findRequiredView(source, R.id.ok_takepicture, "field 'ok_takepicture' and method 'onViewClicked'");
    target.ok_takepicture = view;
    this.okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_picture, "field 'takepicture' and method 'onViewClicked'");
    target.takepicture = view;
    this.takeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Target fields are cleared first, then each kept button loses its listener, which is why the
    // three button views are stored apart from target.
    CameraPortraitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.re_takepicture = null;
    target.tv_camera = null;
    target.ok_takepicture = null;
    target.takepicture = null;

    this.reTakeView.setOnClickListener(null);
    this.reTakeView = null;
    this.okView.setOnClickListener(null);
    this.okView = null;
    this.takeView.setOnClickListener(null);
    this.takeView = null;
  }
}
