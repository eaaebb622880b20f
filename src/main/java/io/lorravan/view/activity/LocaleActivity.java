/*
 * Every activity that extends this class gets the base context returned by LocaleHelper.onAttach.
 * attachBaseContext runs before onCreate, so this happens before any resources are loaded.
 */
package io.lorravan.view.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import io.lorravan.utils.LocaleHelper;

public abstract class LocaleActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
