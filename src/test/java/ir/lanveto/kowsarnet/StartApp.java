package ir.lanveto.kowsarnet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric (its host here) against the stand-in server, as a
 * person starts it from the launcher. It launches the manifest's launcher activity, allows the
 * splash screen's storage request, follows each activity that the app starts, types the user name
 * and password into the login screen, taps through the intro, and prints each screen it reaches
 * (activity, title, texts shown), saving a PNG of each under target/screens.
 *
 *   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.user=alice -Dstart.password=alice-pass
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int number;

    @Test
    public void start() throws Exception {
        AppDriver.onScreen = this::show;
        AppDriver.startServer();
        Activity screen = AppDriver.startApp();
        if (screen != null && screen.getClass().getSimpleName().equals("AuthenticatorActivity")) {
            System.out.println("TYPED   " + System.getProperty("start.user", "alice") + " and a password, tapped Log in");
            AppDriver.typeLogin(screen, System.getProperty("start.user", "alice"), System.getProperty("start.password", "alice-pass"));
            Activity next = AppDriver.awaitNextActivity(30000, () -> AppDriver.shownDialog() instanceof android.app.AlertDialog);
            Dialog dialog = AppDriver.shownDialog();
            if (next == null && dialog != null) {
                System.out.println("DIALOG  " + AppDriver.texts(dialog.getWindow().getDecorView()));
                return;
            }
            screen = next;
        }
        if (screen != null && screen.getClass().getSimpleName().equals("FadeAnimation")) {
            System.out.println("TAPPED  through the intro");
            screen = AppDriver.passIntro(screen);
        }
        if (screen != null && screen.getClass().getSimpleName().equals("HomeActivity")) {
            DynamicStaggeredGridViewFooterLogo feed = screen.findViewById(R.id.list_view);
            AppDriver.waitUntil(() -> feed.getDynamicListAdapter().getCount() > 0, 30000);
            AppDriver.advance(1000);
            show(screen);
            Dialog shown = AppDriver.shownDialog();
            if (shown != null) {
                System.out.println("DIALOG  " + AppDriver.texts(shown.getWindow().getDecorView()));
            }
        }
    }

    private void show(Activity activity) {
        number++;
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
