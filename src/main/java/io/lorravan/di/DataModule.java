/*
 * Wires the app's data layer into the injection graph, with every binding marked singleton. The
 * HTTP stack runs from an OkHttp client with four interceptors, through Gson and Retrofit, to the
 * API proxy. SQLBrite wraps the database helper and the content resolver so queries emit on the IO
 * scheduler. Two private SharedPreferences files are told apart only by @Named qualifiers. The
 * "account_data" file is shared state read by the cookie manager, base URL switcher, account
 * manager and error manager, and the switcher's stored host becomes Retrofit's base URL.
 */
package io.lorravan.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import dagger.Module;
import dagger.Provides;

import io.lorravan.callregister.CallLogHelper;
import io.lorravan.db.DbHelper;
import io.lorravan.model.AccountManager;
import io.lorravan.model.PendingActionManager;
import io.lorravan.notifications.FirebaseIdDistributor;
import io.lorravan.rest.API;
import io.lorravan.rest.BaseURLSwitcher;
import io.lorravan.rest.CookieManager;
import io.lorravan.rest.CookiesInterceptor;
import io.lorravan.rest.ErrorManager;
import io.lorravan.rest.HeaderInterceptor;
import io.lorravan.utils.gson.ArrayAdapterFactory;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

@Module
public class DataModule {

    public static final String ACCOUNT = "account_data";
    public static final String PROPERTIES = "properties_data";
    public static final String HTTPS = "https://%s";
    public static final String DASH_ENDPOINT = HTTPS + "/Crm/dashboard";
    public static final String PROFILE_ENDPOINT = HTTPS + "/Default/user/profile";
    public static final String CALL_LOG_ENDPOINT = HTTPS + "/Default/call/log";


    @Provides
    @Singleton
    Retrofit provideRetrofit(BaseURLSwitcher baseUrlSwitcher, CookieManager cookieManager) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request and status lines only: bodies and headers carry passwords, sessions and personal
        // data.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Application interceptors run in the order added. The logger therefore sees each request
        // before the switcher, header and cookie interceptors run, and anything they add or
        // rewrite is missing from the log.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(baseUrlSwitcher)
                .addInterceptor(new HeaderInterceptor(cookieManager, baseUrlSwitcher))
                .addInterceptor(new CookiesInterceptor(cookieManager))
                .build();
        // ArrayAdapterFactory is registered before create(), so it takes part in all
        // (de)serialisation done through the converter below.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create();
        // Logs the same formatted base URL the builder receives, at debug level.
        Log.d("RETROFIT_LOG", "provideRetrofit() called with: baseUrlSwitcher = [" + String.format(HTTPS, baseUrlSwitcher.getBaseURL()) + "]");
        // RxJava2CallAdapterFactory lets API methods return RxJava 2 types. The client passed here
        // carries the interceptor chain built above.
        return new Retrofit.Builder()
                .baseUrl(String.format(HTTPS, baseUrlSwitcher.getBaseURL()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * The proxy sends every API call through the single Retrofit and therefore through its client
     * and interceptors.
     */
    @Provides
    @Singleton
    API provideAPI(Retrofit retrofit) {
        return retrofit.create(API.class);
    }

    @Provides
    @Singleton
    SqlBrite provideBrite() {
        return new SqlBrite.Builder().build();
    }

    /**
     * Wraps DbHelper's shared instance, and change notifications from queries are delivered on the
     * RxJava 1 IO scheduler.
     */
    @Provides
    @Singleton
    BriteDatabase provideBriteDatabase(Application app, SqlBrite brite) {
        return brite.wrapDatabaseHelper(DbHelper.getInstance(app), Schedulers.io());
    }

    /**
     * Content resolver queries are likewise observed on the IO scheduler and share the same
     * SqlBrite instance as the database.
     */
    @Provides
    @Singleton
    BriteContentResolver provideBriteContentResolver(Application app, SqlBrite brite) {
        return brite.wrapContentProvider(app.getContentResolver(), Schedulers.io());
    }

    /**
     * MODE_PRIVATE keeps this file readable only by this app. The same instance feeds four of the
     * managers below.
     */
    @Provides
    @Singleton
    @Named("account_data")
    SharedPreferences provideSharedPrefs(Application cxt) {
        return cxt.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
    }

    /**
     * The cookie manager and the base URL switcher both read the "account_data" file, and both are
     * handed to the HTTP stack in provideRetrofit.
     */
    @Provides
    @Singleton
    CookieManager provideCookieManager(@Named("account_data") SharedPreferences prefs) {
        return new CookieManager(prefs);
    }

    @Provides
    @Singleton
    BaseURLSwitcher provideBaseURLSwitcher(@Named("account_data") SharedPreferences prefs) {
        return new BaseURLSwitcher(prefs);
    }

    /**
     * Unlike the preference providers, this asks for a Context binding rather than Application.
     */
    @Provides
    @Singleton
    AccountManager provideAccountManager(Context cxt, @Named("account_data") SharedPreferences prefs) {
        return new AccountManager(cxt, prefs);
    }

    /**
     * A separate preference file from the account data, consumed here only by
     * PendingActionManager.
     */
    @Provides
    @Singleton
    @Named("properties_data")
    SharedPreferences providePropertiesSharedPrefs(Application cxt) {
        return cxt.getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    PendingActionManager providePendingActionManager(@Named("properties_data") SharedPreferences prefs) {
        return new PendingActionManager(prefs);
    }

    @Provides
    @Singleton
    CallLogHelper provideCallLogHelper(Context cxt, BriteDatabase db, AccountManager am) {
        return new CallLogHelper(cxt, db, am);
    }

    /**
     * Building the error manager also builds the BriteDatabase and the FirebaseIdDistributor if
     * they do not exist yet.
     */
    @Provides
    @Singleton
    ErrorManager provideErrorManager(Context cxt, @Named("account_data") SharedPreferences prefs, BriteDatabase db, FirebaseIdDistributor fidDistributor) {
        return new ErrorManager(cxt, prefs, db, fidDistributor);
    }

    @Provides
    @Singleton
    FirebaseIdDistributor provideFirebaseIdDistributor() {
        return new FirebaseIdDistributor();
    }

}
