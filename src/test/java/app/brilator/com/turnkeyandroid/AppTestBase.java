package app.brilator.com.turnkeyandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.brilator.com.turnkeyandroid.activities.SplashScreen;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.network.DeepLinking;
import app.brilator.com.turnkeyandroid.network.NotificationService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import backend.BackendStandIn;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once, points TKService.URL at it, and gives each test the app as a
 * fresh install would have it: the backend's data reloaded and the app's singletons new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStandIn(new File("stubs/backend"));
            System.setProperty("tk.backend.url", backend.getApiUrl());
        }
    }

    @Before
    public void freshInstall() throws Exception {
        backend.load();
        // SpotsDialog restarts its animation whenever it ends, so a running Choreographer never
        // lets the main looper go idle.
        ShadowChoreographer.setPaused(true);
        Constructor<UserData> constructor = UserData.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(UserData.class, "instance", constructor.newInstance());
        setStatic(DeepLinking.class, "instance", null);
        setStatic(NotificationService.class, "instance", null);
        MediaItems.getItems().clear();
        MediaItems.setLastViewedDate(null);
        setStatic(MediaItems.class, "posts", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The launcher's intent for the app, as a phone's home screen sends it.
     */
    protected static SplashScreen launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (SplashScreen) Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    /**
     * Runs the main looper, where the queue's answers arrive, a frame at a time until the
     * condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * The activity the given one started last, created and resumed.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
