/*
 * Declares the singleton-scoped component built from AppModule and DataModule and the objects the
 * rest of the app can fetch from the data layer through it. Two SharedPreferences are exposed,
 * told apart only by the @Named qualifiers account_data and properties_data. Those qualifiers must
 * match the ones on the module's provide methods for Dagger to bind them.
 */
package io.lorravan.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.BriteDatabase;

import dagger.Component;

import io.lorravan.callregister.CallLogHelper;
import io.lorravan.model.AccountManager;
import io.lorravan.model.PendingActionManager;
import io.lorravan.notifications.FirebaseIdDistributor;
import io.lorravan.rest.API;
import io.lorravan.rest.BaseURLSwitcher;
import io.lorravan.rest.CookieManager;
import io.lorravan.rest.ErrorManager;

import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, DataModule.class})
public interface DataComponent {
    BriteDatabase provideDB();

    API provideAPI();

    BaseURLSwitcher provideURLSwitcher();

    @Named("account_data")
    SharedPreferences provideSharedPrefs();

    CookieManager provideCookieManager();

    BriteContentResolver provideBriteContentResolver();

    AccountManager provideAccountManager();

    @Named("properties_data")
    SharedPreferences providePropertiesSharedPrefs();

    PendingActionManager providePendingActionManager();

    CallLogHelper provideCallLogHelper();

    ErrorManager provideErrorManager();

    Context provideContext();

    FirebaseIdDistributor provideFirebaseIdDistributor();
}
