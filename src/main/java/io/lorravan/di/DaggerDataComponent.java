/*
 * Builds the data-layer object graph: a Builder takes a required AppModule and an optional
 * DataModule, and the component wires one provider per dependency from the module factories. Every
 * provider is wrapped in DoubleCheck, so each object is created lazily on its first get and the
 * same instance is returned from then on for the life of the component. Providers are chained, so
 * building one object first asks its providers for what it needs. For example, the API needs
 * Retrofit, which needs the URL switcher and cookie manager, which both need the account
 * SharedPreferences. The public provide methods just call get on the matching provider.
 */
package io.lorravan.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.lorravan.callregister.CallLogHelper;
import io.lorravan.model.AccountManager;
import io.lorravan.model.PendingActionManager;
import io.lorravan.notifications.FirebaseIdDistributor;
import io.lorravan.rest.API;
import io.lorravan.rest.BaseURLSwitcher;
import io.lorravan.rest.CookieManager;
import io.lorravan.rest.ErrorManager;

import retrofit2.Retrofit;

public final class DaggerDataComponent {
    private DaggerDataComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AppModule appModule;
        private DataModule dataModule;

        private Builder() {}

        public Builder appModule(AppModule appModule) {
            // checkNotNull rejects a null module here with an exception rather than later at build
            // time.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public Builder dataModule(DataModule dataModule) {
            this.dataModule = Preconditions.checkNotNull(dataModule);
            return this;
        }

        public DataComponent build() {
            // AppModule has no default, so build throws if it was never set; a missing DataModule
            // is instead created with its no-argument constructor.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (dataModule == null) {
                this.dataModule = new DataModule();
            }
            return new DataComponentImpl(appModule, dataModule);
        }
    }

    private static final class DataComponentImpl implements DataComponent {
        private final DataComponentImpl dataComponentImpl = this;

        /**
         * One memoizing provider per dependency, each assigned once in initialize.
         */
        private Provider<Application> provideApplicationProvider;

        private Provider<SqlBrite> provideBriteProvider;

        private Provider<BriteDatabase> provideBriteDatabaseProvider;

        private Provider<SharedPreferences> provideSharedPrefsProvider;

        private Provider<BaseURLSwitcher> provideBaseURLSwitcherProvider;

        private Provider<CookieManager> provideCookieManagerProvider;

        private Provider<Retrofit> provideRetrofitProvider;

        private Provider<API> provideAPIProvider;

        private Provider<BriteContentResolver> provideBriteContentResolverProvider;

        private Provider<Context> provideContextProvider;

        private Provider<AccountManager> provideAccountManagerProvider;

        private Provider<SharedPreferences> providePropertiesSharedPrefsProvider;

        private Provider<PendingActionManager> providePendingActionManagerProvider;

        private Provider<CallLogHelper> provideCallLogHelperProvider;

        private Provider<ErrorManager> provideErrorManagerProvider;

        private Provider<FirebaseIdDistributor> provideFirebaseIdDistributorProvider;

        private DataComponentImpl(AppModule appModuleParam, DataModule dataModuleParam) {

            initialize(appModuleParam, dataModuleParam);
        }

        /**
         * Order matters: each factory receives provider objects at this point, so every provider
         * must be assigned before it is passed to another factory, or the field would still be
         * null when passed.
         */
        private void initialize(final AppModule appModuleParam, final DataModule dataModuleParam) {
            this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModuleParam));
            this.provideBriteProvider = DoubleCheck.provider(DataModule_ProvideBriteFactory.create(dataModuleParam));
            // The database provider takes the application and SqlBrite providers, so the first
            // provideDB call also creates SqlBrite if it does not exist yet.
            this.provideBriteDatabaseProvider = DoubleCheck.provider(DataModule_ProvideBriteDatabaseFactory.create(dataModuleParam, provideApplicationProvider, provideBriteProvider));
            this.provideSharedPrefsProvider = DoubleCheck.provider(DataModule_ProvideSharedPrefsFactory.create(dataModuleParam, provideApplicationProvider));
            this.provideBaseURLSwitcherProvider = DoubleCheck.provider(DataModule_ProvideBaseURLSwitcherFactory.create(dataModuleParam, provideSharedPrefsProvider));
            this.provideCookieManagerProvider = DoubleCheck.provider(DataModule_ProvideCookieManagerFactory.create(dataModuleParam, provideSharedPrefsProvider));
            // Retrofit depends on both the URL switcher and the cookie manager; all three draw on
            // the one account SharedPreferences instance.
            this.provideRetrofitProvider = DoubleCheck.provider(DataModule_ProvideRetrofitFactory.create(dataModuleParam, provideBaseURLSwitcherProvider, provideCookieManagerProvider));
            this.provideAPIProvider = DoubleCheck.provider(DataModule_ProvideAPIFactory.create(dataModuleParam, provideRetrofitProvider));
            this.provideBriteContentResolverProvider = DoubleCheck.provider(DataModule_ProvideBriteContentResolverFactory.create(dataModuleParam, provideApplicationProvider, provideBriteProvider));
            this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
            // AccountManager and, below, CallLogHelper receive the context from AppModule's
            // context provider, not the application provider.
            this.provideAccountManagerProvider = DoubleCheck.provider(DataModule_ProvideAccountManagerFactory.create(dataModuleParam, provideContextProvider, provideSharedPrefsProvider));
            // A second SharedPreferences from its own provider; within this component it backs
            // only PendingActionManager.
            this.providePropertiesSharedPrefsProvider = DoubleCheck.provider(DataModule_ProvidePropertiesSharedPrefsFactory.create(dataModuleParam, provideApplicationProvider));
            this.providePendingActionManagerProvider = DoubleCheck.provider(DataModule_ProvidePendingActionManagerFactory.create(dataModuleParam, providePropertiesSharedPrefsProvider));
            this.provideCallLogHelperProvider = DoubleCheck.provider(DataModule_ProvideCallLogHelperFactory.create(dataModuleParam, provideContextProvider, provideBriteDatabaseProvider, provideAccountManagerProvider));
            this.provideFirebaseIdDistributorProvider = DoubleCheck.provider(DataModule_ProvideFirebaseIdDistributorFactory.create(dataModuleParam));
            // ErrorManager draws on the same memoized database and FirebaseIdDistributor that
            // provideDB and provideFirebaseIdDistributor return, so all of them share one
            // instance.
            this.provideErrorManagerProvider = DoubleCheck.provider(DataModule_ProvideErrorManagerFactory.create(dataModuleParam, provideContextProvider, provideSharedPrefsProvider, provideBriteDatabaseProvider, provideFirebaseIdDistributorProvider));
        }

        @Override
        public BriteDatabase provideDB() {
            // Repeated calls return the same BriteDatabase, since its provider is memoized.
            return provideBriteDatabaseProvider.get();
        }

        @Override
        public API provideAPI() {
            return provideAPIProvider.get();
        }

        @Override
        public BaseURLSwitcher provideURLSwitcher() {
            return provideBaseURLSwitcherProvider.get();
        }

        @Override
        public SharedPreferences provideSharedPrefs() {
            return provideSharedPrefsProvider.get();
        }

        @Override
        public CookieManager provideCookieManager() {
            return provideCookieManagerProvider.get();
        }

        @Override
        public BriteContentResolver provideBriteContentResolver() {
            return provideBriteContentResolverProvider.get();
        }

        @Override
        public AccountManager provideAccountManager() {
            return provideAccountManagerProvider.get();
        }

        @Override
        public SharedPreferences providePropertiesSharedPrefs() {
            return providePropertiesSharedPrefsProvider.get();
        }

        @Override
        public PendingActionManager providePendingActionManager() {
            return providePendingActionManagerProvider.get();
        }

        @Override
        public CallLogHelper provideCallLogHelper() {
            return provideCallLogHelperProvider.get();
        }

        @Override
        public ErrorManager provideErrorManager() {
            return provideErrorManagerProvider.get();
        }

        @Override
        public Context provideContext() {
            return provideContextProvider.get();
        }

        @Override
        public FirebaseIdDistributor provideFirebaseIdDistributor() {
            return provideFirebaseIdDistributorProvider.get();
        }
    }
}
