/*
 * Main screen after login. It sends a logged-out user to the login screen, shows the phone calls
 * screen first, fills the drawer header from the presenter's user info, and starts a phone call
 * sync and a permission check. When an incoming intent carries a call, it opens a web view for it.
 * That intent is kept in pendingNewIntent, set from onCreate or onNewIntent, and consumed in
 * onResume. Back presses and activity results go to the fragment on top of the back stack.
 */
package io.lorravan.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.request.RequestOptions;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.model.entities.Call;
import io.lorravan.model.entities.User;
import io.lorravan.utils.GlideApp;
import io.lorravan.view.fragment.BackPressedAware;
import io.lorravan.view.fragment.PhoneFragment;
import io.lorravan.view.fragment.WebFragment;

public class MainActivity extends DrawerActivity {

    public static final String LAST_ITEM_SELECTED = "last_item_selected";
    private int lastSelection;
    private Intent pendingNewIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first so that the presenter is set before any of the calls below use it.
        BrivivanApp.getPresentersComponent().inject(this);
        super.onCreate(savedInstanceState);
        pendingNewIntent = getIntent();
        triggerLogInOperations();
        // checkIfLoggedIn finishes the activity when no user is logged in. Returning here skips
        // the fragment setup and the presenter calls.
        if (isFinishing()) {
            return;
        }

        if (savedInstanceState != null) {
            lastSelection = savedInstanceState.getInt(LAST_ITEM_SELECTED);
        } else {
            // The first phone calls fragment is not put on the back stack. With the stack empty,
            // onBackPressed looks for a fragment tagged WebFragment and otherwise falls back to
            // the default handling.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    PhoneFragment.newInstance(), "PhoneFragment").commit();
        }
        initData();
        presenter.checkPermissions(this);
    }

    public void triggerLogInOperations() {
        // The intent is cached before the login check, so the presenter holds it even when this
        // activity finishes to show the login screen.
        presenter.cachePendingIntent(pendingNewIntent);
        if (!checkIfLoggedIn()) {
            return;
        }
        // When the current intent carries no extras, the intent held by the presenter is used
        // instead. onResume checks the field for null before reading it.
        if (pendingNewIntent.getExtras() == null) {
            pendingNewIntent = presenter.getPendingIntent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Call extra opens a WebFragment on the back stack. Both the presenter's copy and this
        // field are then cleared, so the same call does not open again on the next resume. An
        // intent delivered through onNewIntent is handled here too, because onResume follows it.
        if (pendingNewIntent != null && pendingNewIntent.getSerializableExtra("Call") != null) {
            Call call = (Call) pendingNewIntent.getSerializableExtra("Call");
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in_scaling, R.anim.fade_out_scaling,
                    R.anim.fade_in_scaling, R.anim.fade_out_scaling)
                    .replace(R.id.fragment_container, WebFragment.newInstance(call), WebFragment.CALL_LOG_REDIRECT)
                    .addToBackStack(WebFragment.CALL_LOG_REDIRECT).commit();
            this.presenter.clearPendingIntent();
            pendingNewIntent = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendResultToTopFragment(requestCode, resultCode, data);
    }

    private void sendResultToTopFragment(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The last entry in getFragments is taken as the top fragment. When the back stack is
        // empty, nothing is forwarded.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            int count = fragmentManager.getFragments().size();
            Fragment topFragment = fragmentManager.getFragments().get(count - 1);
            if (topFragment != null) {
                topFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pendingNewIntent = intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LAST_ITEM_SELECTED, this.lastSelection);
    }

    private void initData() {
        triggerPhoneCallsSync();
        initUserInfo();
    }

    public void triggerPhoneCallsSync() {
        this.presenter.pushPhoneCalls(getApplicationContext());
    }

    private void initUserInfo() {
        User user = this.presenter.getUserInfo();
        this.userName.setText(user.getName());
        GlideApp.with(this)
                .load(user.getAvatar())
                .centerCrop()
                .placeholder(R.drawable.ic_avatar_placeholder)
                .optionalCircleCrop()
                .apply(RequestOptions.circleCropTransform())
                .into(userAvatar);
    }

    /**
     * Asks the presenter twice: first to decide whether to launch the login screen with
     * FLAG_ACTIVITY_CLEAR_TOP and finish, and again for the value it returns.
     */
    private boolean checkIfLoggedIn() {
        if (!this.presenter.checkIfUserLoggedIn()) {
            Intent intent = new Intent(this, LogInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return this.presenter.checkIfUserLoggedIn();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The presenter handles the result before the framework's default handling runs.
        this.presenter.onRequestPermissionResult(MainActivity.this,
                requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        BackPressedAware backPressedAware;
        // The name of the top back-stack entry is used as a fragment tag. This works because
        // replaceFragment and onResume name each entry after its fragment's tag. With an empty
        // stack, the fragment tagged WebFragment is tried instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            String tag = getSupportFragmentManager()
                    .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            backPressedAware = (BackPressedAware) getSupportFragmentManager().findFragmentByTag(tag);

        } else {
            backPressedAware = (BackPressedAware) getSupportFragmentManager().findFragmentByTag("WebFragment");
        }

        checkGoBack(backPressedAware);
    }

    private void checkGoBack(BackPressedAware backPressedAware) {
        if (backPressedAware != null) {
            // If goBack returns true, the fragment has handled the press itself. Otherwise, or
            // when no fragment was found, the default back behavior pops the stack or finishes the
            // activity.
            if (!backPressedAware.goBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
