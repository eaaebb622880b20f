package io.lorravan;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.di.AppModule;
import io.lorravan.di.DaggerDataComponent;
import io.lorravan.di.DaggerPresentersComponent;
import io.lorravan.di.DataComponent;
import io.lorravan.di.DataModule;
import io.lorravan.di.PresentersComponent;
import io.lorravan.utils.LocaleHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Main App class, used to create necessary configuration of that app
 * Also is used to init Dagger components, set up crash reporting library
 */
public class BrivivanApp extends MultiDexApplication {

    private static DataComponent dataComponent;
    /**
     * Set only in onCreate, so these getters return null if called before the application is
     * created.
     */
    private static PresentersComponent presentersComponent;
    /**
     * Holds the application object itself, which lives as long as the process.
     */
    private static WeakReference<Context> mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialized first so later startup code can use FirebaseCrashlytics.getInstance(), which
        // needs the default Firebase app.
        FirebaseHelper.initializeApp(this);

        dataComponent = DaggerDataComponent.builder()
                .appModule(new AppModule(this))
                .dataModule(new DataModule())
                .build();

        presentersComponent = DaggerPresentersComponent.builder().build();

        mContext = new WeakReference<>(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Runs before onCreate: English, whatever the device locale, until LocaleHelper keeps the
        // language the server or the sign-up page sent.
        String lang = Locale.ENGLISH.toString();
        Context newContext = LocaleHelper.onAttach(context, lang);
        super.attachBaseContext(newContext);
    }

    public static DataComponent getDataComponent() {
        return dataComponent;
    }

    public static PresentersComponent getPresentersComponent() {
        return presentersComponent;
    }

    public static Context getContext() {
        return mContext.get();
    }
}
