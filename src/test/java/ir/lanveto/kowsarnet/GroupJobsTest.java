/*
 * Robolectric tests that drive the app's group screens against a StubServer, which setUp starts
 * before each test and tearDown shuts down through AppDriver after it. Each test logs in, walks
 * the screens with taps and menu clicks, and polls with until, which moves the app's clock 20 ms
 * before every check, until the expected text, toast or activity appears. The result is then
 * checked a second way, by reading the server's answer with get, which signs the request with the
 * auth token the app holds at that moment, so get is only meaningful after a login. Navigation
 * helpers open the groups list, a group's page and its edit form. The view-tree searches find,
 * first and ancestor locate the views that the tests tap.
 */
package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import app.api.KowsarnetServiceApi;
import de.greenrobot.event.EventBus;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.GroupPostsActivity;
import ir.lanveto.kowsarnet.app.GroupsActivity;
import ir.lanveto.kowsarnet.app.InvitationGroupsDialog;
import ir.lanveto.kowsarnet.app.MessageAlertDialog;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.GroupInvitationView;
import ir.lanveto.kowsarnet.view.GroupItemView;
import ir.lanveto.kowsarnet.view.GroupMemberView;
import ir.lanveto.kowsarnet.view.GroupMembershipRequestView;
import ir.lanveto.kowsarnet.view.InternalCategoryView;
import ir.lanveto.kowsarnet.view.ToolbarItemView;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** The group jobs (J35-J49): lists, search, a group's page, members, requests, create, edit, delete, invite. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Set anew in setUp for each test; get builds every API URL from it.
     */
    private StubServer server;

    /**
     * Runs before every test, so each test starts against a fresh server.
     */
    @Before
    public void setUp() throws Exception {
        // The server must be up before any login, because the app and get both talk to it.
        server = AppDriver.startServer();
        // as on a device, the public folders (Download) are inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Runs after every test, even one whose assertions failed.
     */
    @After
    public void tearDown() {
        AppDriver.finish();
    }

    /** Opens the groups screen from the home screen's drawer. */
    private static Activity groups(String user) {
        // Every fixture account uses the password made by appending "-pass", for example "bob"
        // logs in with "bob-pass".
        Activity home = AppDriver.logIn(user, user + "-pass");
        Activity groups = AppDriver.fromDrawer(home, R.id.groups);
        // String.valueOf lets the failure message show a null or an unexpected activity instead of
        // throwing.
        assertTrue(String.valueOf(groups), groups instanceof GroupsActivity);
        return groups;
    }

    @Test
    public void j35MyGroupsByTypeWithTheInvitationBadge() {
        Activity groups = groups("bob");
        // matches needs the whole screen text, so the pattern requires "My groups" to be the last
        // entry, somewhere after the group's name.
        assertTrue(AppDriver.screen(groups), until(() -> AppDriver.screen(groups).matches(".*Chess Club.*My groups \\|"), 20000));
        // The badge is looked up once and then polled, so the same view is checked as the list
        // loads.
        View badge = groups.findViewById(R.id.group_invention_count_parent);
        // Judging by the expected " 1 |", AppDriver.texts yields each text with a leading space
        // and a trailing bar, so this means the badge shows exactly one text, the count 1.
        assertTrue(until(() -> badge.isShown() && AppDriver.texts(badge).equals(" 1 |"), 20000));
        // The menu item switches the list to invitations; the screen must then end with the
        // "Invitations" title after the invited group's name.
        shadowOf(groups).clickMenuItem(R.id.action_group_invention);
        assertTrue(AppDriver.screen(groups), until(() -> AppDriver.screen(groups).matches(".*Astronomy Circle.*Invitations \\|"), 20000));
        assertTrue(AppDriver.screen(groups), AppDriver.screen(groups).contains("Accept"));
    }

    @Test
    public void j36AcceptAnInvitation() {
        Activity groups = groups("bob");
        shadowOf(groups).clickMenuItem(R.id.action_group_invention);
        assertTrue(until(() -> AppDriver.screen(groups).matches(".*Astronomy Circle.*Invitations \\|"), 20000));
        // Taken before accepting so the same badge can be shown to disappear once no invitation is
        // left.
        View badge = groups.findViewById(R.id.group_invention_count_parent);
        assertTrue(until(badge::isShown, 20000));
        // The card is found by climbing from its title text; its action2 button is the one this
        // test expects to join the group.
        View card = ancestor(viewWithText(groups, "Astronomy Circle"), GroupItemView.class);
        card.findViewById(R.id.action2).performClick();
        assertTrue(until(() -> "You joined the group.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        // The quoted username in the server's member list confirms the join reached the server,
        // not only the toast; the "+" in the query stands for the space in the title.
        assertTrue(get("group/members?id=Astronomy+Circle").contains("\"bob\""));
        assertTrue(until(() -> !badge.isShown(), 20000)); // no invitation left
    }

    @Test
    public void j36LeaveAPublicGroupAndJoinItAgain() {
        Activity page = chessClubPage("bob");
        // Waiting for the owner line makes sure the page has loaded its group before the menu is
        // opened.
        assertTrue(until(() -> AppDriver.screen(page).contains("Owner: Alice Morgan"), 20000));
        groupMenu(page, "Leave");
        assertTrue(until(() -> "You left the group.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        // Checked right after the toast, without polling, since the toast comes once the server
        // has answered.
        assertFalse(get("group/members?id=Chess+Club").contains("\"bob\""));
        groupMenu(page, "Join");
        assertTrue(until(() -> "You joined the group.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        assertTrue(get("group/members?id=Chess+Club").contains("\"bob\""));
    }

    @Test
    public void j36AskToJoinAClosedGroupAndTakeTheRequestBack() {
        Activity groups = groups("dave");
        ((Toolbar) groups.findViewById(R.id.app_toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search action expands a SearchView inside the toolbar, so the first SearchView under
        // the decor view is the one to type into; false means the query is set without submitting.
        first(groups.getWindow().getDecorView(), SearchView.class).setQuery("astronomy", false);
        // The clock is moved 1600 ms so the search runs on the pause in typing, just as a real
        // user's typing would trigger it.
        AppDriver.advance(1600);
        Activity page = openGroup(groups, "Astronomy Circle");
        TextView ask = page.findViewById(R.id.action);
        // For a closed group the page's action button must read "Ask to join" before it is tapped.
        assertTrue(AppDriver.screen(page), until(() -> ask.isShown() && "Ask to join".contentEquals(ask.getText()), 20000));
        ask.performClick();
        assertTrue(until(() -> "Your request was sent.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        // The server records the request as pending, then as none once it is taken back.
        assertTrue(get("group/get?id=Astronomy+Circle").contains("\"user_status\":\"pending\""));
        groupMenu(page, "Cancel request");
        assertTrue(until(() -> "Your request was cancelled.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        assertTrue(get("group/get?id=Astronomy+Circle").contains("\"user_status\":\"none\""));
    }

    @Test
    public void j37SearchGroups() {
        Activity groups = groups("dave");
        ((Toolbar) groups.findViewById(R.id.app_toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = first(groups.getWindow().getDecorView(), SearchView.class);
        search.setQuery("chess", false); // the list follows a pause in typing
        AppDriver.advance(1600);
        // The pattern wants the query echoed, then "1 results in" a decimal number of seconds,
        // then the group's name as the very next entry.
        assertTrue(AppDriver.screen(groups), until(() -> AppDriver.screen(groups).matches(".*chess \\| 1 results in [0-9.]+ seconds \\| Chess Club \\|.*"), 20000));
    }

    /** J37 from the search dialog: the groups screen that a search starts shows the results first. */
    @Test
    public void j37ASearchStartsTheGroupsScreen() {
        // The login comes first so the launched screen has a session when it queries the server.
        AppDriver.logIn("dave", "dave-pass");
        // An ACTION_SEARCH intent carrying SearchManager.QUERY is what the platform's search
        // dialog would deliver to the activity.
        Activity groups = AppDriver.launch(new android.content.Intent(android.content.Intent.ACTION_SEARCH)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), GroupsActivity.class).putExtra(android.app.SearchManager.QUERY, "chess"));
        // Unlike the typed search, this pattern does not require the query text itself to appear
        // before the count.
        assertTrue(AppDriver.screen(groups), until(() -> AppDriver.screen(groups).matches(".*\\| 1 results in [0-9.]+ seconds \\| Chess Club \\|.*"), 20000));
    }

    @Test
    public void j38GroupSubjectsAndTheGroupsOfASubject() {
        Activity groups = groups("dave");
        // The category menu item opens the subjects screen as a new activity.
        shadowOf(groups).clickMenuItem(R.id.action_group_category);
        Activity subjects = AppDriver.awaitNextActivity(10000);
        View tile = viewWithText(subjects, "chess");
        // Each subject tile shows its name followed by the count of its groups.
        assertTrue(AppDriver.screen(subjects).contains("chess | 1 groups"));
        // The tap must land on the tile's root, so the loop climbs parents until it reaches the
        // view with id ln_root; it relies on such an ancestor existing.
        while (tile.getId() != R.id.ln_root) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Activity ofSubject = AppDriver.awaitNextActivity(10000);
        assertTrue(until(() -> AppDriver.screen(ofSubject).contains("chess | Chess Club"), 20000));
    }

    @Test
    public void j39GroupPageWithItsPostsAndFilters() {
        Activity page = chessClubPage("bob");
        // Both the owner line and a post title must be on screen before filtering, so the filter's
        // effect is measured against a loaded list.
        assertTrue(AppDriver.screen(page), until(() -> AppDriver.screen(page).contains("Owner: Alice Morgan")
                && AppDriver.screen(page).contains("spring tournament"), 20000));
        // the category filter: General holds only Bob's question
        View general = first(page.findViewById(R.id.group_post_toolbar), View.class,
                v -> v instanceof ToolbarItemView && "General".equals(v.getTag(R.id.post_context_title)));
        // Toolbar items are matched by their post_context_title tag, not their shown text, because
        // first ignores visibility and text.
        general.performClick();
        assertTrue(AppDriver.screen(page), until(() -> AppDriver.screen(page).contains("quick game after class"), 20000));
        assertFalse(AppDriver.screen(page).contains("spring tournament"));
        // opened again, the filter bar closes at a tap outside it
        View content = page.findViewById(R.id.group_post_toolbar).findViewById(R.id.expandable_content);
        // The clock is moved a second before the header tap and again before the outside touch, so
        // each step acts on a settled bar.
        AppDriver.advance(1000);
        page.findViewById(R.id.group_post_toolbar).findViewById(R.id.header_title_layout).performClick();
        assertTrue(until(() -> content.getVisibility() == View.VISIBLE, 5000));
        AppDriver.advance(1000);
        View screen = page.findViewById(R.id.screen_touch_handler);
        // A single ACTION_DOWN at x 5 and 5 pixels above the bottom of the touch handler stands
        // for the tap outside the bar; no ACTION_UP is sent.
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, screen.getHeight() - 5, 0));
        assertTrue(until(() -> content.getVisibility() != View.VISIBLE, 5000));
        // a change to another group (joined from a list, say) leaves this page on its own group
        EventBus.getDefault().post(new ActionOptionsHolder(KowsarnetServiceApi.getGson().fromJson("{\"guid\":1,\"name\":\"Other\"}", Group3.class), EventType.EDIT));
        // After the EDIT event for another group (guid 1) is posted, the search started from the
        // page must still carry this group in its "group" extra.
        shadowOf(page).clickMenuItem(R.id.action_search);
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("group").contains("Chess Club"));
    }

    /** Back on the group page from another screen, a filter's load shows its progress again. */
    @Test
    public void j39TheGroupPageShowsItsLoadingAfterAnotherScreen() {
        // This test builds the page itself, so it captures the started intent instead of letting
        // AppDriver start the activity, and can drive the page's lifecycle.
        View card = viewWithText(groups("bob"), "Chess Club");
        DynamicStaggeredGridViewFooterLogo grid = ancestor(card, DynamicStaggeredGridViewFooterLogo.class);
        grid.performItemClick(card, grid.getPositionForView(card), 0);
        // A one-element array lets the lambda in until store the intent it finds.
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        ActivityController<GroupPostsActivity> controller = Robolectric.buildActivity(GroupPostsActivity.class, intent[0]);
        controller.setup();
        GroupPostsActivity page = controller.get();
        View progress = page.findViewById(R.id.pbLoading);
        // The spinner must be GONE after the first load, so seeing it VISIBLE later can only come
        // from the filter tap.
        assertTrue(until(() -> AppDriver.screen(page).contains("spring tournament") && progress.getVisibility() == View.GONE, 20000));
        // Pausing, stopping, restarting and resuming stands for leaving the page for another
        // screen and returning to it.
        controller.pause().stop().restart().resume();
        first(page.findViewById(R.id.group_post_toolbar), View.class,
                v -> v instanceof ToolbarItemView && "General".equals(v.getTag(R.id.post_context_title))).performClick();
        // Checked at once, without until, so the progress must be shown as soon as the filter is
        // tapped.
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void j40TurnGroupNotificationsOff() {
        Activity page = chessClubPage("bob");
        // The starting value is read from the server first so the later false is known to be a
        // change.
        assertTrue(get("group/get?id=Chess+Club").contains("\"notification_enabled\":true"));
        View bell = page.findViewById(R.id.action_get_notif);
        // The result of until is not asserted; if the bell never shows, the click and the toast
        // check fail instead.
        until(bell::isShown, 20000);
        bell.performClick();
        assertTrue(until(() -> "Notifications are off.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        assertTrue(get("group/get?id=Chess+Club").contains("\"notification_enabled\":false"));
    }

    @Test
    public void j41CopyTheGroupLinkAndAddAShortcut() {
        Activity page = chessClubPage("bob");
        // replaceAll keeps only the digits after the first "guid", for example an answer
        // containing "guid":42 becomes "42"; since dot does not match line breaks, the answer must
        // be on one line.
        String id = get("group/get?id=Chess+Club").replaceAll(".*?\"guid\":(\\d+).*", "$1");
        View copy = page.findViewById(R.id.action_copy_link);
        until(copy::isShown, 20000);
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must end with the profile path and the group's id, for example
        // "groups/profile/42".
        assertTrue(String.valueOf(clipboard.getPrimaryClip()), clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("groups/profile/" + id));
        // with a category chosen, the link carries the category's number
        String key = get("group/getInternalCategories?id=Chess+Club").replaceAll(".*?\"key\":\"(\\d+)\",\"title\":\"Tournaments\".*", "$1");
        // The category key is taken from the server the same way; with key "7" the expected link
        // ends in "groups/profile/42#post-7". The array lets the polling lambda keep the toolbar
        // item it finds.
        View[] tournaments = new View[1];
        assertTrue(until(() -> (tournaments[0] = first(page.findViewById(R.id.group_post_toolbar), View.class,
                v -> v instanceof ToolbarItemView && "Tournaments".equals(v.getTag(R.id.post_context_title)))) != null, 20000));
        tournaments[0].performClick();
        copy.performClick();
        assertTrue(String.valueOf(clipboard.getPrimaryClip()), clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .endsWith("groups/profile/" + id + "#post-" + key));
        ImageView avatar = page.findViewById(R.id.avatar); // the shortcut's icon is the group's picture
        // The shortcut is only added after the avatar holds a loaded bitmap, since that picture
        // becomes the shortcut's icon.
        assertTrue(until(() -> avatar.getDrawable() instanceof BitmapDrawable, 20000));
        shadowOf(page).clickMenuItem(R.id.action_shortcut_group);
        // The toast is read without waiting, so adding the shortcut happens within the menu click.
        assertEquals("Chess Club was added to the home screen.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The first pinned shortcut must carry the group's title and, as a long extra "group_id",
        // the same id parsed from the server answer.
        ShortcutInfo shortcut = page.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Chess Club", String.valueOf(shortcut.getShortLabel()));
        assertEquals(Long.parseLong(id), shortcut.getIntent().getLongExtra("group_id", 0));
    }

    @Test
    public void j42ListTheMembersAndRemoveOne() {
        // Removing members needs the owner account, so the page is opened as the group's owner.
        Activity page = chessClubPage("alice");
        View members = page.findViewById(R.id.action_members);
        until(members::isShown, 20000);
        members.performClick();
        Activity list = AppDriver.awaitNextActivity(10000);
        // Each row shows a member's name followed by their role, supervisors and plain members
        // alike.
        assertTrue(AppDriver.screen(list), until(() -> AppDriver.screen(list).contains("Bob Carter | Supervisor | Carol Diaz | Member"), 20000));
        ancestor(viewWithText(list, "Carol Diaz"), GroupMemberView.class).findViewById(R.id.action_delete).performClick();
        // The removal dialog's action only proceeds after its agreement checkbox is ticked, so the
        // box is tapped first.
        Dialog dialog = AppDriver.shownDialog();
        dialog.findViewById(R.id.chkAgree).performClick();
        dialog.findViewById(R.id.btnAction).performClick();
        assertTrue(until(() -> "The member was removed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        // The quotes make sure the whole username is absent, not just a part of some longer name.
        assertFalse(get("group/members?id=Chess+Club").contains("\"carol\""));
        assertTrue(AppDriver.screen(list), until(() -> !AppDriver.screen(list).contains("Carol Diaz"), 20000));
    }

    @Test
    public void j43AcceptAMembershipRequest() {
        Activity page = chessClubPage("alice");
        View requests = page.findViewById(R.id.txt_membership_request);
        // The request counter must show exactly one pending request before it is opened.
        assertTrue(until(() -> requests.isShown() && AppDriver.texts(requests).equals(" 1 |"), 20000));
        requests.performClick();
        Activity list = AppDriver.awaitNextActivity(10000);
        assertTrue(AppDriver.screen(list), until(() -> AppDriver.screen(list).contains("Dave Brooks | Accept | Reject"), 20000));
        // The request row's accept button is reached by climbing from the requester's name to the
        // row view.
        ancestor(viewWithText(list, "Dave Brooks"), GroupMembershipRequestView.class).findViewById(R.id.action_accept).performClick();
        assertTrue(until(() -> get("group/members?id=Chess+Club").contains("\"dave\""), 20000));
        assertTrue(AppDriver.screen(list), until(() -> !AppDriver.screen(list).contains("Dave Brooks"), 20000));
        // The toast is read after the row has gone, by which point the acceptance has completed.
        assertEquals("The request was accepted.", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j44CreateAGroup() throws Exception {
        Activity groups = groups("dave");
        shadowOf(groups).clickMenuItem(R.id.action_add_group);
        // Creating a group first shows an agreement dialog; its button opens the form.
        AppDriver.shownDialog().findViewById(R.id.btnAgreement).performClick();
        Activity form = AppDriver.awaitNextActivity(10000);
        ((TextView) form.findViewById(R.id.edt_name_group)).setText("Robotics Lab");
        ((TextView) form.findViewById(R.id.edt_description_group)).setText("Building and programming small robots together.");
        ((TextView) form.findViewById(R.id.edt_brief_description_group)).setText("Robots, sensors and code.");
        ((TextView) form.findViewById(R.id.edt_tag)).setText("robotics");
        // The tag typed into the tag field is only added to the group by this button; the saved
        // group later lists it in value_array.
        form.findViewById(R.id.imgAddTags).performClick();
        // Tapping the picture starts an image picker for a result, which pickImage answers.
        form.findViewById(R.id.imgPic).performClick();
        pickImage(form);
        // Submitting opens the new group's page as the next activity.
        form.findViewById(R.id.imgAddGroup).performClick();
        Activity page = AppDriver.awaitNextActivity(20000);
        assertEquals("The group was created.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(String.valueOf(page), page instanceof GroupPostsActivity);
        assertTrue(AppDriver.screen(page), until(() -> AppDriver.screen(page).contains("Owner: Dave Brooks"), 20000));
        // After creation a message dialog offers to edit the group; get() on the Optional fails
        // the test if no such dialog is showing.
        Dialog offer = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MessageAlertDialog && d.isShowing()).findFirst().get();
        assertTrue(AppDriver.texts(offer.getWindow().getDecorView()).contains("Edit group"));
        String saved = get("group/get?id=Robotics+Lab");
        // The saved group must hold the tag, carry no "brief" key, and have a tiny avatar URL
        // pointing to image/get with an id whose first digit is 1 to 9, so a picture was uploaded.
        assertTrue(saved, saved.contains("\"value_array\":[\"robotics\"]") && saved.contains("\"brief\"") == false
                && saved.matches(".*\"guid\":\\d+,\"title\":\"Robotics Lab\",\"avatar_url\":\\{\"tiny\":\"[^\"]*image/get\\?id=[1-9].*"));
    }

    @Test
    public void j45EditAGroup() {
        Activity form = editChessClub();
        TextView description = form.findViewById(R.id.edt_description_group);
        description.setText("Weekly games, puzzles and the school tournament.");
        form.findViewById(R.id.imgAddGroup).performClick();
        // Saving opens the group's page again, which must show the new description.
        Activity edited = AppDriver.awaitNextActivity(20000);
        assertEquals("The group was saved.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(get("group/get?id=Chess+Club").contains("Weekly games, puzzles and the school tournament."));
        assertTrue(AppDriver.screen(edited), until(() -> AppDriver.screen(edited).contains("Weekly games, puzzles"), 20000));
    }

    @Test
    public void j46AddAnInternalCategory() {
        Activity form = editChessClub();
        // Adding a category opens a dialog with a name field.
        form.findViewById(R.id.txtAddInternalCategory).performClick();
        ButtonAlertDialog dialog = (ButtonAlertDialog) AppDriver.shownDialog();
        ((TextView) dialog.findViewById(R.id.edt_name)).setText("Puzzles");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> get("group/getInternalCategories?id=Chess+Club").contains("\"title\":\"Puzzles\""), 20000));
        // The new category appears last, after the two existing ones.
        assertTrue(AppDriver.screen(form), until(() -> AppDriver.screen(form).contains("General | Tournaments | Puzzles"), 20000));
    }

    @Test
    public void j46RenameACategoryAndDeleteOneMovingItsPosts() {
        Activity form = editChessClub();
        // Each category row carries its own edit icon; category finds the row from its title.
        category(form, "General").findViewById(R.id.imgEditInterGroup).performClick();
        ButtonAlertDialog rename = (ButtonAlertDialog) AppDriver.shownDialog();
        ((TextView) rename.findViewById(R.id.edt_name)).setText("Casual games");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename shows in place, keeping the order of the rows.
        assertTrue(AppDriver.screen(form), until(() -> AppDriver.screen(form).contains("Casual games | Tournaments"), 20000));
        // Tournaments has a post: it moves to the category picked
        category(form, "Tournaments").findViewById(R.id.imgDellInterGroup).performClick();
        // The delete dialog lists the other categories as choices; picking one sends the deleted
        // category's posts there.
        ButtonAlertDialog delete = (ButtonAlertDialog) AppDriver.shownDialog();
        ancestor(find(delete.getWindow().getDecorView(), "Casual games"), ChoiceView.class).performClick();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The regex allows exactly one object in the answer, so only the renamed category is left,
        // with 2 posts: its own post plus the one moved from Tournaments.
        assertTrue(until(() -> get("group/getInternalCategories?id=Chess+Club").matches("[^{]*\\{[^}]*\"title\":\"Casual games\",\"post_count\":2[^{]*"), 20000));
        assertTrue(AppDriver.screen(form), until(() -> !AppDriver.screen(form).contains("Tournaments"), 20000));
    }

    @Test
    public void j46AnEmptyCategoryIsDeletedWithoutAMove() {
        // The form is opened by the group's owner; its Questions category has no posts.
        Activity form = editGroup("carol", "Astronomy Circle");
        category(form, "Questions").findViewById(R.id.imgDellInterGroup).performClick();
        ((ButtonAlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no posts to move, the dialog's positive button deletes the category without a
        // target being chosen.
        assertTrue(until(() -> !get("group/getInternalCategories?id=Astronomy+Circle").contains("Questions"), 20000));
        assertTrue(AppDriver.screen(form), until(() -> !AppDriver.screen(form).contains("Questions"), 20000));
    }

    @Test
    public void j47DeleteAGroup() {
        Activity form = editChessClub();
        // The delete button is tapped only after its agreement checkbox is ticked, and a
        // confirmation dialog follows.
        form.findViewById(R.id.chkAgreeDeletGroup).performClick();
        form.findViewById(R.id.btnDeletGroup).performClick();
        ((ButtonAlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form finishes once the group is gone, and the server then answers that the group
        // does not exist.
        assertTrue(until(form::isFinishing, 20000));
        assertTrue(get("group/get?id=Chess+Club").contains("This group does not exist."));
    }

    @Test
    public void j48AddASupervisor() {
        Activity form = editChessClub();
        // The supervisor link opens the member picker, answered by pickMember.
        form.findViewById(R.id.txtAddNazer).performClick();
        pickMember("Carol Diaz");
        // The new supervisor shows on the form at once, but the server only gets it on saving.
        assertTrue(AppDriver.screen(form), until(() -> AppDriver.screen(form).contains("Supervisors | Bob Carter | Carol Diaz"), 10000));
        form.findViewById(R.id.imgAddGroup).performClick();
        AppDriver.awaitNextActivity(20000);
        // filter=supervisor restricts the member list to supervisors, which must hold both the old
        // supervisor and the new one.
        String supervisors = get("group/members?id=Chess+Club&filter=supervisor");
        assertTrue(supervisors, supervisors.contains("\"username\":\"bob\"") && supervisors.contains("\"username\":\"carol\""));
    }

    @Test
    public void j48HandTheGroupToANewOwner() {
        Activity form = editChessClub();
        form.findViewById(R.id.txtAddMalek).performClick(); // a group has one owner: Alice's place is given up first
        ((ButtonAlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The member picked replaces the owner who was given up in the dialog just before.
        pickMember("Carol Diaz");
        assertTrue(AppDriver.screen(form), until(() -> AppDriver.screen(form).matches(".*Owner \\| Carol Diaz \\|.*"), 10000));
        form.findViewById(R.id.imgAddGroup).performClick();
        Activity edited = AppDriver.awaitNextActivity(20000);
        // The owner object in the server's answer must carry the new owner's username.
        assertTrue(get("group/get?id=Chess+Club").matches(".*\"owner\":\\{[^}]*\"username\":\"carol\".*"));
        assertTrue(AppDriver.screen(edited), until(() -> AppDriver.screen(edited).contains("Owner: Carol Diaz"), 20000));
    }

    @Test
    public void j49InviteAPersonToMyGroup() {
        Activity home = AppDriver.logIn("alice", "alice-pass");
        NavigationUtils.showProfileByUserName(home, "dave", null); // as a mention of @dave opens his profile
        // The profile opens as a new activity; its invite action appears once the profile has
        // loaded.
        Activity profile = AppDriver.awaitNextActivity(10000);
        View invite = profile.findViewById(R.id.action_send_invite);
        assertTrue(until(invite::isShown, 20000));
        invite.performClick();
        // The invite action opens a dialog listing the inviter's groups.
        assertTrue(until(() -> AppDriver.shownDialog() instanceof InvitationGroupsDialog, 20000));
        View dialog = AppDriver.shownDialog().getWindow().getDecorView();
        // The invite button sits on the row of the chosen group, found by climbing from its title.
        ancestor(find(dialog, "Maple High School"), GroupInvitationView.class).findViewById(R.id.action).performClick();
        assertTrue(until(() -> "Dave Brooks was invited.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
    }

    @Test
    public void decliningAnInvitationAsksFirst() {
        Activity groups = groups("bob");
        shadowOf(groups).clickMenuItem(R.id.action_group_invention);
        // viewWithText waits for the invitation card to appear before its buttons are read.
        View card = ancestor(viewWithText(groups, "Astronomy Circle"), GroupItemView.class);
        TextView decline = card.findViewById(R.id.action);
        // On an invitation card the action button is the decline one.
        assertEquals("Decline invitation", decline.getText().toString());
        decline.performClick();
        ButtonAlertDialog confirm = (ButtonAlertDialog) AppDriver.shownDialog();
        assertTrue(get("group/countInvitation").contains("\"result\":1")); // nothing sent before the answer
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after the positive answer does the server's invitation count drop to zero, and the
        // user does not become a member.
        assertTrue(until(() -> get("group/countInvitation").contains("\"result\":0"), 20000));
        assertFalse(get("group/members?id=Astronomy+Circle").contains("\"bob\""));
    }

    @Test
    public void aNewGroupNeedsANameAndAPicture() {
        Activity groups = groups("dave");
        shadowOf(groups).clickMenuItem(R.id.action_add_group);
        AppDriver.shownDialog().findViewById(R.id.btnAgreement).performClick();
        Activity form = AppDriver.awaitNextActivity(10000);
        // Submitting an empty form must show a dialog and leave the form open.
        form.findViewById(R.id.imgAddGroup).performClick();
        String shown = AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView());
        // The dialog names both missing parts, the name and the picture.
        assertTrue(shown, shown.contains("a name") && shown.contains("a picture"));
        assertFalse(form.isFinishing());
        // The server lists no owned group, so nothing was created.
        assertTrue(get("groups/get?name=owned").contains("\"result\":[]"));
    }

    /** The Chess Club's page menu: Edit, the form filled from the server. */
    private static Activity editChessClub() {
        return editGroup("alice", "Chess Club");
    }

    /**
     * Opens the owner's groups list, taps the group, and waits for the owner line so the page has
     * its group before the Edit menu is clicked.
     */
    private static Activity editGroup(String owner, String title) {
        Activity page = openGroup(groups(owner), title);
        // The result of until is ignored; a page that never loads makes the menu click or the
        // later wait fail.
        until(() -> AppDriver.screen(page).contains("Owner: "), 20000);
        shadowOf(page).clickMenuItem(R.id.action_edit);
        Activity form = AppDriver.awaitNextActivity(10000);
        TextView description = form.findViewById(R.id.edt_description_group);
        // The form counts as filled from the server once its description field is non-empty.
        assertTrue(until(() -> description.getText().length() > 0, 20000));
        return form;
    }

    /** The gallery's part: the person picks a picture, which comes back to the activity that asked. */
    private static void pickImage(Activity activity) throws Exception {
        // A 64 by 64 ARGB_8888 bitmap starts with all pixels zero; it is written as PNG, for which
        // the quality of 100 has no effect.
        java.io.File picture = new java.io.File(activity.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The request started for a result by the picture tap is taken, and the file's URI is
        // handed back to it with RESULT_OK, as a gallery would.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
    }

    /** The user's groups screen, then a tap on the Chess Club card: the group's page. */
    private static Activity chessClubPage(String user) {
        return openGroup(groups(user), "Chess Club");
    }

    /** A tap on the group's card in the list: the group's page. */
    private static Activity openGroup(Activity list, String title) {
        // viewWithText waits up to 10 s for the card before the grid is searched.
        View card = viewWithText(list, title);
        DynamicStaggeredGridViewFooterLogo grid = ancestor(card, DynamicStaggeredGridViewFooterLogo.class);
        int position = grid.getPositionForView(card);
        // The item id is read from the grid's adapter so the click carries the same id a real tap
        // would.
        grid.performItemClick(card, position, grid.getItemIdAtPosition(position));
        Activity page = AppDriver.awaitNextActivity(10000);
        assertTrue(String.valueOf(page), page instanceof GroupPostsActivity);
        return page;
    }

    /** In the member picker that the edit form opened: a tap on the member, who goes back to the form. */
    private static void pickMember(String name) {
        Activity members = AppDriver.awaitNextActivity(10000);
        // The member's card is the CardViewEx around the name; its grid position comes from the
        // picker's list_view.
        View member = ancestor(viewWithText(members, name), CardViewEx.class);
        DynamicStaggeredGridViewFooterLogo grid = members.findViewById(R.id.list_view);
        int position = grid.getPositionForView(member);
        grid.performItemClick(member, position, grid.getItemIdAtPosition(position));
        // The picker finishes once it has handed the member back to the form.
        assertTrue(until(members::isFinishing, 10000));
    }

    /** The row of the edit form's internal category. */
    private static View category(Activity form, String title) {
        return ancestor(viewWithText(form, title), InternalCategoryView.class);
    }

    /** The group page's "more" menu (a popup window of its own): taps the item with the title. */
    private static void groupMenu(Activity page, String title) {
        // The "more" menu opens as its own popup window, so its items are not under the page's
        // decor view.
        shadowOf(page).clickMenuItem(R.id.action_menu);
        // The condition holds at once, and any call of it first moves the clock 20 ms, giving the
        // popup a step to appear.
        until(() -> true, 0);
        java.util.List<View> roots = AppDriver.windows();
        // The last window root is taken as the newest window, the popup; if it holds no ListView,
        // list is null and the loop is skipped.
        android.widget.ListView list = first(roots.get(roots.size() - 1), android.widget.ListView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Items are compared in the texts format, for example " Leave |" for the title
            // "Leave".
            if (AppDriver.texts(list.getChildAt(i)).equals(" " + title + " |")) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // The error lists the menu's texts, or says that no menu list was found.
        throw new AssertionError("no item " + title + " in" + (list == null ? " no menu" : AppDriver.texts(list)));
    }

    /** Runs the app, its clock going as the real one does (frames are drawn), until the condition holds. */
    private static boolean until(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        // Each check is preceded by a 20 ms step of the app's clock, so animations and delayed
        // posts advance while waiting; the return value is AppDriver.waitUntil's result.
        return AppDriver.waitUntil(() -> {
            AppDriver.advance(20);
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /** What the server answers the signed-in user at that API path. */
    private String get(String path) {
        // The token is added with "&" when the path has a query and "?" otherwise, for example
        // "group/countInvitation" becomes "group/countInvitation?auth_token=" followed by the
        // token. The token is read at call time, so the answer is for the user last logged in.
        try (java.io.InputStream in = new java.net.URL(server.getApiUrl() + path + (path.contains("?") ? "&" : "?")
                + "auth_token=" + AppSettings.getInstance().getAuthToken()).openStream()) {
            // The whole body is read and decoded as UTF-8.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Wrapping the IOException in an unchecked one lets get be called inside the
            // BooleanSupplier lambdas passed to until, which cannot throw checked exceptions.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The view showing exactly this text on the screen (the first one). */
    private static TextView viewWithText(Activity activity, String text) {
        // A one-element array lets the polling lambda keep the view it found.
        TextView[] found = new TextView[1];
        until(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null, 10000);
        // If the text never appears, the message shows the whole screen's text.
        assertTrue(text + " not on " + AppDriver.screen(activity), found[0] != null);
        return found[0];
    }

    private static TextView find(View view, String text) {
        // Only shown TextViews count, and their trimmed text must equal the target exactly; the
        // search is depth-first in child order, so the first match in that order wins.
        if (view instanceof TextView && view.isShown() && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The always-true test makes this return the first view of the type, the root itself included.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        return first(view, type, v -> true);
    }

    /** The first view of the type for which the test holds, visible or not. */
    private static <T extends View> T first(View view, Class<T> type, java.util.function.Predicate<View> test) {
        // The view itself is checked before its children; nothing found returns null, which
        // callers such as the category lookup poll on.
        if (type.isInstance(view) && test.test(view)) {
            return type.cast(view);
        }
        // The instanceof check in the loop condition stops plain views from being treated as
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T ancestor(View view, Class<T> type) {
        // Starts from the view itself, so a view that already has the type is returned; climbing
        // stops at the root, whose parent is not a View, and gives null.
        while (view != null && !type.isInstance(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // The cast only ever sees null or a view that passed isInstance.
        return (T) view;
    }
}
