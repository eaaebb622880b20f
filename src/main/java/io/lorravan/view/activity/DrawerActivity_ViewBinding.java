/*
 * Binds DrawerActivity's drawer, user name and avatar fields to views found under a source view,
 * and routes clicks on the logout and phone calls entries to the activity's handlers. The click
 * views are kept so that unbind can detach their listeners. unbind also clears every bound field
 * and can succeed only once.
 */
package io.lorravan.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.lorravan.R;

public class DrawerActivity_ViewBinding implements Unbinder {
  private DrawerActivity target;

  private View logoutView;

  private View phoneCallsView;

  public DrawerActivity_ViewBinding(DrawerActivity target) {
    // When only the activity is given, its window's decor view is the root that is searched.
    this(target, target.getWindow().getDecorView());
  }

  public DrawerActivity_ViewBinding(final DrawerActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view has another type, so the
    // layout must contain all of these views.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.logout, "method 'onLogoutClicked'");
    logoutView = view;
    // DebouncingOnClickListener ignores a second click that arrives in quick succession, so a
    // rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_calls, "method 'onPhoneCallsClicked'");
    phoneCallsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneCallsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DrawerActivity target = this.target;
    // Clearing target first makes any second call fail with this exception rather than touch views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.userName = null;
    target.userAvatar = null;

    logoutView.setOnClickListener(null);
    logoutView = null;
    phoneCallsView.setOnClickListener(null);
    phoneCallsView = null;
  }
}
