/*
 * Sends a password-reminder request built from the email, subdomain and selected domain, then
 * shows the presenter's reply. onCreate injects the presenter and registers the listener, and
 * onCreateView binds the widgets. onSendClicked shows the spinner and disables the send button.
 * They stay that way until the listener reports success or failure, or onPause stops the request.
 * Either outcome ends in a Toast: a fixed success string, or the error text the presenter passes.
 */
package io.lorravan.view.fragment;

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
import io.lorravan.presenter.PassReminderPresenter;
import io.lorravan.utils.Utils;

import javax.inject.Inject;

/**
 * Sends a password reminder for the email of an account at subdomain + domain.
 */
public class PassReminderFragment extends Fragment {

    @Inject
    PassReminderPresenter presenter;

    @BindView(R.id.email_et)
    EditText emailEt;
    @BindView(R.id.subdomain_et)
    EditText subDomainEt;
    @BindView(R.id.domain_spinner)
    Spinner domainSpinner;
    @BindView(R.id.progressBar)
    CircularProgressIndicator progressBar;
    @BindView(R.id.send_btn)
    Button sendResetBtn;

    private Toast infoToast;

    /**
     * Both callbacks end the progress state first, so the button can be pressed again whatever the
     * result.
     */
    private PassReminderPresenter.PassReminderListener listener = new PassReminderPresenter.PassReminderListener() {
        @Override
        public void onPassReminderSuccess() {
            showProgress(false);
            showMessage(getString(R.string.pass_reminder_success));
        }

        @Override
        public void onPassReminderFailure(String errMsg) {
            showProgress(false);
            showMessage(errMsg);
        }
    };

    public static PassReminderFragment newInstance() {
        return new PassReminderFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrivivanApp.getPresentersComponent().inject(this);
        // The listener can only be set after the inject call above, which is what fills presenter.
        presenter.setPassReminderListener(listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_reminder, container, false);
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

    @OnClick(R.id.send_btn)
    public void onSendClicked() {
        showProgress(true);
        // The password slot of LogInData is null here. Email and subdomain are trimmed just as in
        // the log-in form.
        presenter.requestPassReminder(new LogInData(emailEt.getText().toString().trim(), null,
                subDomainEt.getText().toString().trim(), domainSpinner.getSelectedItem().toString()));
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        sendResetBtn.setEnabled(!show);
    }

    private void showMessage(String message) {
        // Every message goes through one stored toast, handed back to Utils.createToast together
        // with the new text.
        infoToast = Utils.createToast(getActivity(), infoToast, message);
        infoToast.show();
    }
}
