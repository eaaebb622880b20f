/*
 * Connects a PassReminderFragment to its inflated layout. The constructor looks up the email,
 * subdomain, domain spinner, progress indicator and send button views by id, stores them in the
 * fragment's fields and routes send-button clicks to onSendClicked. unbind reverses all of this
 * once.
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

public class PassReminderFragment_ViewBinding implements Unbinder {
  private PassReminderFragment target;

  /**
   * Keeps its own reference to the send button so unbind can still detach the click listener after
   * the fragment's field has been nulled.
   */
  private View view7f0801a0;

  public PassReminderFragment_ViewBinding(final PassReminderFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the message
    // names the field involved.
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.subDomainEt = Utils.findRequiredViewAsType(source, R.id.subdomain_et, "field 'subDomainEt'", EditText.class);
    target.domainSpinner = Utils.findRequiredViewAsType(source, R.id.domain_spinner, "field 'domainSpinner'", Spinner.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressIndicator.class);
    // The send button is fetched as a plain View first because the same view both fills
    // sendResetBtn and receives the click listener.
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendResetBtn' and method 'onSendClicked'");
    target.sendResetBtn = Utils.castView(view, R.id.send_btn, "field 'sendResetBtn'", Button.class);
    view7f0801a0 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a burst of taps
    // does not trigger onSendClicked repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PassReminderFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEt = null;
    target.subDomainEt = null;
    target.domainSpinner = null;
    target.progressBar = null;
    target.sendResetBtn = null;

    view7f0801a0.setOnClickListener(null);
    view7f0801a0 = null;
  }
}
