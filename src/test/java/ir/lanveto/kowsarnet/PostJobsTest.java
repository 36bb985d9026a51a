package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.PostActivity;
import ir.lanveto.kowsarnet.view.MostUsedTagView;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.CreatePostActivity;
import ir.lanveto.kowsarnet.view.PostRecipientsView;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Writing and editing posts and the other post actions (J25-J34). */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.finish();
    }

    /** J28: the home screen's button opens the editor; a text post to a circle lands at the top of the feed. */
    @Test
    public void createsATextPostForACircle() throws Exception {
        Activity home = homeWith("alice", "line-following robot");
        home.findViewById(R.id.floating_edit_btn).performClick();
        CreatePostActivity create = (CreatePostActivity) AppDriver.nextActivity();
        ((EditText) create.findViewById(R.id.post_text)).setText("Board meeting moved to Friday.");
        chooseRecipient(create, "Colleagues");
        create.findViewById(R.id.send_post).performClick();
        assertTrue(AppDriver.waitUntil(create::isFinishing, 20000));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains("Board meeting moved to Friday."), 5000));
        assertTrue(get("wire/getPosts", "context", "all").contains("Board meeting moved to Friday."));
    }

    /** J28: a post to a group asks for one of the group's categories; the group holds it there. */
    @Test
    public void createsAPostInAGroupCategory() throws Exception {
        Activity home = homeWith("bob", "line-following robot");
        home.findViewById(R.id.floating_edit_btn).performClick();
        CreatePostActivity create = (CreatePostActivity) AppDriver.nextActivity();
        ((EditText) create.findViewById(R.id.post_text)).setText("Blitz games on Wednesday.");
        chooseRecipient(create, "Chess Club", "Tournaments");
        create.findViewById(R.id.send_post).performClick();
        assertTrue(AppDriver.waitUntil(create::isFinishing, 20000));
        boolean filed = false;
        for (com.google.gson.JsonElement post : com.google.gson.JsonParser.parseString(get("wire/getPosts", "context", "all")).getAsJsonObject().getAsJsonArray("result"))
            filed |= post.toString().contains("Blitz games on Wednesday.") && post.getAsJsonObject().getAsJsonObject("group").get("category").getAsString().equals("Tournaments");
        assertTrue(filed);
    }

    /** J25: the share sheet's "share in the network" opens the editor on that post; the reshare is sent. */
    @Test
    public void resharesAPostInsideTheNetwork() throws Exception {
        Activity home = homeWith("bob", "line-following robot");
        find(home.getWindow().getDecorView(), PostSimpleView.class, "line-following robot").findViewById(R.id.action_reshare).performClick();
        clickSheetItem(AppDriver.shownDialog(), home.getString(R.string.menu_inner_share));
        CreatePostActivity create = (CreatePostActivity) AppDriver.nextActivity();
        assertTrue(AppDriver.screen(create).contains("line-following robot"));
        ((EditText) create.findViewById(R.id.post_text)).setText("Look what Dave built!");
        chooseRecipient(create, "Public");
        create.findViewById(R.id.send_post).performClick();
        assertTrue(AppDriver.waitUntil(create::isFinishing, 20000));
        JsonObject post = post(get("wire/getPosts", "context", "all"), "Look what Dave built!");
        assertEquals(postId("line-following robot"), post.getAsJsonObject("reshare").get("guid").getAsLong());
    }

    /**
     * J28's editors that attach files, each picked as the system's picker answers (a file Uri):
     * a picture through the image source dialog, a named file, a document of a type, and a media
     * file, which is uploaded as soon as it is picked.
     */
    @Test
    public void createsPostsWithAttachments() throws Exception {
        // as on a device, the public folders (Download) are inside the external storage that the file provider shares
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        Activity home = homeWith("alice", "line-following robot");
        CreatePostActivity create = editor(home, "Pictures");
        create.findViewById(R.id.add_picture_btn).performClick();
        AppDriver.shownDialog().findViewById(R.id.btn_gallery).performClick();
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        pick(create, "sunset.png", png.toByteArray());
        send(create, "Sunset over the school.");
        create = editor(home, "Files");
        create.findViewById(R.id.add_new_file).performClick();
        pick(create, "minutes.pdf", "%PDF-1.4 minutes".getBytes(StandardCharsets.UTF_8));
        ((EditText) create.findViewById(R.id.attachment_name)).setText("Meeting minutes");
        send(create, "Minutes of the staff meeting.");
        create = editor(home, "Documents");
        create.findViewById(R.id.document_type_layout).performClick();
        ((ButtonAlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) create.findViewById(R.id.document_title)).setText("Robots in class");
        ((EditText) create.findViewById(R.id.document_abstract)).setText("How robots help to teach programming.");
        create.findViewById(R.id.add_new_document_file).performClick();
        pick(create, "robots.pdf", "%PDF-1.4 robots".getBytes(StandardCharsets.UTF_8));
        send(create, "My article on robots.");
        CreatePostActivity media = editor(home, "Audio and video");
        media.findViewById(R.id.add_new_media_file).performClick();
        pick(media, "talk.mp3", "ID3 talk".getBytes(StandardCharsets.UTF_8));
        assertTrue(AppDriver.waitUntil(() -> media.findViewById(R.id.attachment_name) != null, 20000));
        ((EditText) media.findViewById(R.id.attachment_name)).setText("Science talk");
        send(media, "Listen to the science talk.");
        String posts = get("wire/getPosts", "context", "all");
        for (String[] expected : new String[][] {{"Sunset over the school.", "image", "\"count\":1"},
                {"Minutes of the staff meeting.", "file", "\"title\":\"Meeting minutes\""},
                {"My article on robots.", "documentation", "\"title\":\"Robots in class\""},
                {"Listen to the science talk.", "media", "\"title\":\"Science talk\""}}) {
            JsonObject post = post(posts, expected[0]);
            assertEquals(expected[0], expected[1], post.get("post_type").getAsString());
            assertTrue(post.toString(), post.toString().contains(expected[2]));
        }
    }

    /** J28's editors without files: a poll, a link with its fetched preview, and a group suggested from the groups list. */
    @Test
    public void createsAPollALinkAndAGroupSuggestion() throws Exception {
        Activity home = homeWith("alice", "line-following robot");
        CreatePostActivity poll = editor(home, "Polls");
        ((EditText) poll.findViewById(R.id.question)).setText("Which day for the trip?");
        poll.findViewById(R.id.add_new_answer).performClick();
        ViewGroup answers = poll.findViewById(R.id.answer_layout);
        ((EditText) answers.getChildAt(0).findViewById(R.id.answer)).setText("Friday");
        ((EditText) answers.getChildAt(1).findViewById(R.id.answer)).setText("Saturday");
        send(poll, "Vote for the class trip.");
        CreatePostActivity link = editor(home, "Links");
        ((EditText) link.findViewById(R.id.link_url)).setText("http://www.example.org/science-fair");
        link.findViewById(R.id.link_fetch).performClick();
        assertTrue(AppDriver.waitUntil(() -> link.findViewById(R.id.post_link).isShown(), 20000));
        send(link, "See the science fair page.");
        Activity groups = AppDriver.fromDrawer(home, R.id.groups);
        View[] card = new View[1];
        assertTrue(AppDriver.waitUntil(() -> (card[0] = find(groups.getWindow().getDecorView(), ir.lanveto.kowsarnet.view.GroupItemView.class, "Chess Club")) != null, 20000));
        card[0].findViewById(R.id.action_reshare).performClick();
        CreatePostActivity suggestion = (CreatePostActivity) AppDriver.nextActivity();
        chooseRecipient(suggestion, "Public");
        send(suggestion, "Join our chess club!");
        String posts = get("wire/getPosts", "context", "all");
        assertTrue(posts, post(posts, "Vote for the class trip.").toString().matches(".*\"question\":\"Which day for the trip\\?\".*\"Friday\".*\"Saturday\".*"));
        assertTrue(post(posts, "See the science fair page.").toString().contains("\"link\":\"http://www.example.org/science-fair\""));
        JsonObject suggested = post(posts, "Join our chess club!");
        assertEquals("group_suggestion", suggested.get("post_type").getAsString());
        assertTrue(suggested.toString(), suggested.getAsJsonObject("attachments").toString().contains("Chess Club"));
    }

    /** J26: with the blog app installed, the post's blog button hands its text to that app. */
    @Test
    public void sendsAPostToTheBlogApp() {
        Activity home = homeWith("bob", "line-following robot");
        installBlogApp();
        find(home.getWindow().getDecorView(), PostSimpleView.class, "line-following robot").findViewById(R.id.action_blog).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ir.lanveto.kowsarblog", send.getComponent().getPackageName());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("line-following robot"));
    }

    /** J27: a vote in a poll goes to the server, and the poll shows it. */
    @Test
    public void votesInAPoll() throws Exception {
        AppDriver.logIn("carol", "carol-pass");
        Activity post = openPost(postId("spring tournament"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Which time suits you?"), 20000));
        post.findViewById(R.id.vote).performClick();
        Dialog vote = AppDriver.shownDialog();
        find(vote.getWindow().getDecorView(), ChoiceView.class, "Evening").performClick();
        ((ButtonAlertDialog) vote).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> !vote.isShowing(), 20000));
        JsonObject poll = post(get("wire/get", "id", String.valueOf(postId("spring tournament"))), "spring tournament");
        assertTrue(poll.toString().contains("{\"guid\":" + choice(poll, "Evening") + ",\"item\":\"Evening\",\"vote\":1}"));
        assertTrue(AppDriver.screen(post).contains("2 votes"));
    }

    /** J29: the post menu's edit opens the editor with the post; the edited text replaces the old one. */
    @Test
    public void editsAPost() throws Exception {
        AppDriver.logIn("dave", "dave-pass");
        Activity post = openPost(postId("line-following robot"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("line-following robot"), 20000));
        shadowOf(post).clickMenuItem(R.id.action_menu);
        clickPopupItem(post.getString(R.string.edit_post));
        CreatePostActivity create = (CreatePostActivity) AppDriver.nextActivity();
        EditText text = create.findViewById(R.id.post_text);
        assertTrue(text.getText().toString().contains("line-following robot"));
        text.setText("  ");
        create.findViewById(R.id.send_post).performClick();
        assertEquals(create.getString(R.string.message_invalid_text), ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());
        text.setText("My line-following robot now climbs ramps too. #robotics");
        create.findViewById(R.id.send_post).performClick();
        assertTrue(AppDriver.waitUntil(create::isFinishing, 20000));
        assertTrue(get("wire/getPosts", "context", "all").contains("now climbs ramps too"));
    }

    /** J30: a tap on a post's pictures shows them full screen, loaded from the server, with the page count. */
    @Test
    public void viewsThePicturesOfAPostFullScreen() throws Exception {
        AppDriver.logIn("carol", "carol-pass");
        long id = postPictures("Two views of the moon tonight.", "moon-1.png", "moon-2.png");
        Activity post = openPost(id);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Two views of the moon"), 20000));
        post.findViewById(R.id.image_flipper).performClick();
        Activity full = AppDriver.nextActivity();
        assertEquals("FullPostImageActivity", full.getClass().getSimpleName());
        assertTrue(AppDriver.screen(full).contains("1/2"));
        ViewGroup flipper = full.findViewById(R.id.image_flipper);
        assertTrue(AppDriver.waitUntil(() -> ((android.widget.ImageView) flipper.getChildAt(0)).getDrawable() != null, 20000));
    }

    /**
     * J30: a tap on a post's file downloads it from the server, with a notification, and hands it
     * to the system's viewer as a content Uri of the app's file provider that the viewer may read.
     */
    @Test
    public void downloadsAndOpensTheFileOfAPost() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        AppDriver.logIn("carol", "carol-pass");
        byte[] minutes = "%PDF-1.4 minutes of the staff meeting".getBytes(StandardCharsets.UTF_8);
        long id = post(send("wire/save", new String[][] {{"body", "The minutes are attached."}, {"recipient_id", "2"}, {"file_name", "Meeting minutes"},
                {"params", "{\"extension\":{\"name\":\"file\",\"fields\":{}}}"}}, "attachments", "minutes.pdf", minutes), "The minutes are attached.").get("guid").getAsLong();
        Activity post = openPost(id);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Meeting minutes"), 20000));
        hostFileDownloadService();
        find(post.getWindow().getDecorView(), ir.lanveto.kowsarnet.view.FileAttachmentView.class, "Meeting minutes").performClick();
        Intent[] view = new Intent[1]; // the downloader hands its news to the screen at short intervals, as time passes
        assertTrue(AppDriver.waitUntil(() -> { AppDriver.advance(20); return (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; }, 20000));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        assertEquals("ir.lanveto.kowsarnet.provider", view[0].getData().getAuthority());
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (android.database.Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(view[0].getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst()); // the provider shares the downloaded file: the server's bytes
            java.io.File shared = new java.io.File(ir.lanveto.kowsarnet.app.KowsarnetApplication.filesPath, file.getString(file.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            org.junit.Assert.assertArrayEquals(minutes, java.nio.file.Files.readAllBytes(shared.toPath()));
        }
        String done = post.getString(R.string.download_progress_completed);
        assertTrue(shadowOf((android.app.NotificationManager) post.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> done.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))));
    }

    /** J30: a video post's expand button shows the video full screen, streamed from the server. */
    @Test
    public void playsTheVideoOfAPostFullScreen() throws Exception {
        AppDriver.logIn("carol", "carol-pass");
        byte[] video = "ftypmp42 eclipse".getBytes(StandardCharsets.UTF_8);
        String stored = JsonParser.parseString(send("media/upload", new String[0][], "upl", "eclipse.mp4", video)).getAsJsonObject().get("result").getAsString();
        long id = post(send("wire/save", new String[][] {{"body", "The eclipse in one minute."}, {"recipient_id", "2"},
                {"params", "{\"extension\":{\"name\":\"media\",\"fields\":{\"media_guid\":\"" + stored + "\",\"media_title\":\"Eclipse\"}}}"}}), "The eclipse in one minute.").get("guid").getAsLong();
        // the device's media framework streams the URL that the server lists for the video
        String stream = post(get("wire/get", "id", String.valueOf(id)), "The eclipse").getAsJsonObject("attachments").toString().replaceAll(".*\"url\":\"([^\"]*media/stream[^\"]*)\".*", "$1");
        try (InputStream in = new URL(stream).openStream()) {
            org.junit.Assert.assertArrayEquals(video, in.readAllBytes());
        }
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(stream),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity post = openPost(id);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Eclipse"), 20000));
        View expand = find(post.getWindow().getDecorView(), ir.lanveto.kowsarnet.view.MediaAttachmentView.class, "Eclipse").findViewById(R.id.img_expand);
        assertTrue(expand.isShown()); // a video, not a sound
        expand.performClick();
        Activity full = AppDriver.nextActivity();
        assertEquals("FullPostVideoActivity", full.getClass().getSimpleName());
        assertEquals(stream, full.getIntent().getStringExtra("post_video_uri"));
        View player = full.findViewById(R.id.player_view);
        AppDriver.advance(100);
        player.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(AppDriver.waitUntil(() -> windowTexts().contains("00:04"), 5000));
    }

    /** J31, J32: the drawer's hashtags show the most used tags; a tag shows its posts. */
    @Test
    public void showsTheMostUsedTagsAndTheirPosts() {
        Activity home = homeWith("bob", "line-following robot");
        Activity tags = AppDriver.fromDrawer(home, R.id.hashtag);
        assertEquals("MostUsedTagsActivity", tags.getClass().getSimpleName());
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(tags).contains("astronomy"), 20000));
        MostUsedTagView chess = find(tags.getWindow().getDecorView(), MostUsedTagView.class, "chess");
        assertTrue(AppDriver.texts(chess), AppDriver.texts(chess).contains("chess | 2 posts") && !AppDriver.texts(chess).contains("http"));
        chess.findViewById(R.id.rl_root).performClick();
        Activity tagged = AppDriver.nextActivity();
        assertTrue(AppDriver.screen(tagged), AppDriver.waitUntil(() -> AppDriver.screen(tagged).contains("(#chess: 2 posts)"), 20000));
        assertTrue(AppDriver.waitUntil(() -> listed(tagged, "Who wants a quick game") && listed(tagged, "spring tournament"), 20000));
        assertTrue(!listed(tagged, "line-following robot"));
    }

    /** J33: the home menu's search finds posts, people and groups for one query. */
    @Test
    public void searchesEverything() {
        Activity home = homeWith("bob", "line-following robot");
        shadowOf(home).clickMenuItem(R.id.action_search);
        Activity search = AppDriver.nextActivity();
        submitSearch(search, "chess");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(search).contains("Chess Club")
                && AppDriver.screen(search).contains("Bob Carter") && listed(search, "Who wants a quick game"), 20000));
    }

    /** J34: the feed toolbar's search finds posts by their words. */
    @Test
    public void searchesPosts() {
        Activity home = homeWith("bob", "line-following robot");
        home.findViewById(R.id.search).performClick();
        Activity search = AppDriver.nextActivity();
        submitSearch(search, "Milky Way");
        assertTrue(AppDriver.waitUntil(() -> listed(search, "painting of the Milky Way"), 20000));
        assertTrue(!listed(search, "line-following robot"));
    }

    /** J28's checks: no recipient, no words, a document without a title: each keeps the editor open with its message. */
    @Test
    public void refusesAPostWithoutARecipientOrWords() throws Exception {
        Activity home = homeWith("alice", "line-following robot");
        home.findViewById(R.id.floating_edit_btn).performClick();
        CreatePostActivity create = (CreatePostActivity) AppDriver.nextActivity();
        ((EditText) create.findViewById(R.id.post_text)).setText("Nobody will read this.");
        create.findViewById(R.id.send_post).performClick();
        assertEquals(create.getString(R.string.select_a_recipient), ShadowToast.getTextOfLatestToast());
        chooseRecipient(create, "Colleagues");
        ((EditText) create.findViewById(R.id.post_text)).setText("   ");
        create.findViewById(R.id.send_post).performClick();
        assertEquals(create.getString(R.string.message_invalid_text), ShadowToast.getTextOfLatestToast());
        AppDriver.advance(1000);
        assertTrue(!create.isFinishing() && !get("wire/getPosts", "context", "all").contains("Nobody will read this."));
        // a document without a title is asked for its title
        CreatePostActivity document = editor(home, "Documents");
        document.findViewById(R.id.document_type_layout).performClick();
        ((ButtonAlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) document.findViewById(R.id.document_abstract)).setText("How robots help to teach programming.");
        ((EditText) document.findViewById(R.id.post_text)).setText("An untitled article.");
        document.findViewById(R.id.send_post).performClick();
        assertEquals(document.getString(R.string.message_complete_document_title), ShadowToast.getTextOfLatestToast());
    }

    /** J26 without the blog app: the button offers to download it instead. */
    @Test
    public void offersTheBlogAppWhenItIsMissing() {
        Activity home = homeWith("bob", "line-following robot");
        find(home.getWindow().getDecorView(), PostSimpleView.class, "line-following robot").findViewById(R.id.action_blog).performClick();
        Dialog dialog = AppDriver.shownDialog();
        assertNotNull(dialog);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(String.format(
                home.getString(R.string.message_download_app), home.getString(R.string.kowsarblog_title))));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** J27's rule: who has voted sees the results without the vote button. */
    @Test
    public void hidesTheVoteButtonAfterVoting() throws Exception {
        AppDriver.logIn("bob", "bob-pass");
        Activity post = openPost(postId("spring tournament"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Which time suits you?"), 20000));
        assertTrue(!post.findViewById(R.id.vote).isShown());
    }

    /** Logs the user in; the home screen once the post with the text is shown. */
    private static Activity homeWith(String user, String text) {
        Activity home = AppDriver.logIn(user, user + "-pass");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(home).contains(text), 20000));
        return home;
    }

    /** The post screen, as a tap on a card opens it. */
    private static Activity openPost(long id) {
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("post_id", (int) id));
    }

    /** Types the query into the screen's search box and submits it. */
    private static void submitSearch(Activity activity, String query) {
        SearchView[] box = new SearchView[1];
        assertTrue(AppDriver.waitUntil(() -> (box[0] = find(activity.getWindow().getDecorView(), SearchView.class, "")) != null, 5000));
        box[0].setIconified(false);
        box[0].setQuery(query, true);
    }

    /** Whether the screen's list holds an item with the text (as the person sees it on scrolling down). */
    private static boolean listed(Activity activity, String text) {
        android.widget.AdapterView<?> list = find(activity.getWindow().getDecorView(), android.widget.AdapterView.class, "");
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the item with the title in the bottom sheet. */
    private static void clickSheetItem(Dialog sheet, String title) {
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class, "");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (AppDriver.texts(item).contains(title)) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + title + " in" + AppDriver.texts(sheet.getWindow().getDecorView()));
    }

    /** Taps the item with the title in the popup menu that is shown (the newest window that lists it). */
    private static void clickPopupItem(String title) throws Exception {
        ListView list = null;
        for (View window : AppDriver.windows()) {
            ListView found = find(window, ListView.class, "");
            list = found != null ? found : list;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(item).contains(title)) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * The system's part for the app's downloads: the file download service that the app binds to
     * runs (in the app's process here) and hands its binder to the app.
     */
    private static void hostFileDownloadService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class);
        android.app.Service service = org.robolectric.Robolectric.buildService(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    /** The texts of all windows shown (popups and controllers included). */
    private static String windowTexts() {
        StringBuilder texts = new StringBuilder();
        for (View window : AppDriver.windows()) {
            texts.append(AppDriver.texts(window));
        }
        return texts.toString();
    }

    /** The blog app, as the package manager knows it once it is installed. */
    private static void installBlogApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ir.lanveto.kowsarblog");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "ir.lanveto.kowsarblog";
        info.activityInfo.name = "ir.lanveto.kowsarblog.ui.MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /** Another client of the signed-in user posts the pictures publicly (as the web site would); returns the post's id. */
    private long postPictures(String text, String... names) throws Exception {
        java.util.List<Object> files = new java.util.ArrayList<>();
        for (String name : names) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            files.addAll(java.util.List.of("images", name, png.toByteArray()));
        }
        return post(send("wire/save", new String[][] {{"body", text}, {"recipient_id", "2"},
                {"params", "{\"extension\":{\"name\":\"image\",\"fields\":{}}}"}}, files.toArray()), text).get("guid").getAsLong();
    }

    /** What the server answers a multipart POST of the signed-in user (as the web site sends it): the fields, then files as (part, name, bytes). */
    private String send(String path, String[][] fields, Object... files) throws Exception {
        String boundary = "web-form";
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (int i = 0; i < files.length; i += 3) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + files[i] + "\"; filename=\"" + files[i + 1]
                    + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write((byte[]) files[i + 2]);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new URL(server.getApiUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("auth_token", AppSettings.getInstance().getAuthToken());
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        http.getOutputStream().write(body.toByteArray());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The id of the post that holds the text, as the server lists it. */
    private long postId(String text) throws Exception {
        return post(get("search/entity", "phrase", text, "params", "{\"search_type\":\"all\"}"), text).get("guid").getAsLong();
    }

    /** The id of the poll's answer with the text. */
    private static long choice(JsonObject post, String text) {
        for (JsonElement answer : post.getAsJsonObject("attachments").getAsJsonArray("attaches").get(0).getAsJsonObject().getAsJsonArray("answers")) {
            if (answer.getAsJsonObject().get("item").getAsString().equals(text)) {
                return answer.getAsJsonObject().get("guid").getAsLong();
            }
        }
        throw new AssertionError(text);
    }

    /** The first post object in the JSON whose text holds the text. */
    private static JsonObject post(String json, String text) {
        JsonObject[] found = new JsonObject[1];
        walk(JsonParser.parseString(json), element -> {
            if (found[0] == null && element.isJsonObject() && element.getAsJsonObject().has("guid")
                    && element.getAsJsonObject().toString().contains(text) && element.getAsJsonObject().has("base_description")) {
                found[0] = element.getAsJsonObject();
            }
        });
        assertNotNull(text, found[0]);
        return found[0];
    }

    private static void walk(JsonElement element, java.util.function.Consumer<JsonElement> visit) {
        visit.accept(element);
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(e -> walk(e.getValue(), visit));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> walk(e, visit));
        }
    }

    /** The editor opened from the home screen's button, for the public, showing the editor of the post type. */
    private static CreatePostActivity editor(Activity home, String type) {
        home.findViewById(R.id.floating_edit_btn).performClick();
        CreatePostActivity create = (CreatePostActivity) AppDriver.nextActivity();
        chooseRecipient(create, "Public");
        android.widget.Spinner types = create.findViewById(R.id.post_type);
        for (int i = 0; i < types.getCount(); i++) {
            if (type.equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        AppDriver.advance(100);
        return create;
    }

    /** The system's picker answers the screen's request with the file (a file of the app's own). */
    private static void pick(Activity create, String name, byte[] data) throws Exception {
        java.io.File file = new java.io.File(create.getFilesDir(), name);
        java.nio.file.Files.write(file.toPath(), data);
        Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    /** Writes the text and sends the post; the editor closes. */
    private static void send(Activity create, String text) {
        ((EditText) create.findViewById(R.id.post_text)).setText(text);
        create.findViewById(R.id.send_post).performClick();
        assertTrue(AppDriver.screen(create), AppDriver.waitUntil(create::isFinishing, 20000));
    }

    /** Picks the recipient in NewPostRecipientsActivity and hands its answer back to the editor. */
    private static void chooseRecipient(Activity create, String name, String... groupCategory) {
        create.findViewById(R.id.recipient_layout).performClick();
        Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity picker = AppDriver.launch(request);
        View[] found = new View[1];
        assertTrue(AppDriver.waitUntil(() -> (found[0] = find(picker.getWindow().getDecorView(), PostRecipientsView.class, name)) != null, 20000));
        found[0].performClick();
        for (String category : groupCategory) { // a group asks for one of its categories
            assertTrue(AppDriver.waitUntil(() -> AppDriver.shownDialog() instanceof ir.lanveto.kowsarnet.app.SubGroupDialog, 20000));
            android.widget.ListView categories = ((ir.lanveto.kowsarnet.app.SubGroupDialog) AppDriver.shownDialog()).getListView();
            for (int i = 0; i < categories.getAdapter().getCount(); i++)
                if (AppDriver.texts(categories.getAdapter().getView(i, null, categories)).contains(category))
                    categories.performItemClick(null, i, i);
        }
        AppDriver.waitUntil(picker::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The first view of the type under root whose texts hold the text. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        return AppDriver.findAny(root, type, view -> AppDriver.texts(view).contains(text));
    }

    /** What the server answers the signed-in user (a plain GET with the app's token). */
    private String get(String path, String... params) throws Exception {
        StringBuilder url = new StringBuilder(server.getApiUrl()).append(path).append("?auth_token=")
                .append(URLEncoder.encode(AppSettings.getInstance().getAuthToken(), "UTF-8"));
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
