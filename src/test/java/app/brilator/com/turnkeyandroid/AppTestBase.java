package app.brilator.com.turnkeyandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import app.brilator.com.turnkeyandroid.activities.MediaLibraryActivity;
import app.brilator.com.turnkeyandroid.activities.NavigationMenuActivity;
import app.brilator.com.turnkeyandroid.activities.SplashScreen;
import app.brilator.com.turnkeyandroid.activities.TKAppCompatActivity;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.network.DeepLinking;
import app.brilator.com.turnkeyandroid.network.NotificationService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import backend.BackendStandIn;

import com.facebook.appevents.AppEventsLogger;
import com.iangclifton.android.floatlabel.FloatLabel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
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
        // Reloading first undoes whatever an earlier test sent, such as a favourite.
        backend.load();
        // SpotsDialog restarts its animation whenever it ends, so a running Choreographer never
        // lets the main looper go idle.
        ShadowChoreographer.setPaused(true);
        // No Google Play services here: binding to its advertising id service fails, as on a phone
        // without them.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The Facebook SDK's sign-in logs events, which it would upload to its servers.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // Runs last, after the SDK and looper settings are in place.
        newProcess();
    }

    /**
     * The app's singletons as a new process has them; stored preferences stay.
     */
    protected static void newProcess() throws Exception {
        // UserData's constructor is private, so the fresh instance is made through reflection.
        Constructor<UserData> constructor = UserData.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(UserData.class, "instance", constructor.newInstance());
        setStatic(DeepLinking.class, "instance", null);
        setStatic(NotificationService.class, "instance", null);
        // These statics would otherwise carry loaded items and posts from one test into the next.
        MediaItems.getItems().clear();
        MediaItems.setLastViewedDate(null);
        setStatic(MediaItems.class, "posts", null);
    }

    /**
     * Fields are found by name, so renaming one makes this throw NoSuchFieldException.
     */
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
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    /**
     * Launches the app and logs in as one of the stand-in's users, which opens the media library.
     */
    protected static MediaLibraryActivity logIn(boolean rememberMe) throws Exception {
        return logIn(rememberMe, "staff");
    }

    protected static MediaLibraryActivity logIn(boolean rememberMe, String username) throws Exception {
        final SplashScreen splash = launch();
        // R.id.more is the login button. Typing before the form shows would have nothing to fill.
        waitFor(() -> splash.findViewById(R.id.more).getVisibility() == View.VISIBLE);
        ((FloatLabel) splash.findViewById(R.id.username)).getEditText().setText(username);
        ((FloatLabel) splash.findViewById(R.id.password)).getEditText().setText("secret");
        ((CheckBox) splash.findViewById(R.id.checkBox)).setChecked(rememberMe);
        splash.findViewById(R.id.more).performClick();
        waitFor(() -> splash.isFinishing());
        final MediaLibraryActivity library = next(splash, MediaLibraryActivity.class);
        // Tabs appear only once the library has loaded.
        waitFor(() -> ((TabLayout) library.findViewById(R.id.tabLayout)).getTabCount() > 0);
        // The push token, sent from a thread of its own, is the last request of the start.
        waitFor(() -> received("setpushnotificationvalues") != null);
        return library;
    }

    /**
     * Logs in and opens a section from the navigation menu: 0 media library, 1 schedule, 2 leads,
     * 3 links, 4 notifications, 5 settings.
     */
    protected static Activity section(int index) throws Exception {
        return section(logIn(false), index);
    }

    /**
     * Opens a section from the navigation menu of the screen shown.
     */
    protected static Activity section(TKAppCompatActivity from, int index) throws Exception {
        // Drops activities started earlier, such as the help center, so that next() finds the
        // menu.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        from.showMenu(null);
        NavigationMenuActivity menu = next(from, NavigationMenuActivity.class);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        // measure(0, 0) leaves both dimensions unspecified. The layout gives 1000 by 2000, so rows
        // exist as children and the index counts on-screen rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(index).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Runs the main looper, where the queue's answers arrive, a frame at a time until the
     * condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass advances the paused main looper by one 16 ms frame. It then sleeps 10 ms of
        // real time so the network threads can answer. After 15 seconds of real time the test
        // fails.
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
     * The params of the last message, push setting or token of this kind the backend received.
     */
    protected static Map<String, String> received(String endpoint) {
        // Keeps the last match, not the first, and returns null when none arrived. Entries with no
        // "endpoint" never match.
        Map<String, String> last = null;
        for (Map<String, String> params : backend.getReceived()) {
            if (endpoint.equals(params.get("endpoint"))) {
                last = params;
            }
        }
        return last;
    }

    /**
     * The next activity the given one started, created and resumed.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent and a different activity both fail, and the message prints the intent or
        // "null".
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
