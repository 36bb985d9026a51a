/*
 * Tests the app's start from the launcher against a StubServer, which setUp starts anew before
 * each test; AppDriver.finish runs after each. With no account stored, the first screen must be
 * the login screen. A correct login must store the account and a token, show the server's feed,
 * and make a second launch open the home screen with its drawer. A wrong password must leave the
 * app on the login screen with an error dialog and no stored account.
 */
package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the splash screen, the login screen and the home feed (J1, J2). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.finish();
    }

    @Test
    public void withNoAccountTheSplashLeadsToTheLoginScreen() {
        Activity screen = AppDriver.startApp();
        assertEquals("AuthenticatorActivity", screen.getClass().getSimpleName());
        // The screen dump is passed as the assertion message, so a failure prints what the login
        // screen actually showed.
        assertTrue(AppDriver.screen(screen), AppDriver.screen(screen).contains("Log in"));
    }

    @Test
    public void goodLoginStoresTheAccountAndShowsTheServersFeed() {
        Activity home = AppDriver.logIn("alice", "alice-pass");
        assertEquals("HomeActivity", home.getClass().getSimpleName());
        DynamicStaggeredGridViewFooterLogo feed = home.findViewById(R.id.list_view);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("parents' evening"), 20000));
        // The count must be more than one, not just nonzero.
        assertTrue(feed.getDynamicListAdapter().getCount() > 1);
        // Indexing element 0 assumes an account was stored; with none, this line throws instead of
        // failing the assertion.
        assertEquals("alice", AccountManager.get(RuntimeEnvironment.getApplication()).getAccounts()[0].name);
        assertTrue(AppSettings.getInstance().getAuthToken().length() > 0);
        // with the account stored, a second launch from the launcher goes straight to the home
        // screen, which opens its drawer
        Activity again = AppDriver.startApp();
        assertEquals("HomeActivity", again.getClass().getSimpleName());
        DrawerLayout drawer = again.findViewById(R.id.drawer_layout);
        // Each check of the condition moves the clock on 100 ms and runs one scroll step, so the
        // drawer's slide can reach its open state within the 5000 ms limit.
        assertTrue(AppDriver.waitUntil(() -> {
            AppDriver.advance(100);
            drawer.computeScroll(); // the frame that slides the drawer, which the host does not draw
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 5000));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        Activity login = AppDriver.startApp();
        AppDriver.typeLogin(login, "alice", "not-her-password");
        // The wait ends early as soon as an AlertDialog is shown; null here means that no other
        // activity was started.
        Activity next = AppDriver.awaitNextActivity(20000, () -> AppDriver.shownDialog() instanceof AlertDialog);
        assertNull(next);
        String error = AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView());
        assertTrue(error, error.toLowerCase().contains("password"));
        // A failed login must leave the AccountManager with zero accounts.
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccounts().length);
    }
}
