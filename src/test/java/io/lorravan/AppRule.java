package io.lorravan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import butterknife.internal.DebouncingOnClickListener;

import io.lorravan.backend.BackendServer;
import io.lorravan.db.DbHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Does the host's part of starting the app: Android runs the manifest's androidx.startup provider
 * (and so WorkManager) at process start, Robolectric does not. Statics that outlive one test's
 * Application are cleared first. Also starts the CRM server stand-in on this machine, with its state reset.
 */
public final class AppRule extends ExternalResource {

    @Override
    protected void before() throws Exception {
        clearStatic(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDelegatedInstance");
        clearStatic(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDefaultInstance");
        clearStatic(AppInitializer.class, "sInstance");
        clearStatic(DbHelper.class, "instance");
        // ButterKnife turns clicks back on from a task on the main looper, which a test that ends
        // right after a click never runs.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        Robolectric.setupContentProvider(InitializationProvider.class, "io.lorravan.androidx-startup");
        BackendServer.start().reset();
    }

    /**
     * Runs the main looper until the condition holds: work subscribed on Schedulers.io() comes back
     * through observeOn(mainThread()).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
