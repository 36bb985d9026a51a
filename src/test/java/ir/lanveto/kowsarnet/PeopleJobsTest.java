package ir.lanveto.kowsarnet;

import static ir.lanveto.kowsarnet.AppDriver.find;
import static ir.lanveto.kowsarnet.AppDriver.findAny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.SearchView;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.PeopleItemView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** People, profile and circles (J50-J66). */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.finish();
    }


    /** What the server answers the logged-in user on a plain GET of the API path. */
    String api(String pathAndQuery) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getApiUrl() + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "auth_token=" + AppSettings.getInstance().getAuthToken()).openConnection();
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Activity peopleScreen(String user) {
        Activity home = AppDriver.logIn(user, user + "-pass");
        shadowOf(home).clickMenuItem(R.id.action_people);
        Activity people = AppDriver.awaitNextActivity(10000);
        assertEquals("PeopleActivity", people.getClass().getSimpleName());
        return people;
    }

    static boolean shows(Activity screen, String text) {
        return AppDriver.waitUntil(() -> AppDriver.screen(screen).contains(text), 20000);
    }

    /** J50: the people screen shows the people the server recommends in the first category. */
    @Test
    public void browsesRecommendedPeople() {
        Activity people = peopleScreen("alice");
        assertTrue(AppDriver.screen(people), shows(people, "Dave Brooks"));
    }

    /** J51: a search typed on the people screen lists the people the server finds. */
    @Test
    public void searchesPeople() {
        Activity people = peopleScreen("alice");
        assertTrue(shows(people, "Dave Brooks"));
        androidx.appcompat.widget.Toolbar toolbar = people.findViewById(R.id.app_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("carol", true);
        assertTrue(AppDriver.screen(people), shows(people, "Carol Diaz"));
        assertTrue(AppDriver.screen(people), !AppDriver.screen(people).contains("Dave Brooks"));
    }

    /** J52: a routed tag search lists the people with that tag; a document's school lists the people at that school. */
    @Test
    public void listsPeopleByTag() throws Exception {
        Activity home = AppDriver.logIn("alice", "alice-pass");
        String link = "page://search/robotics/{\"search_type\":\"tags\",\"entity_type\":\"user\"}";
        NavigationUtils.routeLink(home, link, link);
        Activity tagged = AppDriver.awaitNextActivity(10000);
        assertEquals("PeopleByTagsActivity", tagged.getClass().getSimpleName());
        assertTrue(AppDriver.screen(tagged), shows(tagged, "Dave Brooks"));
        assertTrue(!AppDriver.screen(tagged).contains("Bob Carter"));

        java.util.regex.Matcher report = java.util.regex.Pattern.compile("\"guid\":(\\d+),\"description\":\"This term")
                .matcher(api("search/entity?phrase=report&params=%7B%22search_type%22:%22all%22%7D"));
        assertTrue(report.find());
        Activity post = AppDriver.launch(new android.content.Intent(home, ir.lanveto.kowsarnet.app.PostActivity.class)
                .putExtra("post_id", Integer.parseInt(report.group(1))));
        assertTrue(AppDriver.waitUntil(() -> post.findViewById(R.id.img_expand) != null, 20000));
        post.findViewById(R.id.img_expand).performClick();
        View[] school = new View[1];
        assertTrue(AppDriver.waitUntil(() -> (school[0] = find(post.getWindow().getDecorView(), View.class,
                v -> "Oak Valley School".equals(v.getTag()))) != null, 20000));
        school[0].performClick();
        Activity atSchool = AppDriver.awaitNextActivity(10000);
        assertEquals("PeopleByTagsActivity", atSchool.getClass().getSimpleName());
        assertTrue(AppDriver.screen(atSchool), shows(atSchool, "Dave Brooks") && shows(atSchool, "Erin Fields"));
        assertTrue(!AppDriver.screen(atSchool).contains("Alice Morgan"));
    }

    /** J53: the drawer's top people shows the server's ranking. */
    @Test
    public void showsTopPeople() {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        Activity top = AppDriver.fromDrawer(home, R.id.top_people);
        assertEquals("TopPeopleActivity", top.getClass().getSimpleName());
        assertTrue(AppDriver.screen(top), shows(top, "Alice Morgan"));
    }

    /** J54: the add button of a recommended person makes a friend on the server and opens the circle chooser. */
    @Test
    public void addsAFriend() throws Exception {
        Activity people = peopleScreen("alice");
        assertTrue(shows(people, "Dave Brooks"));
        PeopleItemView dave = find(people.getWindow().getDecorView(), PeopleItemView.class, v -> v.getData().getName2().equals("Dave Brooks"));
        dave.findViewById(R.id.add_friend).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shownDialog() != null
                && AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains("Colleagues"), 20000));
        assertTrue(api("user/friends").contains("Dave Brooks"));
    }

    /** J55: dismissing a recommendation takes the card away and the server stops suggesting the person. */
    @Test
    public void dismissesARecommendation() throws Exception {
        Activity people = peopleScreen("alice");
        assertTrue(shows(people, "Dave Brooks"));
        PeopleItemView dave = find(people.getWindow().getDecorView(), PeopleItemView.class, v -> v.getData().getName2().equals("Dave Brooks"));
        dave.findViewById(R.id.ignore_recommend).performClick();
        assertTrue(AppDriver.waitUntil(() -> !AppDriver.screen(people).contains("Dave Brooks"), 20000));
        assertTrue(!api("recommender/persons?name=chosen").contains("Dave Brooks"));
    }

    /** Logs in and opens the person's profile as a mention link in a post does. */
    static Activity profileOf(String viewer, String userName) {
        Activity home = AppDriver.logIn(viewer, viewer + "-pass");
        NavigationUtils.routeLink(home, "user://" + userName, "user://" + userName);
        Activity profile = AppDriver.awaitNextActivity(10000);
        assertEquals("ProfileActivity", profile.getClass().getSimpleName());
        return profile;
    }

    /** Taps a button of one of the app's dialogs. */
    static void press(android.app.Dialog dialog, int which) {
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((ir.lanveto.kowsarnet.app.ButtonAlertDialog) dialog).getButton(which).performClick();
        }
    }

    /** Taps the item of the profile's more sheet (block, report, copy link). */
    static void moreSheetItem(Activity profile, String item) {
        shadowOf(profile).clickMenuItem(R.id.action_more);
        android.widget.AdapterView<?> list = find(AppDriver.shownDialog().getWindow().getDecorView(), android.widget.AdapterView.class, v -> true);
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(((android.view.MenuItem) list.getItemAtPosition(i)).getTitle()).equals(item)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(item + " not in the sheet");
    }

    /** J61: a profile shows the person's name, details and tabs from the server. */
    @Test
    public void viewsAProfile() {
        Activity people = peopleScreen("alice");
        androidx.appcompat.widget.Toolbar toolbar = people.findViewById(R.id.app_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("dave", true);
        assertTrue(AppDriver.waitUntil(() -> find(people.getWindow().getDecorView(), ir.lanveto.kowsarnet.view.PeopleItemSearchView.class, v -> true) != null, 20000));
        ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo grid = find(people.getWindow().getDecorView(),
                ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo.class, v -> AppDriver.texts(v).contains("Dave Brooks"));
        View card = find(grid, ir.lanveto.kowsarnet.view.PeopleItemSearchView.class, v -> true);
        View cell = card;
        while (cell.getParent() != grid) {
            cell = (View) cell.getParent();
        }
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Activity profile = AppDriver.awaitNextActivity(10000);
        assertEquals("ProfileActivity", profile.getClass().getSimpleName());
        assertTrue(AppDriver.screen(profile), shows(profile, "Lakeside"));
    }

    /** J57: the circle chooser of a friend's profile puts the friend into the chosen circle on the server. */
    @Test
    public void putsAFriendIntoACircle() throws Exception {
        Activity profile = profileOf("alice", "carol");
        assertTrue(shows(profile, "Carol Diaz"));
        profile.findViewById(R.id.manage_circles).performClick();
        android.app.Dialog chooser = AppDriver.shownDialog();
        android.widget.ListView list = chooser.findViewById(R.id.spinner_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains("Chess players")) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        press(chooser, android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        for (com.google.gson.JsonElement circle : com.google.gson.JsonParser.parseString(api("user/collections")).getAsJsonObject().getAsJsonArray("result")) {
            if (circle.getAsJsonObject().get("name").getAsString().equals("Chess players")) {
                assertTrue(circle.toString(), circle.toString().contains("Carol Diaz"));
                return;
            }
        }
        throw new AssertionError("no circle Chess players");
    }

    /** J56: the chooser's remove-friend ends the friendship on the server. */
    @Test
    public void removesAFriend() throws Exception {
        Activity profile = profileOf("alice", "carol");
        assertTrue(shows(profile, "Carol Diaz"));
        profile.findViewById(R.id.manage_circles).performClick();
        AppDriver.shownDialog().findViewById(R.id.remove_friend).performClick();
        assertTrue(AppDriver.waitUntil(() -> !call("user/friends").contains("Carol Diaz"), 20000));
    }

    /** J64: blocking from the profile's more sheet, after the confirmation, blocks the user on the server. */
    @Test
    public void blocksAUser() throws Exception {
        Activity profile = profileOf("alice", "dave");
        assertTrue(shows(profile, "Dave Brooks"));
        moreSheetItem(profile, "Block");
        press(AppDriver.shownDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitUntil(() -> "Dave Brooks is blocked.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(api("user/profile?id=dave&type=username").contains("\"is_blocked\":true"));
    }

    /** J65: a report written in the report dialog reaches the server, which thanks the user. */
    @Test
    public void reportsAUser() {
        Activity profile = profileOf("bob", "dave");
        assertTrue(shows(profile, "Dave Brooks"));
        moreSheetItem(profile, "Report");
        android.app.Dialog report = AppDriver.shownDialog();
        ((android.widget.EditText) report.findViewById(R.id.input_text)).setText("Posts the same advert every hour.");
        press(report, android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitUntil(() -> "Thank you. Your report was sent.".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    /** J66: copying the profile link puts the profile's address on the clipboard and says so. */
    @Test
    public void copiesAProfileLink() {
        Activity profile = profileOf("alice", "dave");
        assertTrue(shows(profile, "Dave Brooks"));
        moreSheetItem(profile, "Copy profile link");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) profile.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clipboard.getPrimaryClip()), clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("dave"));
        assertEquals("Profile link copied.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the signed-in user's own profile from the drawer's header. */
    static Activity ownProfile(String user) {
        Activity home = AppDriver.logIn(user, user + "-pass");
        home.findViewById(R.id.rl_profile).performClick();
        Activity profile = AppDriver.awaitNextActivity(10000);
        assertEquals("ProfileActivity", profile.getClass().getSimpleName());
        return profile;
    }

    /** J58: a circle named in the dialog of the profile's circles tab is created on the server and shown. */
    @Test
    public void createsACircle() throws Exception {
        Activity profile = ownProfile("alice");
        assertTrue(shows(profile, "Chess players"));
        find(profile.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.add_new_circle).performClick();
        android.app.Dialog input = AppDriver.shownDialog();
        find(input.getWindow().getDecorView(), android.widget.EditText.class, v -> true).setText("Robot builders");
        press(input, android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.screen(profile), shows(profile, "Robot builders"));
        assertTrue(api("user/collections").contains("Robot builders"));
    }

    /** J60: a tap on a circle of the profile's circles tab lists its members. */
    @Test
    public void showsACirclesMembers() {
        Activity profile = ownProfile("alice");
        assertTrue(shows(profile, "Chess players"));
        ir.lanveto.kowsarnet.view.CircleItemView chess = find(profile.getWindow().getDecorView(), ir.lanveto.kowsarnet.view.CircleItemView.class,
                v -> AppDriver.texts(v).contains("Chess players"));
        android.widget.AdapterView<?> grid = find(profile.getWindow().getDecorView(), android.widget.AdapterView.class, v -> find(v, View.class, c -> c == chess) != null);
        View cell = chess;
        while (cell.getParent() != grid) {
            cell = (View) cell.getParent();
        }
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Activity members = AppDriver.awaitNextActivity(10000);
        assertEquals("CircleMembersActivity", members.getClass().getSimpleName());
        assertTrue(AppDriver.screen(members), shows(members, "Bob Carter"));
        assertTrue(!AppDriver.screen(members).contains("Carol Diaz"));
    }

    /** J59: the circle menu of the home feed's circle filter renames a circle and then deletes it on the server. */
    @Test
    public void renamesAndDeletesACircle() throws Exception {
        Activity home = AppDriver.logIn("alice", "alice-pass");
        ir.lanveto.kowsarnet.view.ToolbarItemView chess = findAny(home.getWindow().getDecorView(), ir.lanveto.kowsarnet.view.ToolbarItemView.class,
                v -> AppDriver.texts(v).contains("Chess players"));
        chess.performClick();
        headerMenu(home).performClick();
        clickPopupItem("Rename circle");
        android.app.Dialog input = AppDriver.shownDialog();
        find(input.getWindow().getDecorView(), android.widget.EditText.class, v -> true).setText("Chess team");
        press(input, android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitUntil(() -> call("user/collections").contains("Chess team"), 20000));

        headerMenu(home).performClick();
        clickPopupItem("Delete circle");
        press(AppDriver.shownDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitUntil(() -> !call("user/collections").contains("Chess"), 20000));
    }

    /** J62: a field changed on the profile editor is saved on the server. */
    @Test
    public void editsMyProfile() throws Exception {
        Activity profile = ownProfile("alice");
        assertTrue(shows(profile, "Riverton"));
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        Activity edit = AppDriver.awaitNextActivity(10000);
        assertEquals("ProfileEditActivity", edit.getClass().getSimpleName());
        assertTrue(AppDriver.waitUntil(() -> find(edit.getWindow().getDecorView(), android.widget.EditText.class,
                v -> v.getText().toString().equals("Riverton")) != null, 20000));
        find(edit.getWindow().getDecorView(), android.widget.EditText.class, v -> v.getText().toString().equals("Riverton")).setText("Harbor Town");
        edit.findViewById(R.id.save_profile).performClick();
        assertTrue(AppDriver.waitUntil(edit::isFinishing, 20000));
        assertTrue(api("user/profile").contains("Harbor Town"));
        assertTrue(shows(profile, "Harbor Town"));
        assertTrue(AppDriver.screen(profile), !AppDriver.screen(profile).contains("Riverton"));
    }

    /** J63: a picture picked from the gallery on the avatar editor becomes the user's picture on the server. */
    @Test
    public void changesMyAvatar() throws Exception {
        Activity home = AppDriver.logIn("alice", "alice-pass");
        String before = api("user/profile");
        home.findViewById(R.id.imgEditAvatar).performClick();
        Activity avatar = AppDriver.awaitNextActivity(10000);
        assertEquals("AvatarEditActivity", avatar.getClass().getSimpleName());
        deviceStorage();
        avatar.findViewById(R.id.btn_gallery).performClick();
        android.content.Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        // the gallery's part: the person picks a picture
        java.io.File picture = new java.io.File(avatar.getCacheDir(), "me.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        avatar.findViewById(R.id.save_avatar).performClick();
        assertTrue(AppDriver.waitUntil(() -> "Your picture was changed.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNotEquals(avatarUrl(before), avatarUrl(api("user/profile")));
    }

    /** Taps the item with the title in the newest popup menu shown. */
    static void clickPopupItem(String title) throws Exception {
        android.widget.ListView list = null;
        for (View window : AppDriver.windows()) {
            android.widget.ListView found = findAny(window, android.widget.ListView.class, v -> true);
            list = found != null ? found : list;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()).equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    // ---------------------------------------------------------------- rules and error paths

    /** A circle needs a name (checked on the phone) that the user's circles do not have yet (checked by the server). */
    @Test
    public void aNewCircleNeedsANameNotInUse() throws Exception {
        Activity profile = ownProfile("alice");
        assertTrue(shows(profile, "Chess players"));
        find(profile.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.add_new_circle).performClick();
        android.app.Dialog input = AppDriver.shownDialog();
        press(input, android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(profile.getString(R.string.message_enter_circle_name), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        find(input.getWindow().getDecorView(), android.widget.EditText.class, v -> true).setText("colleagues");
        press(input, android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitUntil(() -> "You already have a circle with this name.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(2, com.google.gson.JsonParser.parseString(api("user/collections")).getAsJsonObject().getAsJsonArray("result").size());
    }

    /** A report shorter than ten characters is not sent: the dialog says so and stays. */
    @Test
    public void aShortReportIsNotSent() {
        Activity profile = profileOf("bob", "dave");
        assertTrue(shows(profile, "Dave Brooks"));
        moreSheetItem(profile, "Report");
        android.app.Dialog report = AppDriver.shownDialog();
        ((android.widget.EditText) report.findViewById(R.id.input_text)).setText("Spam");
        press(report, android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("Write at least 10 characters.", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isShowing());
    }

    /** The profile of someone who blocked the user shows the server's refusal instead. */
    @Test
    public void aProfileThatBlockedTheUserIsNotShown() throws Exception {
        // alice, on another device, blocks dave
        String token = com.google.gson.JsonParser.parseString(post("auth/gettoken", "username=alice&password=alice-pass&app_name=ir.lanveto.kowsarnet"))
                .getAsJsonObject().get("result").getAsString();
        post("user/block", "auth_token=" + token + "&user_guid=" + userId(token, "dave"));
        Activity profile = profileOf("dave", "alice");
        assertTrue(AppDriver.screen(profile), shows(profile, "This profile is not available."));
    }

    /** Saving the avatar before a picture is chosen only asks for one. */
    @Test
    public void anAvatarNeedsAPicture() {
        Activity home = AppDriver.logIn("alice", "alice-pass");
        home.findViewById(R.id.imgEditAvatar).performClick();
        Activity avatar = AppDriver.awaitNextActivity(10000);
        avatar.findViewById(R.id.save_avatar).performClick();
        assertEquals(avatar.getString(R.string.message_choose_picture), ShadowToast.getTextOfLatestToast());
        assertTrue(!avatar.isFinishing());
    }

    /** A plain POST to the server, as another client would send it. */
    String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getApiUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    long userId(String token, String userName) throws Exception {
        return com.google.gson.JsonParser.parseString(post("user/profile", "auth_token=" + token + "&type=username&id=" + userName)).getAsJsonObject()
                .getAsJsonObject("result").get("id").getAsLong();
    }

    static String avatarUrl(String profile) {
        return com.google.gson.JsonParser.parseString(profile).getAsJsonObject().getAsJsonObject("result").get("avatar_url").toString();
    }

    /** The menu button of the home feed's filter header. */
    static View headerMenu(Activity home) {
        return ((ir.lanveto.kowsarnet.widget.ExpandableLayout) home.findViewById(R.id.post_toolbar)).getHeaderLayout().findViewById(R.id.header_menu);
    }

    /**
     * The host's part: on a device the public directories lie in the external storage that the
     * file provider shares (Robolectric keeps them apart), and the provider reads its roots afresh
     * in a new process.
     */
    static void deviceStorage() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** api() for use in conditions. */
    String call(String path) {
        try {
            return api(path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
