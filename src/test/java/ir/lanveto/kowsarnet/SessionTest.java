/*
 * Runs every test twice through ParameterizedRobolectricTestRunner, once with the Retrofit flag
 * off and once with it on. Before each run, setUp starts a StubServer through AppDriver and stores
 * the flag in AppSettings, so both are in place before the test logs in; tearDown calls
 * AppDriver.finish. One test logs in and waits for the feed, and the other logs in, makes the
 * server forget its tokens, refreshes, and expects a new token and the feed again.
 */
package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import ir.lanveto.kowsarnet.app.AppSettings;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import stubserver.StubServer;

/** Logging in and keeping the session valid (J2, J5), on each of the two backends. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SessionTest {
    /**
     * The backend for this run, handed to the constructor by the runner from one row of
     * backends().
     */
    private final boolean retrofit;
    private StubServer server;

    public SessionTest(boolean retrofit) {
        this.retrofit = retrofit;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "retrofit={0}")
    public static List<Object[]> backends() {
        // Each Object[] is one row of constructor arguments, so there are two runs, named
        // retrofit=false and retrofit=true.
        return Arrays.asList(new Object[] {false}, new Object[] {true});
    }

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppSettings.getInstance().setUseRetrofit(retrofit);
    }

    @After
    public void tearDown() {
        AppDriver.finish();
    }

    @Test
    public void logsInToTheFeed() {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        assertEquals("HomeActivity", home.getClass().getSimpleName());
        // The feed text comes from the server, so the test polls for up to 20000 ms instead of
        // checking once.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("line-following robot"), 20000));
    }

    @Test
    public void aRejectedTokenMakesTheClientLogInAgainAndRetry() {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("line-following robot"), 20000));
        // Kept so that later waits can tell when the client has logged in again and stored a
        // different token.
        String token = AppSettings.getInstance().getAuthToken();
        server.reset(); // the server forgets every token: the next call gets status -20
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_refresh_layout);
        AppDriver.swipeToRefresh(refresh);
        // Waiting for the token to change first shows that the client logged in again; the later
        // wait for the feed text shows that the refreshed call was then retried and succeeded.
        assertTrue(AppDriver.waitUntil(() -> !token.equals(AppSettings.getInstance().getAuthToken()), 20000));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("line-following robot"), 20000));
        assertNotEquals(token, AppSettings.getInstance().getAuthToken());
    }
}
