package ir.lanveto.kowsarnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubserver.StubServer;

/**
 * The host's part in the tests and the start: the stand-in server on loopback, the main thread run
 * while the app waits on the network, and each activity that the app starts created as the system
 * would.
 */
public final class AppDriver {
    private static StubServer server;

    private AppDriver() {
    }

    /** Starts (once) the stand-in server with its seed data fresh, and points both backends at it. */
    public static StubServer startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        System.setProperty("kowsarnet.api.url", server.getApiUrl());
        return server;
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

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    private static final java.util.List<ShadowActivity.PermissionsRequest> handledRequests = new java.util.ArrayList<>();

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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
