/*
 * Shell for screens built on the main layout: a navigation drawer opened from the toolbar's home
 * button, a header with the user's name and avatar, and drawer entries for logging out and for the
 * phone calls screen. The base class binds the views in onCreate before it calls init, so init can
 * wire the drawer toggle to the bound drawer and toolbar. onPostCreate and configuration changes
 * keep the toggle icon in step with the drawer. Screen changes go through replaceFragment, which
 * names each back-stack entry with the same tag as its fragment.
 */
package io.lorravan.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import io.lorravan.R;
import io.lorravan.presenter.MainPresenter;
import io.lorravan.view.fragment.PhoneFragment;
import io.lorravan.view.fragment.dialog.LogoutDialogFragment;

import javax.inject.Inject;

public abstract class DrawerActivity extends BaseActivity {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.user_name)
    TextView userName;

    @BindView(R.id.user_avatar)
    ImageView userAvatar;

    ActionBarDrawerToggle drawerToggle;

    @Inject
    MainPresenter presenter;

    @Override
    public int initWithLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // This needs drawerLayout and toolbar to be set already, which BaseActivity.onCreate does
        // before it calls init.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle icon in line with the drawer's open state once any restored state has
        // been applied.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @OnClick(R.id.logout)
    public void onLogoutClicked() {
        LogoutDialogFragment.show(this);
    }

    @OnClick(R.id.phone_calls)
    public void onPhoneCallsClicked() {
        swapToPhoneCallsFragment();
        closeDrawer();
    }

    public void swapToPhoneCallsFragment() {
        Fragment phoneCallsFragment = getSupportFragmentManager().findFragmentByTag("PhoneFragment");
        // The fragment is replaced only when no fragment carries the tag or that fragment is not
        // on screen. Tapping the entry while the phone calls screen is showing therefore adds no
        // duplicate back-stack entry.
        if (phoneCallsFragment == null || !phoneCallsFragment.isVisible()) {
            replaceFragment(PhoneFragment.newInstance(), "PhoneFragment");
        }
    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    protected void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The back-stack entry name equals the fragment tag. MainActivity.onBackPressed finds the
        // top fragment by that name, so the two values must stay the same.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in_scaling, R.anim.fade_out_scaling,
                        R.anim.fade_in_scaling, R.anim.fade_out_scaling)
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
