package ir.lanveto.kowsarnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric against the stand-in server, as a person would start it
 * from the launcher. It launches the manifest's launcher activity, follows each activity that the
 * app starts, types the user name and password into the login screen, taps through the intro, and
 * prints each screen it reaches (and saves a PNG of it under target/screens).
 *
 *   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.user=alice -Dstart.password=alice-pass
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "alice");
        String password = System.getProperty("start.password", "alice-pass");
        AppDriver.startServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = AppDriver.launch(launcher);
        show(activity, 1);
        Dialog lastDialog = null;
        boolean typed = false;
        for (int screen = 2, step = 0; step < 60; step++) {
            AppDriver.waitUntil(() -> false, 300);
            AppDriver.advance(1000);
            Activity next = AppDriver.nextActivity();
            if (next != null) {
                activity = next;
                show(activity, screen++);
                typed = false;
            }
            String name = activity.getClass().getSimpleName();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                System.out.println("DIALOG  " + AppDriver.texts(dialog.getWindow().getDecorView()));
                if (name.equals("SplashActivity") && dialog instanceof AlertDialog) {
                    Button allow = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    System.out.println("TAPPED  \"" + allow.getText() + "\"");
                    allow.performClick();
                }
            }
            if (AppDriver.grantRequestedPermissions(activity)) {
                System.out.println("ALLOWED the permissions that the app asked for");
            }
            if (name.equals("AuthenticatorActivity") && !typed) {
                typed = true;
                ((EditText) activity.findViewById(R.id.username)).setText(user);
                ((EditText) activity.findViewById(R.id.password)).setText(password);
                System.out.println("TYPED   user name and password, tapping " + label(activity, R.id.submit));
                activity.findViewById(R.id.submit).performClick();
            } else if (name.equals("FadeAnimation")) {
                View done = activity.findViewById(R.id.done);
                View skip = activity.findViewById(R.id.skip);
                View tap = done.isShown() ? done : skip;
                System.out.println("TAPPED  " + label(activity, tap.getId()));
                tap.performClick();
            } else if (name.equals("HomeActivity")) {
                // the feed: wait until its posts are shown
                android.widget.AdapterView<?> feed = activity.findViewById(R.id.list_view);
                AppDriver.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0, 30000);
                AppDriver.advance(1000);
                show(activity, screen);
                break;
            }
        }
    }

    private static String label(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : activity.getResources().getResourceEntryName(id);
    }

    private static void show(Activity activity, int number) {
        System.out.println("SCREEN " + number + "  " + AppDriver.screen(activity));
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", number, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("        saved " + file);
        } catch (Throwable e) {
            System.out.println("        (no picture: " + e + ")");
        }
    }
}
