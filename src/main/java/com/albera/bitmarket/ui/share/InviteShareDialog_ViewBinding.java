/*
 * Connects six share targets in an InviteShareDialog layout to the dialog's onViewClicked handler.
 * The constructor finds each required view by id, keeps it in a field and attaches a debouncing
 * listener that passes the clicked view on, so the dialog tells targets apart by the view it
 * receives. unbind must follow construction and can run only once: it drops the dialog reference,
 * detaches every listener and clears the fields.
 */
package com.albera.bitmarket.ui.share;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class InviteShareDialog_ViewBinding implements Unbinder {
  private InviteShareDialog dialog;

  /**
   * Held only so unbind can detach the listener; the dialog itself gets no field for these views.
   */
  private View viewInviteWeixin;

  private View viewInviteMoments;

  private View viewInviteWeibo;

  private View viewInviteTelegram;

  private View viewInviteFacebook;

  private View viewInviteTwitter;

  @UiThread
  public InviteShareDialog_ViewBinding(final InviteShareDialog dialog, View source) {
    this.dialog = dialog;

    View view;
    view = Utils.findRequiredView(source, R.id.invite_weixin, "method 'onViewClicked'");
    viewInviteWeixin = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive while an earlier one is
    // still being handled, so quick repeat taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        dialog.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_moments, "method 'onViewClicked'");
    viewInviteMoments = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        dialog.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_weibo, "method 'onViewClicked'");
    viewInviteWeibo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        dialog.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_telegram, "method 'onViewClicked'");
    viewInviteTelegram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        dialog.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_facebook, "method 'onViewClicked'");
    viewInviteFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        dialog.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_twitter, "method 'onViewClicked'");
    viewInviteTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        dialog.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteShareDialog dialog = this.dialog;
    // A null dialog means unbind already ran, so a second call fails instead of touching the
    // cleared fields.
    if (dialog == null) throw new IllegalStateException("Bindings already cleared.");
    this.dialog = null;

    // Removing listeners stops the anonymous classes, which capture the dialog, from keeping it
    // alive through views that outlive it.
    viewInviteWeixin.setOnClickListener(null);
    viewInviteWeixin = null;
    viewInviteMoments.setOnClickListener(null);
    viewInviteMoments = null;
    viewInviteWeibo.setOnClickListener(null);
    viewInviteWeibo = null;
    viewInviteTelegram.setOnClickListener(null);
    viewInviteTelegram = null;
    viewInviteFacebook.setOnClickListener(null);
    viewInviteFacebook = null;
    viewInviteTwitter.setOnClickListener(null);
    viewInviteTwitter = null;
  }
}
