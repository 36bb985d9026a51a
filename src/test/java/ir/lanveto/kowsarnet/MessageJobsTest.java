/*
 * Robolectric tests drive the message box, conversation, reply and recipient-picker screens
 * against a stub server that setUp starts and tearDown shuts down around each test. Helpers log a
 * user in, open the message box from the drawer, wait for list rows by their text, tap rows
 * through their AdapterView and open a message's overflow menu. The api method queries the server
 * directly with the stored auth token, so tests can seed replies and check server state beside
 * what the screens show. replyAndPicker chains these helpers into three linked screens that
 * several tests share.
 */
package ir.lanveto.kowsarnet;

import static ir.lanveto.kowsarnet.AppDriver.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import androidx.appcompat.widget.SearchView;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.MessageActivity;
import ir.lanveto.kowsarnet.app.MessageBoxActivity;
import ir.lanveto.kowsarnet.app.SendMessageActivity;
import ir.lanveto.kowsarnet.view.MessageBoxItemView;
import ir.lanveto.kowsarnet.view.MessageItemView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** The message box and messages (J67-J70). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Set per test in setUp; api builds its request URLs from this server's API address.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.finish();
    }


    /** The row of the type on the screen that shows the text, once the list has loaded it. */
    static <T extends View> T row(Activity screen, Class<T> type, String text) {
        // A one-element array lets the lambda keep the found view, since a lambda may capture only
        // effectively final locals.
        Object[] found = new Object[1];
        // Polls with a limit of 15000 until some view of the type under the window's root has
        // texts containing the text; the assignment inside the condition keeps the last search
        // result.
        AppDriver.waitUntil(() -> (found[0] = find(screen.getWindow().getDecorView(), type, v -> AppDriver.texts(v).contains(text))) != null, 15000);
        // If the wait runs out, the failure message names the text and dumps the screen.
        assertNotNull(text + " on " + AppDriver.screen(screen), found[0]);
        return type.cast(found[0]);
    }

    /** Taps the list row that holds the view, as a person does. */
    static void tapRow(View inRow) {
        View rowView = inRow;
        // Climbs from the given view until its parent is the list, so the click goes to the whole
        // row and not to a child inside it.
        while (!(rowView.getParent() instanceof AdapterView)) {
            rowView = (View) rowView.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) rowView.getParent();
        // Position and id come from the list itself, so performItemClick reaches its item-click
        // listener with the same arguments a real tap gives.
        int position = list.getPositionForView(rowView);
        list.performItemClick(rowView, position, list.getItemIdAtPosition(position));
    }

    /** What the server answers the logged-in user on a plain request to the API path. */
    String api(String pathAndQuery) throws Exception {
        // The token joins with "&" when a query exists, else with "?": "message/received" becomes
        // "message/received?auth_token=…", while "message/send?message_hash=h" gets
        // "&auth_token=…".
        HttpURLConnection http = (HttpURLConnection) new URL(server.getApiUrl() + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "auth_token=" + AppSettings.getInstance().getAuthToken()).openConnection();
        try (InputStream in = http.getInputStream()) {
            // Reads the whole body as UTF-8; getInputStream throws on an HTTP error status, so a
            // failed request surfaces as an exception.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Wraps api in an unchecked exception so it can be called inside waitUntil lambdas, which
     * cannot throw checked exceptions.
     */
    String served(String pathAndQuery) {
        try {
            return api(pathAndQuery);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the user in and opens the message box from the drawer. */
    static MessageBoxActivity messageBox(String user) {
        // Each test user's password is the name plus "-pass", for example bob logs in with
        // "bob-pass".
        Activity home = AppDriver.logIn(user, user + "-pass");
        Activity box = AppDriver.fromDrawer(home, R.id.messages);
        assertTrue(String.valueOf(box), box instanceof MessageBoxActivity);
        return (MessageBoxActivity) box;
    }

    /** Opens the conversation of the row that shows the subject; returns its screen, loaded. */
    static MessageActivity conversation(MessageBoxActivity box, String subject) {
        tapRow(row(box, MessageBoxItemView.class, subject));
        // Waits up to 10000 for the activity that the row tap starts.
        Activity next = AppDriver.awaitNextActivity(10000);
        assertTrue(String.valueOf(next), next instanceof MessageActivity);
        return (MessageActivity) next;
    }

    /** Taps the message's overflow button and the item of the popup menu (a window of its own) that has the words. */
    static void messageMenu(MessageItemView message, String words) throws Exception {
        // The popup opens in its own window, so the FeedJobsTest helper looks the item up there
        // rather than in this screen.
        message.findViewById(R.id.menu_overflow).performClick();
        FeedJobsTest.popupItem(words);
    }

    @Test
    public void messageBoxListsTheConversationsOfEachFolder() {
        MessageBoxActivity box = messageBox("bob");
        row(box, MessageBoxItemView.class, "Star party");
        row(box, MessageBoxItemView.class, "Homework question");
        String shown = AppDriver.screen(box);
        // received from Carol, sent to Alice
        assertTrue(shown, shown.matches(".*Carol Diaz \\|[^|]*\\| Star party .*Alice Morgan \\|[^|]*\\| Homework question .*"));
    }

    @Test
    public void aConversationShowsItsMessages() throws Exception {
        MessageBoxActivity box = messageBox("alice");
        // Pulls the msg_hash of the Star party conversation out of the received folder's JSON
        // text.
        java.util.regex.Matcher hash = java.util.regex.Pattern.compile("\"msg_hash\":\"([^\"]+)\",\"title\":\"Star party\"").matcher(api("message/received"));
        assertTrue(hash.find());
        // Ten server-side replies make eleven messages, so the thread needs more than one page to
        // load.
        for (int i = 1; i <= 10; i++) {
            api("message/send?message_hash=" + hash.group(1) + "&message=Answer+" + i);
        }
        MessageActivity thread = conversation(box, "Star party");
        row(thread, MessageItemView.class, "Telescope night on Friday at the school field.");
        // the second page follows the first: each of the 11 messages once
        java.lang.reflect.Field field = MessageActivity.class.getDeclaredField("adapter");
        field.setAccessible(true);
        java.util.List<?> items = ((ir.lanveto.kowsarnet.widget.DynamicListAdapter<?, ?>) field.get(thread)).getItems();
        AppDriver.waitUntil(() -> items.size() >= 11, 10000);
        // Counting distinct items (by their equals) shows the later page brought new messages
        // rather than repeating the first page.
        assertEquals(items.toString(), 11, new java.util.HashSet<>(items).size());
        assertTrue(AppDriver.screen(thread), AppDriver.screen(thread).contains("Star party"));
    }

    @Test
    public void aReplyReachesTheConversation() throws Exception {
        Activity[] screens = replyAndPicker();
        Activity thread = screens[0], write = screens[1], picker = screens[2];
        // The picker's starting intent is handed back to receiveResult as the request being
        // answered.
        android.content.Intent pick = picker.getIntent();
        assertTrue(AppDriver.screen(write), AppDriver.texts(write.findViewById(R.id.recipients)).contains("Bob"));
        // Carol joins the recipients, picked from the friends in the recipient picker
        tapRow(row(picker, ir.lanveto.kowsarnet.view.PersonItemView.class, "Carol Diaz"));
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        // Delivers the picker's result code and data to the write screen, as Android does when the
        // picker closes.
        shadowOf(write).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppDriver.screen(write), AppDriver.texts(write.findViewById(R.id.recipients)).matches(".*Bob.*Carol.*"));
        ((EditText) write.findViewById(R.id.message_text)).setText("Problem 4 is on page 12.");
        write.findViewById(R.id.btn_send).performClick();
        // The write screen finishes only once sending succeeds.
        assertTrue(AppDriver.waitUntil(write::isFinishing, 15000));
        tapRow(row(thread, MessageItemView.class, "Alice Morgan"));
        String reply = AppDriver.texts(row(thread, MessageItemView.class, "Problem 4 is on page 12."));
        assertTrue(reply, reply.contains("Bob") && reply.contains("Carol"));
    }

    @Test
    public void aMessageIsMarkedUnreadAndDeleted() throws Exception {
        MessageBoxActivity box = messageBox("alice");
        MessageActivity thread = conversation(box, "Star party");
        messageMenu(row(thread, MessageItemView.class, "Telescope night"), "Mark as unread");
        // Polls the server's unread folder until the marked message shows up there.
        assertTrue(AppDriver.waitUntil(() -> served("message/unread").contains("Telescope night"), 10000));
        shadowOf(thread).clickMenuItem(R.id.action_delete);
        ((ButtonAlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(thread::isFinishing, 15000));
        // After the thread closes, the server no longer lists the conversation as received.
        assertFalse(api("message/received").contains("Star party"));
        // Gives the box up to 5000 to drop the row; the assertion below checks the outcome.
        AppDriver.waitUntil(() -> find(box.getWindow().getDecorView(), MessageBoxItemView.class,
                v -> AppDriver.texts(v).contains("Star party")) == null, 5000);
        assertFalse(AppDriver.screen(box), AppDriver.screen(box).contains("Star party"));
    }

    /** Alice's conversation with Bob, the reply screen of his message, and its recipient picker. */
    static Activity[] replyAndPicker() throws Exception {
        MessageActivity thread = conversation(messageBox("alice"), "Homework question");
        messageMenu(row(thread, MessageItemView.class, "Could you explain problem 4 again?"), "Reply");
        Activity write = AppDriver.nextActivity();
        assertTrue(String.valueOf(write), write instanceof SendMessageActivity);
        write.findViewById(R.id.btn_recipients).performClick();
        // Launches the activity the write screen started for a result, so the picker is a live
        // screen and its intent can be answered later.
        return new Activity[] {thread, write, AppDriver.launch(shadowOf(write).getNextStartedActivityForResult().intent)};
    }

    @Test
    public void thePickerFindsPeopleBySearch() throws Exception {
        Activity picker = replyAndPicker()[2];
        androidx.appcompat.widget.Toolbar toolbar = picker.findViewById(R.id.app_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which starts the people search.
        search.setQuery("brooks", true);
        tapRow(row(picker, ir.lanveto.kowsarnet.view.SearchPeopleItemView.class, "Dave Brooks"));
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        // The result extra holds every chosen name: Bob, preset by the reply, and Dave, picked
        // from the search.
        String chosen = shadowOf(picker).getResultIntent().getStringExtra("people");
        assertTrue(chosen, chosen.contains("Bob Carter") && chosen.contains("Dave Brooks"));
    }

    @Test
    public void aMessageNeedsItsTextAndARecipient() throws Exception {
        Activity[] screens = replyAndPicker();
        screens[1].findViewById(R.id.btn_send).performClick();
        // The toast text is built from the message field's hint, so it follows that string
        // resource.
        assertEquals("Fill in " + screens[1].getString(R.string.send_message_text_hint) + ".", ShadowToast.getTextOfLatestToast());
        assertFalse(screens[1].isFinishing());
        View bob = row(screens[2], ir.lanveto.kowsarnet.view.RecipientView.class, "Bob Carter");
        bob.performClick();
        bob.performClick(); // a second tap on the marked name removes it
        shadowOf(screens[2]).clickMenuItem(R.id.action_ok);
        // Confirming with no recipient shows a dialog, and the picker stays open.
        assertTrue(AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains("Select at least one recipient."));
        assertFalse(screens[2].isFinishing());
    }
}
