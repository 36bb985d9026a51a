package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.service.push_service.ParseNotificationHandler;
import ir.lanveto.kowsarnet.view.AlarmView;
import ir.lanveto.kowsarnet.view.CommentMenuItemView;
import ir.lanveto.kowsarnet.view.CommentView;
import ir.lanveto.kowsarnet.view.MessageView;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import ir.lanveto.kowsarnet.view.ToolbarItemView;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.widget.ExpandableLayout;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** The home feed and posts (J14-J24): the home screen, its filters and badges, a post and its comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp") // a tall screen: the whole first page of the feed is laid out
public class FeedJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.finish();
    }

    /** J14: the home feed shows the server's posts, newest first, after the app's start. */
    @Test
    public void homeFeedShowsTheServersPosts() {
        Activity home = AppDriver.logIn("alice", "alice-pass");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("parents' evening"), 20000));
        String screen = AppDriver.screen(home);
        assertTrue(screen, screen.indexOf("parents' evening") < screen.indexOf("line-following robot"));
        assertTrue(screen, screen.contains("Alice Morgan") && screen.contains("Dave Brooks") && screen.contains("All posts"));
    }

    /** J14: the feed's second page brings a card of the most visited videos. */
    @Test
    public void secondPageBringsTheMostVisitedVideos() {
        for (int i = 1; i <= 3; i++)
            call(token("bob"), "wire/save", "body=" + enc("Chess puzzle " + i) + "&recipient_id=2");
        Activity home = feed("alice");
        DynamicStaggeredGridViewFooterLogo grid = home.findViewById(R.id.list_view);
        assertTrue(AppDriver.waitUntil(() -> {
            // the person drags the list up, a screen at a time
            int x = grid.getWidth() / 2, bottom = grid.getHeight() - 10;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int y = bottom - 40; y > 10; y -= 40)
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 10, 0));
            return find(grid, ir.lanveto.kowsarnet.view.MostVisitedView.class, "Robot race") != null;
        }, 20000));
    }

    /** J15: a filter of the toolbar changes its title and reloads the feed with that scope. */
    @Test
    public void likedFilterShowsOnlyLikedPosts() {
        Activity home = feed("alice");
        home.findViewById(R.id.liked).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("quick game after class"), 20000));
        String screen = AppDriver.screen(home);
        assertTrue(screen, screen.contains("Liked"));
        assertFalse(screen, screen.contains("parents' evening"));
    }

    /** J15: a circle of the toolbar shows only its members' posts. */
    @Test
    public void circleFilterShowsItsMembersPosts() {
        Activity home = feed("alice");
        ExpandableLayout circles = home.findViewById(R.id.my_circles);
        AppDriver.waitUntil(() -> !circles.isContentEmpty(), 20000);
        home.findViewById(R.id.post_toolbar).findViewById(R.id.header_title_layout).performClick();
        AppDriver.advance(1000);
        circles.findViewById(R.id.header_title_layout).performClick();
        AppDriver.advance(1000);
        find(circles, ToolbarItemView.class, "Chess players").performClick();
        assertTrue(AppDriver.screen(home), AppDriver.waitUntil(() -> AppDriver.screen(home).contains("quick game after class"), 20000));
        String screen = AppDriver.screen(home);
        assertFalse(screen, screen.contains("parents' evening") || screen.contains("All posts"));
    }

    /** J16: the unread notifications and messages of the server show as badges on the home screen. */
    @Test
    public void badgesShowUnreadNotificationsAndMessages() {
        String bob = token("bob");
        call(bob, "comment/save", "id=" + postId("Welcome to the network") + "&text=" + enc("Nice welcome"));
        Activity home = feed("alice");
        Menu menu = shadowOf(home).getOptionsMenu();
        View alarms = menu.findItem(R.id.action_alarms).getActionView();
        View messages = menu.findItem(R.id.action_message).getActionView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(alarms).contains("1") && AppDriver.texts(messages).contains("2"), 20000));
        assertTrue(alarms instanceof AlarmView && messages instanceof MessageView);
        messages.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("INITIAL_ACTIVE_PAGE", -1));
    }

    /** J17: a new-post push offers "View posts", which reloads the feed with the new post. */
    @Test
    public void newPostPushOffersToReloadTheFeed() {
        Activity home = feed("alice");
        call(token("bob"), "wire/save", "body=" + enc("Chess puzzle of the day") + "&recipient_id=2");
        Intent push = new Intent().putExtra("PUSH_DATA",
                "{\"type\":\"post_view\",\"alert\":\"Bob Carter posted\",\"uri\":\"post_view://1\",\"notify\":true}");
        Robolectric.buildIntentService(ParseNotificationHandler.class, push).create().handleIntent();
        AppDriver.waitUntil(() -> AppDriver.screen(home).contains("View posts"), 5000);
        View action = find(home.getWindow().getDecorView(), View.class, "View posts");
        assertNotNull(AppDriver.screen(home), action);
        action.performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("Chess puzzle of the day"), 20000));
    }

    /** J18: tapping a card opens the post with its comments. */
    @Test
    public void tappingACardOpensThePostWithItsComments() {
        Activity post = openPost("alice", "Welcome to the network");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Glad to be here."), 20000);
        String screen = AppDriver.screen(post);
        assertTrue(screen, screen.contains("Welcome to the network") && screen.contains("Hello everyone!") && screen.contains("Glad to be here."));
    }

    /** J19: the like button likes the post on the server, and the card says so. */
    @Test
    public void likeButtonLikesThePost() {
        Activity home = feed("alice");
        View grid = home.findViewById(R.id.list_view);
        card(grid, "line-following robot").findViewById(R.id.post_like_btn).performClick();
        assertTrue(AppDriver.waitUntil(() -> serverPost("line-following robot").get("current_user_liked").getAsBoolean(), 20000));
        // The grid builds new cards whenever its list changes (a further page may still arrive).
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(card(grid, "line-following robot")).contains("You and 1 other"), 5000));
    }

    /** J20: the post's activity line opens the dialog of who reacted. */
    @Test
    public void activityLineShowsWhoReacted() {
        Activity home = feed("alice");
        PostSimpleView card = card(home.findViewById(R.id.list_view), "Welcome to the network");
        card.findViewById(R.id.tvActivity).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shownDialog() != null
                && AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains("Carol Diaz"), 20000));
        String dialog = AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Bob Carter"));
    }

    /** J21: a comment written on the post's screen, with names suggested for a mention, is saved and shown. */
    @Test
    public void commentIsSavedAndShown() {
        Activity post = openPost("alice", "Welcome to the network");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Glad to be here."), 20000);
        android.widget.MultiAutoCompleteTextView input = post.findViewById(R.id.comment_input);
        input.requestFocus();
        input.setText("Thanks, @b");
        input.setSelection(input.length());
        input.append("o"); // names from the server are suggested for the mention
        assertTrue(AppDriver.waitUntil(() -> input.getAdapter() != null && input.getAdapter().getCount() > 0
                && AppDriver.texts(input.getAdapter().getView(0, null, null)).contains("Bob Carter"), 20000));
        input.setText("Thanks, @bob!");
        post.findViewById(R.id.send_comment).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Thanks, @bob!"), 20000));
        assertTrue(call(token("bob"), "comment/get", "id=" + postId("Welcome to the network")).toString().contains("Thanks, @bob!"));
    }

    /** J22: the heart of a comment likes it on the server. */
    @Test
    public void commentHeartLikesTheComment() {
        Activity post = openPost("alice", "Welcome to the network");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Hello everyone!"), 20000);
        find(post.getWindow().getDecorView(), CommentView.class, "Hello everyone!").findViewById(R.id.comment_like).performClick();
        assertTrue(AppDriver.waitUntil(() -> comment("Hello everyone!").get("count_likes").getAsInt() == 1, 20000));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(find(post.getWindow().getDecorView(), CommentView.class, "Hello everyone!")).endsWith(" 1 |"), 5000));
    }

    /** J23: the comment menu deletes a comment on the user's own post after confirming. */
    @Test
    public void commentMenuDeletesAComment() {
        Activity post = openPost("alice", "Welcome to the network");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Glad to be here."), 20000);
        find(post.getWindow().getDecorView(), CommentView.class, "Glad to be here.").findViewById(R.id.comment_menu).performClick();
        find(AppDriver.shownDialog().getWindow().getDecorView(), CommentMenuItemView.class, "Delete").performClick();
        AppDriver.shownDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(AppDriver.waitUntil(() -> !AppDriver.screen(post).contains("Glad to be here."), 20000));
        assertFalse(call(token("bob"), "comment/get", "id=" + postId("Welcome to the network")).toString().contains("Glad to be here."));
    }

    /**
     * J23, J24 for a reader of another's post: the comment menu copies, replies, shows who liked
     * the comment, reports and edits (the user's own); the post menu reports. The reports reach
     * the admin (alice).
     */
    @Test
    public void commentAndPostMenusOfAReader() {
        long liked = comment("Hello everyone!").get("id").getAsLong(), other = comment("Glad to be here.").get("id").getAsLong();
        call(token("carol"), "like/action", "id=" + liked);
        Activity post = openPost("bob", "Welcome to the network");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Glad to be here."), 20000);
        commentMenu(post, "Hello everyone!", "Copy");
        assertEquals("Hello everyone!", ((android.content.ClipboardManager) post.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString());
        commentMenu(post, "Glad to be here.", "Reply");
        assertTrue(((EditText) post.findViewById(R.id.comment_input)).getText().toString().endsWith("@carol "));
        commentMenu(post, "Hello everyone!", "1 person liked this");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains("Carol Diaz"), 20000));
        AppDriver.shownDialog().findViewById(R.id.btn_ok).performClick();
        commentMenu(post, "Glad to be here.", "Report");
        submit(R.id.input_text, "Off topic for a welcome.");
        shadowOf(post).clickMenuItem(R.id.action_menu);
        popupItem("Report post");
        submit(R.id.input_text, "Looks like an advertisement.");
        assertTrue(AppDriver.waitUntil(() -> "The post was reported.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        String reports = call(token("alice"), "message/received", "message_type=__notification").toString();
        assertTrue(reports, reports.contains("Item " + other + ": Off topic for a welcome.")
                && reports.contains("Item " + postId("Welcome to the network") + ": Looks like an advertisement."));
        commentMenu(post, "Hello everyone!", "Edit");
        submit(R.id.input_text, "Hello everyone, from Bob!");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Hello everyone, from Bob!"), 20000));
        assertEquals(liked, comment("Hello everyone, from Bob!").get("id").getAsLong());
    }

    /** J24: the group's manager unpublishes, closes comments on, pins and recategorizes a member's post from its menu. */
    @Test
    public void postMenuOfAGroupManager() {
        long id = postId("quick game after class");
        Activity post = openPost("alice", "quick game after class");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("quick game after class"), 20000);
        String[][] actions = {{"Unpublish", "The post was unpublished.", "post_status", "unpublished"},
                {"Turn off comments", "Comments are off.", "comment_enabled", "false"}, {"Pin in group", "The post is pinned.", "pin_group", "true"}};
        for (String[] action : actions) {
            shadowOf(post).clickMenuItem(R.id.action_menu);
            popupItem(action[0]);
            assertTrue(action[0], AppDriver.waitUntil(() -> action[1].equals(ShadowToast.getTextOfLatestToast()), 20000));
            assertEquals(action[3], call(token("alice"), "wire/get", "id=" + id).getAsJsonObject("result").get(action[2]).getAsString());
        }
        shadowOf(post).clickMenuItem(R.id.action_menu);
        popupItem("Change category");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shownDialog() != null
                && find(AppDriver.shownDialog().getWindow().getDecorView(), ChoiceView.class, "Tournaments") != null, 20000));
        find(AppDriver.shownDialog().getWindow().getDecorView(), ChoiceView.class, "Tournaments").performClick();
        ((ButtonAlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> "The category was changed.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("Tournaments", call(token("alice"), "wire/get", "id=" + id).getAsJsonObject("result").getAsJsonObject("group").get("category").getAsString());
    }

    /** J24: the post menu deletes the user's own post after confirming; the post's screen closes. */
    @Test
    public void postMenuDeletesThePost() {
        Activity post = openPost("alice", "parents' evening");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("parents' evening"), 20000);
        shadowOf(post).clickMenuItem(R.id.action_menu);
        popupItem("Delete post");
        AppDriver.shownDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(AppDriver.waitUntil(post::isFinishing, 20000));
        assertFalse(call(token("bob"), "wire/getPosts", "limit=50").toString().contains("parents' evening"));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** J24: the author of a poll closes it from the post menu. */
    @Test
    public void postMenuClosesThePoll() {
        Activity post = openPost("alice", "spring tournament");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Which time suits you?"), 20000);
        shadowOf(post).clickMenuItem(R.id.action_menu);
        popupItem("Close poll");
        assertTrue(AppDriver.waitUntil(() -> "The poll is closed.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(serverPost("spring tournament").getAsJsonObject("attachments").getAsJsonArray("attaches")
                .get(0).getAsJsonObject().get("active").getAsBoolean());
    }

    /** J21: an empty comment is not sent; the user is asked to write one. */
    @Test
    public void emptyCommentIsNotSent() {
        Activity post = openPost("alice", "parents' evening");
        AppDriver.waitUntil(() -> AppDriver.screen(post).contains("parents' evening"), 20000);
        post.findViewById(R.id.send_comment).performClick();
        assertEquals("Write your comment first.", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil(() -> false, 1000);
        assertEquals(0, call(token("bob"), "comment/get", "id=" + postId("parents' evening")).getAsJsonArray("result").size());
    }

    /** J19: a like the server refuses shows its message, and the card keeps its former likes. */
    @Test
    public void refusedLikeIsUndone() {
        Activity home = feed("alice");
        View grid = home.findViewById(R.id.list_view);
        PostSimpleView card = card(grid, "line-following robot");
        call(token("alice"), "wire/delete", "id=" + postId("line-following robot"));
        card.findViewById(R.id.post_like_btn).performClick();
        assertTrue(AppDriver.waitUntil(() -> "This post is not available.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        AppDriver.waitUntil(() -> false, 500);
        String shown = AppDriver.texts(card(grid, "line-following robot"));
        assertTrue(shown, shown.contains("Carol Diaz") && !shown.contains("You"));
    }

    /** J14: offline, a refresh shows the saved posts and says so. */
    @Test
    public void offlineFeedShowsSavedPosts() {
        Activity home = feed("alice");
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        AppDriver.swipeToRefresh(home.findViewById(R.id.swipe_refresh_layout));
        assertTrue(AppDriver.waitUntil(() -> "No connection. Showing saved posts.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("parents' evening"), 20000));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the user in and waits for the first page of the feed. */
    private static Activity feed(String user) {
        Activity home = AppDriver.logIn(user, user + "-pass");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("Like"), 20000));
        return home;
    }

    /** Logs in, taps the feed card whose text has the words and returns the post screen. */
    private static Activity openPost(String user, String words) {
        Activity home = feed(user);
        DynamicStaggeredGridViewFooterLogo grid = home.findViewById(R.id.list_view);
        View card = (View) card(grid, words).getParent();
        int position = grid.getFirstVisiblePosition() + grid.indexOfChild(card);
        grid.performItemClick(card, position, grid.getItemIdAtPosition(position));
        Activity post = AppDriver.awaitNextActivity(10000);
        assertEquals("PostActivity", post.getClass().getSimpleName());
        return post;
    }

    /** Opens the menu of the comment with the text and taps its item with the title. */
    private static void commentMenu(Activity post, String text, String item) {
        find(post.getWindow().getDecorView(), CommentView.class, text).findViewById(R.id.comment_menu).performClick();
        find(AppDriver.shownDialog().getWindow().getDecorView(), CommentMenuItemView.class, item).performClick();
    }

    /** Types the text into the shown dialog's field and taps its positive button. */
    private static void submit(int field, String text) {
        ButtonAlertDialog dialog = (ButtonAlertDialog) AppDriver.shownDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The feed card of the post whose text has the words. */
    static PostSimpleView card(View grid, String words) {
        AppDriver.waitUntil(() -> find(grid, PostSimpleView.class, words) != null, 20000);
        PostSimpleView card = find(grid, PostSimpleView.class, words);
        assertNotNull(words, card);
        return card;
    }

    /** Taps the item of the shown popup menu (a window of its own) that has the words. */
    static void popupItem(String words) {
        AppDriver.waitUntil(() -> true, 0);
        for (View root : AppDriver.windows()) {
            android.widget.ListView list = find(root, android.widget.ListView.class, words);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (AppDriver.texts(list.getChildAt(i)).contains(words)) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + words);
    }

    /** The first view of the type (depth first) whose texts contain the words. */
    static <T extends View> T find(View root, Class<T> type, String words) {
        Deque<View> views = new ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view) && view.isShown() && AppDriver.texts(view).contains(words)
                    && !(view instanceof ViewGroup && find1(view, type, words))) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    private static <T extends View> boolean find1(View group, Class<T> type, String words) {
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            if (find(((ViewGroup) group).getChildAt(i), type, words) != null) {
                return true;
            }
        }
        return false;
    }

    /** A call to the server's API as the holder of the token; returns the envelope. */
    private JsonObject call(String token, String endpoint, String query) {
        try (InputStream in = new URL(server.getApiUrl() + "v1/" + endpoint + "?auth_token=" + token + "&" + query).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private String token(String user) {
        return call("", "auth/gettoken", "username=" + user + "&password=" + user + "-pass").get("result").getAsString();
    }

    /** The id of the newest post, visible to alice, whose text has the words. */
    private long postId(String words) {
        for (com.google.gson.JsonElement post : call(token("alice"), "wire/getPosts", "limit=50").getAsJsonArray("result")) {
            if (post.getAsJsonObject().get("base_description").getAsString().contains(words)) {
                return post.getAsJsonObject().get("guid").getAsLong();
            }
        }
        throw new AssertionError("no post with " + words);
    }

    /** The post as the server shows it to alice. */
    private JsonObject serverPost(String words) {
        return call(token("alice"), "wire/get", "id=" + postId(words)).getAsJsonObject("result");
    }

    /** The comment of the welcome post as the server shows it to alice. */
    private JsonObject comment(String text) {
        for (com.google.gson.JsonElement comment : call(token("alice"), "comment/get", "id=" + postId("Welcome to the network")).getAsJsonArray("result")) {
            if (comment.getAsJsonObject().get("base_description").getAsString().equals(text)) {
                return comment.getAsJsonObject();
            }
        }
        throw new AssertionError("no comment " + text);
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
