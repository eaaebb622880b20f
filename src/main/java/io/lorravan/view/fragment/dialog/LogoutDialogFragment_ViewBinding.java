/*
 * Connects LogoutDialogFragment's three view fields to views found in the dialog layout and routes
 * the two button clicks to the fragment's handlers. unbind then clears those fields and listeners
 * so the fragment no longer holds views.
 */
package io.lorravan.view.fragment.dialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorravan.R;

public class LogoutDialogFragment_ViewBinding implements Unbinder {
  private LogoutDialogFragment target;

  /**
   * The button views are kept so unbind can remove the click listeners it set.
   */
  private View logOutBtnView;
  private View cancelBtnView;

  @UiThread
  public LogoutDialogFragment_ViewBinding(final LogoutDialogFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws if the id is missing, and the quoted text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.log_out_btn, "field 'logOutBtn' and method 'onLogOutClicked'");
    target.logOutBtn = Utils.castView(view, R.id.log_out_btn, "field 'logOutBtn'", Button.class);
    logOutBtnView = view;
    // DebouncingOnClickListener ignores further clicks until its reset is posted to the main
    // thread, so a quick double tap calls onLogOutClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogOutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onCancelClicked'");
    target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", Button.class);
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", CircularProgressIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoutDialogFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logOutBtn = null;
    target.cancelBtn = null;
    target.progressBar = null;

    // Removing the listeners drops the anonymous classes that hold the fragment.
    logOutBtnView.setOnClickListener(null);
    logOutBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
