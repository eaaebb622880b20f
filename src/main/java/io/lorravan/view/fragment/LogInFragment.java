/*
 * Collects the log-in form, hands it to the injected LogInPresenter and reacts to the listener the
 * presenter calls back. onCreate injects the presenter and registers logInListener before any view
 * exists, and onCreateView binds the widgets that showProgress and the click handlers use. A
 * log-in click shows the spinner and disables the button until success, failure or onPause turns
 * them back. Success starts MainActivity in a fresh task, and failure shows the error in a reused
 * Toast. The other two buttons swap this fragment for another page on the back stack.
 */
package io.lorravan.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.model.entities.request.LogInData;
import io.lorravan.presenter.LogInPresenter;
import io.lorravan.utils.Utils;
import io.lorravan.view.activity.MainActivity;
import io.lorravan.view.fragment.register.RegisterFragment;

import javax.inject.Inject;

/**
 * Log-in form of LogInActivity. It also opens the password reminder and the sign-up page in the
 * activity's container, on the back stack.
 */
public class LogInFragment extends Fragment {

    @Inject
    LogInPresenter presenter;

    @BindView(R.id.email_et)
    EditText emailEt;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.subdomain_et)
    EditText subDomainEt;
    @BindView(R.id.domain_spinner)
    Spinner domainSpinner;
    @BindView(R.id.progressBar)
    CircularProgressIndicator progressBar;
    @BindView(R.id.log_in_btn)
    Button logInBtn;

    private Toast infoToast;

    /**
     * Held in a field, so one listener object is handed to the presenter per fragment instance.
     * Both callbacks hide the spinner and re-enable the button before doing anything else.
     */
    private LogInPresenter.LogInListener logInListener = new LogInPresenter.LogInListener() {
        @Override
        public void onLogInSuccess() {
            showProgress(false);
            Intent intentRemoveTask = new Intent(getActivity(), MainActivity.class);
            // Clears the task so Back does not return to the log-in screen.
            intentRemoveTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentRemoveTask);
        }

        @Override
        public void onLogInFailure(String errMsg) {
            showProgress(false);
            // The previous toast goes into Utils.createToast with the new text, and the result is
            // stored back so the next failure passes it in again.
            infoToast = Utils.createToast(getActivity(), infoToast, errMsg);
            infoToast.show();
        }
    };

    public static LogInFragment newInstance() {
        return new LogInFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because presenter stays null until the component fills it
        // and setAPIListener would then fail.
        BrivivanApp.getPresentersComponent().inject(this);
        presenter.setAPIListener(logInListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_in, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onPause() {
        presenter.onPause();
        // A request stopped here never reports back, so the form is usable again.
        showProgress(false);
        super.onPause();
    }

    @OnClick(R.id.log_in_btn)
    public void onLogInClicked() {
        showProgress(true);
        // The email and subdomain are trimmed, but the password is sent exactly as typed, so
        // spaces around it count. The domain is the spinner's selected item as a string, so an
        // item must be selected.
        presenter.requestLogIn(new LogInData(emailEt.getText().toString().trim(),
                passwordEt.getText().toString(), subDomainEt.getText().toString().trim(),
                domainSpinner.getSelectedItem().toString()));
    }

    @OnClick(R.id.forgot_pass_btn)
    public void onForgotPassClicked() {
        openFragment(PassReminderFragment.newInstance());
    }

    @OnClick(R.id.register_btn)
    public void onRegisterClicked() {
        openFragment(new RegisterFragment());
    }

    /**
     * replace inside log_in_container plus addToBackStack(null) lets Back pop the new page and
     * bring this form back.
     */
    private void openFragment(Fragment fragment) {
        getParentFragmentManager().beginTransaction()
                .replace(R.id.log_in_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        logInBtn.setEnabled(!show);
    }
}
