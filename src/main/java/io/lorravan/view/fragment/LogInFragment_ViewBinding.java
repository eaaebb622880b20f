/*
 * Attaches LogInFragment's widgets and click handlers to a given root view, and undoes that in
 * unbind. The constructor looks up each id in source, fails when a view is missing or has another
 * type, and writes the fragment's fields. It also keeps the three clickable views, so unbind can
 * later detach their listeners and clear every reference.
 */
package io.lorravan.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorravan.R;

public class LogInFragment_ViewBinding implements Unbinder {
  private LogInFragment target;

  private View logInBtnView;

  private View forgotPassBtnView;

  private View registerBtnView;

  public LogInFragment_ViewBinding(final LogInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class. The string names the field for that error message.
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.subDomainEt = Utils.findRequiredViewAsType(source, R.id.subdomain_et, "field 'subDomainEt'", EditText.class);
    target.domainSpinner = Utils.findRequiredViewAsType(source, R.id.domain_spinner, "field 'domainSpinner'", Spinner.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressIndicator.class);
    // The log-in button is both a field and a click target. It is looked up once, cast for the
    // field, and the same view receives the listener.
    view = Utils.findRequiredView(source, R.id.log_in_btn, "field 'logInBtn' and method 'onLogInClicked'");
    target.logInBtn = Utils.castView(view, R.id.log_in_btn, "field 'logInBtn'", Button.class);
    logInBtnView = view;
    // DebouncingOnClickListener passes a click on only while clicks are enabled, so a second tap
    // before they are re-enabled is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogInClicked();
      }
    });
    // forgot_pass_btn and register_btn have no fields. They are kept only in this class, so unbind
    // can remove their listeners.
    view = Utils.findRequiredView(source, R.id.forgot_pass_btn, "method 'onForgotPassClicked'");
    forgotPassBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_btn, "method 'onRegisterClicked'");
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LogInFragment target = this.target;
    // target doubles as the bound flag. It is null after the first unbind, so a second call fails
    // here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEt = null;
    target.passwordEt = null;
    target.subDomainEt = null;
    target.domainSpinner = null;
    target.progressBar = null;
    target.logInBtn = null;

    // Removing the listeners drops the views' references to target through the anonymous handlers.
    logInBtnView.setOnClickListener(null);
    logInBtnView = null;
    forgotPassBtnView.setOnClickListener(null);
    forgotPassBtnView = null;
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
  }
}
