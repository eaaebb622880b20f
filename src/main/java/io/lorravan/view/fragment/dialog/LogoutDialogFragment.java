/*
 * Shows a logout confirmation dialog that runs the logout through the injected LogOutPresenter and
 * reacts to its outcome. A tap on the log-out button hides both buttons behind a progress
 * indicator and asks the presenter to log out. On success the dialog closes, a fresh task starts
 * at the login screen and a toast confirms it. On failure the buttons come back and the error text
 * is shown. The presenter gets the listener in onCreateDialog and is told about onPause.
 */
package io.lorravan.view.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.presenter.LogOutPresenter;
import io.lorravan.utils.Utils;
import io.lorravan.view.activity.LogInActivity;

import javax.inject.Inject;

public class LogoutDialogFragment extends DialogFragment {

    @Inject
    LogOutPresenter presenter;

    @BindView(R.id.log_out_btn)
    Button logOutBtn;
    @BindView(R.id.cancel_btn)
    Button cancelBtn;
    @BindView(R.id.progress_bar)
    CircularProgressIndicator progressBar;

    /**
     * Kept so each Utils.createToast call receives the previous toast along with the new text.
     */
    private Toast infoToast;

    /**
     * Both callbacks reach this dialog only after onCreateDialog has registered the listener with
     * the presenter.
     */
    private LogOutPresenter.LogOutListener logOutListener = new LogOutPresenter.LogOutListener() {
        @Override
        public void onLogOutSuccess() {
            dismiss();
            // Clearing the task drops every existing activity, so Back from the login screen
            // cannot return to a logged-in screen.
            Intent intentRemoveTask = new Intent(getActivity(), LogInActivity.class);
            intentRemoveTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentRemoveTask);

            infoToast = Utils.createToast(getActivity(), infoToast
                    , getString(R.string.safely_logged_out_toast));
            infoToast.show();
        }

        @Override
        public void onLogOutFailure(String errorMessage) {
            // The progress bar is visible at this point, so the swap brings back both buttons and
            // lets the user retry.
            swapVisibility();

            infoToast = Utils.createToast(getActivity(), infoToast, errorMessage);
            infoToast.show();
        }
    };

    /**
     * Shows a new dialog on the activity's support fragment manager, tagged with this class's
     * simple name.
     */
    public static void show(AppCompatActivity context){
        LogoutDialogFragment logOutDialog = new LogoutDialogFragment();
        logOutDialog.setCancelable(false);
        logOutDialog.show(context.getSupportFragmentManager(), LogoutDialogFragment.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Injection must come before setLogOutListener, which dereferences the injected presenter.
        BrivivanApp.getPresentersComponent().inject(this);
        presenter.setLogOutListener(logOutListener);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = inflater.inflate(R.layout.framgnet_dialog_logout, null);
        builder.setView(view);

        // Binding runs on the inflated view because the dialog has no fragment view; this also
        // wires both click handlers.
        ButterKnife.bind(this, view);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @OnClick(R.id.log_out_btn)
    public void onLogOutClicked(){
        swapVisibility();
        presenter.logoutUser();
    }

    @OnClick(R.id.cancel_btn)
    public void onCancelClicked(){
        dismiss();
    }

    /**
     * The progress bar's current visibility picks the direction: GONE means a request is starting,
     * anything else means it has ended.
     */
    private void swapVisibility(){
        if(progressBar.getVisibility() == View.GONE){
            progressBar.setVisibility(View.VISIBLE);
            logOutBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            logOutBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
        }
    }
}
