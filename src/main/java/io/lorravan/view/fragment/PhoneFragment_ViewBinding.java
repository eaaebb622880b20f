/*
 * Binds PhoneFragment's recycler view, empty view and refresh layout from the inflated view by id
 * in the constructor, and unbind clears those fields again. No click listeners are attached here.
 */
package io.lorravan.view.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.lorravan.R;
import io.lorravan.view.widget.EmptyRecyclerView;

public class PhoneFragment_ViewBinding implements Unbinder {
  private PhoneFragment target;

  public PhoneFragment_ViewBinding(PhoneFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is of another type, and the message
    // names the field involved.
    target.phoneRecyclerView = Utils.findRequiredViewAsType(source, R.id.phone_recycler_view, "field 'phoneRecyclerView'", EmptyRecyclerView.class);
    target.phoneEmptyView = Utils.findRequiredViewAsType(source, R.id.phone_empty_view, "field 'phoneEmptyView'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PhoneFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneRecyclerView = null;
    target.phoneEmptyView = null;
    target.refreshLayout = null;
  }
}
