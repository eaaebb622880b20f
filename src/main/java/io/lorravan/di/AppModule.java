/*
 * Hands out the one Application it was built with, both as Application and as Context, each as a
 * singleton.
 */
package io.lorravan.di;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the Application and the Context that DataModule's bindings need.
 */
@Module
public class AppModule {

    /**
     * Backs both bindings, so a Context injected through this module is the application context.
     */
    private final Application app;

    public AppModule(Application app) {
        this.app = app;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return app;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return app;
    }
}
