/*
 * When a subclass supplies a positive layout id, the activity inflates it, binds its annotated
 * views and installs the layout's toolbar as the action bar with the home button shown; it then
 * always hands control to the subclass's init.
 */
package io.lorravan.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import io.lorravan.R;

public abstract class BaseActivity extends LocaleActivity {
    protected Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be inflated before binding and before the toolbar lookup. A layout id of zero
        // or less skips all three steps, so the toolbar is still null when init runs.
        if (initWithLayout() > 0) {
            setContentView(initWithLayout());
            ButterKnife.bind(this);
            setUpToolbar();
        }
        init(savedInstanceState);
    }

    private void setUpToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public abstract void init(Bundle savedInstanceState);

    public abstract int initWithLayout();
}
