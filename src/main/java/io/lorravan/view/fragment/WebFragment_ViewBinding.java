/*
 * ButterKnife binding that fills WebFragment's five view fields from the inflated layout and wires
 * its three buttons to onUpdateClicked, onDisableHelpClicked and refreshWebView. The constructor
 * runs from ButterKnife.bind in onCreateView. unbind clears the fields and click listeners and may
 * run only once.
 */
package io.lorravan.view.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.lorravan.R;
import io.lorravan.view.widget.CookieWebView;

public class WebFragment_ViewBinding implements Unbinder {
  private WebFragment target;

  /**
   * The button views are kept so that unbind can remove their listeners.
   */
  private View updateBtnView;

  private View disableHelpBtnView;

  private View refreshBtnView;

  @UiThread
  public WebFragment_ViewBinding(final WebFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in its message.
    target.cookieWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'cookieWebView'", CookieWebView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
    target.noConnectionView = Utils.findRequiredViewAsType(source, R.id.no_connection_view, "field 'noConnectionView'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_web, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.updateOverlay = Utils.findRequiredViewAsType(source, R.id.update_overlay, "field 'updateOverlay'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.update_btn, "method 'onUpdateClicked'");
    updateBtnView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so one tap calls the fragment
    // method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUpdateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.disable_help_btn, "method 'onDisableHelpClicked'");
    disableHelpBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDisableHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.refresh_btn, "method 'refreshWebView'");
    refreshBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.refreshWebView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cookieWebView = null;
    target.progressView = null;
    target.noConnectionView = null;
    target.swipeRefreshLayout = null;
    target.updateOverlay = null;

    updateBtnView.setOnClickListener(null);
    updateBtnView = null;
    disableHelpBtnView.setOnClickListener(null);
    disableHelpBtnView = null;
    refreshBtnView.setOnClickListener(null);
    refreshBtnView = null;
  }
}
