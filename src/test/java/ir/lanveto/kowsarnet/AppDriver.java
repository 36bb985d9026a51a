package ir.lanveto.kowsarnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import ir.lanveto.kowsarnet.service.authenticator.AuthTokenManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/**
 * The host's part in the tests and the start: the stand-in server on loopback, the main thread run
 * while the app waits on the network, and each activity that the app starts created as the system
 * would.
 */
public final class AppDriver {
    private static StubServer server;

    static {
        // Retrofit picks its platform once, from the VM's name: on Android ("Dalvik") it delivers
        // callbacks on the main thread, as the app expects; the desktop VM's name would not.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private AppDriver() {
    }

    /** Starts (once) the stand-in server with its seed data fresh, and points both backends at it. */
    public static StubServer startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        System.setProperty("kowsarnet.api.url", server.getApiUrl());
        // a phone's shared storage is mounted (Robolectric reports it removed)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the system knows the app's account authenticator from its manifest
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAuthenticator(ir.lanveto.kowsarnet.service.authenticator.AuthenticatorConstants.accountType);
        // a new process would build the token manager's AccountManager from this Application
        try {
            java.lang.reflect.Field accounts = AuthTokenManager.class.getDeclaredField("accountManager");
            accounts.setAccessible(true);
            accounts.set(AuthTokenManager.getInstance(), android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * After a test, what a new process would start without: Robolectric makes a new Application for
     * each test, but in the same process, so the app's singletons (settings bound to the old
     * Application, caches, the default event bus) and WorkManager's are dropped.
     */
    public static void finish() {
        // the app's background work ends first, as it would end with its process
        int[] quiet = {0};
        waitUntil(() -> (quiet[0] = backgroundIdle() ? quiet[0] + 1 : 0) >= 5, 30000);
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : new String[] {"ir.lanveto.kowsarnet.app.AppSettings", "ir.lanveto.kowsarnet.app.UpdateChecker",
                "ir.lanveto.kowsarnet.util.ForegroundTracker", "ir.lanveto.schedule.Scheduler",
                "ir.lanveto.kowsarnet.service.push_service.PushDataStore", "com.iainconnor.objectcache.CacheManager",
                "de.greenrobot.event.EventBus"}) {
            try {
                for (java.lang.reflect.Field field : Class.forName(name).getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)
                            && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            java.lang.reflect.Field cache = app.api.CacheManager.class.getDeclaredField("cache");
            cache.setAccessible(true);
            cache.set(app.api.CacheManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No request or task of the app runs on a background thread. */
    private static boolean backgroundIdle() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            boolean waiting = java.util.Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("getTask"));
            if (name.startsWith("OkHttp http") || (name.contains("AsyncTask") || name.startsWith("pool-")) && !waiting) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the main thread, a real moment at a time, until the condition holds or the time is up.
     * (Counted in steps: Robolectric gives the classes of the app's package its own clock.)
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited > timeoutMillis) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the app's delayed messages of the next milliseconds run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Called with each activity that the host launches (the start prints it). */
    public static Consumer<Activity> onScreen = activity -> { };

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            onScreen.accept(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits, with the app's clock running, for the next activity that the app starts, and launches
     * it; null when none comes within the time.
     */
    public static Activity awaitNextActivity(long timeoutMillis) {
        return awaitNextActivity(timeoutMillis, () -> false);
    }

    /** As awaitNextActivity, but gives up as soon as the other condition holds (a dialog, say). */
    public static Activity awaitNextActivity(long timeoutMillis, BooleanSupplier orElse) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            advance(100);
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null || orElse.getAsBoolean();
        }, timeoutMillis);
        return next[0] == null || next[0].getComponent() == null ? null : launch(next[0]);
    }

    /**
     * Starts the app from the launcher as a person would: the splash screen's request for storage
     * is allowed; returns the screen that the splash leads to.
     */
    public static Activity startApp() {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog[] shown = new Dialog[1];
        waitUntil(() -> {
            advance(100);
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0] != null && shown[0].isShowing();
        }, 5000);
        if (shown[0] instanceof AlertDialog) {
            ((AlertDialog) shown[0]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> grantRequestedPermissions(splash), 5000);
        }
        return awaitNextActivity(30000);
    }

    /** Types the user name and password into the login screen and taps Log in. */
    public static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
    }

    /** Taps Done (or Skip) on the intro; returns the screen it leads to. */
    public static Activity passIntro(Activity intro) {
        View done = intro.findViewById(R.id.done);
        (done.isShown() ? done : intro.findViewById(R.id.skip)).performClick();
        return awaitNextActivity(10000);
    }

    /** Starts the app and logs the user in through its login screen; returns the home screen. */
    public static Activity logIn(String user, String password) {
        Activity login = startApp();
        typeLogin(login, user, password);
        Activity next = awaitNextActivity(30000, () -> shownDialog() instanceof AlertDialog);
        return next != null && next.getClass().getSimpleName().equals("FadeAnimation") ? passIntro(next) : next;
    }

    /** Pulls the list down as a person does: the layout refreshes and tells its listener. */
    public static void swipeToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The latest dialog, if it is showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The next activity that the app asked for, launched; null when it asked for none. */
    public static Activity nextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /**
     * The system's part when the activity asked for permissions: the person allows them all, and
     * the activity gets the result. Returns whether there was a request.
     */
    public static boolean grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || handledRequests.contains(request)) {
            return false;
        }
        handledRequests.add(request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private static final java.util.Set<ShadowActivity.PermissionsRequest> handledRequests =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Opens the screen's drawer and taps the item, as a person does; the drawer's slide shut ends at once. */
    public static void tapInDrawer(Activity screen, int item) {
        androidx.drawerlayout.widget.DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        advance(500);
        screen.findViewById(item).performClick();
        drawer.closeDrawer(androidx.core.view.GravityCompat.START, false);
    }

    /** As tapInDrawer; returns the screen that the item opens. */
    public static Activity fromDrawer(Activity screen, int item) {
        tapInDrawer(screen, item);
        return awaitNextActivity(10000);
    }

    /** The root views of the windows shown (activities, dialogs, popups), the newest last. */
    @SuppressWarnings("unchecked")
    public static java.util.List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            return (java.util.List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view of the type under root that is shown and that the condition accepts, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> condition) {
        return find(root, type, condition, true);
    }

    /** As find, but also among views that are not shown (a collapsed toolbar's items, a list's window). */
    public static <T extends View> T findAny(View root, Class<T> type, Predicate<T> condition) {
        return find(root, type, condition, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> condition, boolean shownOnly) {
        if (shownOnly && root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root) && condition.test((T) root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, condition, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a person sees: the activity, its title and the texts shown on it. */
    public static String screen(Activity activity) {
        return activity.getClass().getSimpleName() + " | " + activity.getTitle() + " |" + texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in a view and its children, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(' ').append(text.toString().trim().replace('\n', ' ')).append(" |");
            }
        }
        if (view instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() != null) {
            // the text of the page that the view shows
            String page = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data;
            out.append(' ').append(android.text.Html.fromHtml(page, 0).toString().trim().replaceAll("\\s+", " ")).append(" |");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
