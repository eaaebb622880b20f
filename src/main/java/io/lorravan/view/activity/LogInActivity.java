/*
 * Login screen that shows LogInFragment in its container.
 */
package io.lorravan.view.activity;

import android.os.Bundle;

import io.lorravan.R;
import io.lorravan.view.fragment.LogInFragment;

public class LogInActivity extends LocaleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        // On recreation the fragment manager restores the existing LogInFragment. A new one is
        // added only on first creation, so the restored instance and its state are not replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.log_in_container, LogInFragment.newInstance())
                    .commit();
        }
    }
}
