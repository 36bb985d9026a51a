/*
 * Drives the app end to end under Robolectric against a stub server: each test logs in through
 * AppDriver, then opens a screen from the drawer or hands a push to the messaging service, and
 * checks what the app shows, starts or stores. setUp finishes any leftover work, points the push
 * handler's static context at this test's Application, and starts the server. tearDown finishes
 * again, so no running work passes between tests. Push tests go through deliverPush, which runs
 * the messaging service and then the handler service it started; shownNotification then reads the
 * text of the notification with a given id. serverGet checks what the server holds by fetching a
 * token and then the endpoint over plain HTTP.
 */
package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ir.lanveto.kowsarnet.AppDriver.findAny;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.push_service.MyFirebaseMessagingService;
import ir.lanveto.kowsarnet.service.push_service.ParseNotificationHandler;
import ir.lanveto.kowsarnet.view.AdvertisementView;
import ir.lanveto.kowsarnet.view.AppItemView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * App-level jobs (J71-J80): the update check, the systems catalogue, advertisements, feedback,
 * release notes, other apps, the in-app link router, and push messages (received, tapped,
 * registered). Push delivery is driven as FCM and the system would drive the app's own service
 * and receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Set anew in each setUp; http builds its request URLs from this server's API base, so the
     * helpers that reach the server only work after setUp has run.
     */
    private StubServer server;
    /**
     * The Application Robolectric created for this test; the shadows reached through it hold the
     * started activities, services and notifications that the helpers read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // work left running by the previous test may have bound the app's singletons to its
        // Application again after its finish()
        AppDriver.finish();
        // as in a new process, the push handler's context is this test's Application (it keeps the
        // one it first saw in a static final field)
        java.lang.reflect.Field context = ParseNotificationHandler.class.getDeclaredField("appContext");
        // Field.set cannot write a static final field, so the value is stored straight at the
        // field's static base and offset. The write has to come before any push is handled, or the
        // handler would keep the context of whichever test touched it first.
        sun.misc.Unsafe unsafe = unsafe();
        unsafe.putObject(unsafe.staticFieldBase(context), unsafe.staticFieldOffset(context), app);
        // Started last, once the singletons are let go, so every request in the test goes to this
        // server's API URL.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Ends the app's work after the test as well, so the next test's setUp finds as little as
        // possible still running.
        AppDriver.finish();
    }

    private static Activity logIn() {
        // Every test signs in as this same user; serverGet forms a password the same way, by
        // appending -pass to the user name.
        return AppDriver.logIn("bob", "bob-pass");
    }

    private static sun.misc.Unsafe unsafe() throws ReflectiveOperationException {
        // The JVM keeps its single Unsafe instance in this private static field, and setAccessible
        // is needed before get(null) can read it.
        java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (sun.misc.Unsafe) field.get(null);
    }

    /**
     * The settings screen in front as the system keeps it: the screens behind it have been paused
     * or stopped (and so have let go of their update receivers), and a receiver that the screen
     * registered gets the screen itself as its context (Robolectric hands it the sender's base
     * context).
     */
    private static Activity openSettings(Activity home) throws ReflectiveOperationException {
        Activity settings = AppDriver.fromDrawer(home, R.id.setting);
        // The settings screen's own receiver is read from this field so it can be told apart from
        // the receivers the screens behind it registered.
        java.lang.reflect.Field field = ir.lanveto.kowsarnet.app.BaseDrawerActivity.class.getDeclaredField("updateReceiver");
        field.setAccessible(true);
        // Each registration is checked once: the settings screen's own receiver is wrapped, and
        // any other VersionInfoReceiver is removed.
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            android.content.BroadcastReceiver registered = receiver.broadcastReceiver;
            if (registered == field.get(settings)) {
                // The wrapper passes the settings activity as the context, so whatever the
                // receiver shows in answer to a broadcast is tied to the screen in front.
                receiver.broadcastReceiver = new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, Intent intent) {
                        registered.onReceive(settings, intent);
                    }
                };
            } else if (receiver.broadcastReceiver instanceof ir.lanveto.kowsarnet.app.VersionInfoReceiver) {
                // Left registered, these would also answer the update broadcast, which the paused
                // screens behind would not do on a device.
                RuntimeEnvironment.getApplication().unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        return settings;
    }

    /** The next intent that the app started (an activity of another app, say). */
    private Intent nextStarted() {
        // Waits up to five seconds for the app's background work to start something. peek leaves
        // the intent queued so that the get below takes the same one; if nothing came, get returns
        // null and the caller's assertion fails on it.
        AppDriver.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** FCM hands a data message to the app's messaging service. */
    private void deliverPush(String data) {
        // Only the data extra changes between tests; push_id and channel are fixed, with an empty
        // channel.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("push_id", "p1").putExtra("channel", "").putExtra("data", data);
        // startCommand calls onStartCommand with flags 0 and start id 1, as the system would on
        // delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // the service rebroadcasts it as a Parse push; the receiver starts the handler, which the system runs (to its end)
        assertTrue(AppDriver.waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000));
        // Taking the intent removes it from the queue, so the next deliverPush waits for its own
        // handler start and not this one.
        Intent handler = shadowOf(app).getNextStartedService();
        // handleIntent calls the IntentService's handler directly on the test thread, in place of
        // the worker thread the system would use.
        Robolectric.buildIntentService(ParseNotificationHandler.class, handler).create().handleIntent();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private String shownNotification(int id) {
        // Waits up to ten seconds for the id to appear but does not fail on a timeout; a missing
        // notification gives null, which callers check or wrap in String.valueOf.
        AppDriver.waitUntil(() -> shadowOf(notifications()).getNotification(id) != null, 10000);
        Notification notification = shadowOf(notifications()).getNotification(id);
        // The notification's custom content view is inflated against the Application and its texts
        // are gathered, so the assertions match what the user would read.
        return notification == null ? null : AppDriver.texts(notification.contentView.apply(app, null));
    }

    // J71
    @Test
    public void aNewerVersionIsOfferedAndItsDownloadLinkOpened() throws Exception {
        Activity home = logIn();
        // the device runs an older build than the server offers
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Activity settings = openSettings(home);
        settings.findViewById(R.id.setting_check_update).performClick();
        // The check answers asynchronously, so the test polls up to twenty seconds for a dialog
        // that names the offered version.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shownDialog() != null
                && AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains("Version 1.0 is available"), 20000));
        // Accepting the offer makes the app start a VIEW intent for the download URL and not
        // download the file itself.
        AppDriver.shownDialog().findViewById(R.id.positive_btn).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://downloads.portal.vendor.example/app-1.0.apk", download.getDataString());
    }

    // J72
    @Test
    public void systemsListsTheCatalogueAndOpensAnAppsDownload() {
        Activity home = logIn();
        Activity systems = AppDriver.fromDrawer(home, R.id.systems);
        assertEquals("SystemsActivity", systems.getClass().getSimpleName());
        // The catalogue row shows the app's name with its action; Install means the package is not
        // on the device.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(systems).contains("School Library | Install"), 20000));
        // findAny walks the view tree for the AppItemView whose text names the library, so the
        // click lands on that row's button.
        AppItemView library = findAny(systems.getWindow().getDecorView(), AppItemView.class,
                v -> AppDriver.texts(v).contains("School Library"));
        library.findViewById(R.id.btn_app).performClick();
        assertEquals("http://downloads.portal.vendor.example/library.apk", nextStarted().getDataString());
    }

    // J73
    @Test
    public void advertisementsAreListedAndOpenTheirLinks() {
        Activity home = logIn();
        Activity ads = AppDriver.fromDrawer(home, R.id.advertisement);
        assertEquals("AdvertisementActivity", ads.getClass().getSimpleName());
        // Waits until at least one advertisement view has been added, then clicks the root of the
        // first one found.
        assertTrue(AppDriver.waitUntil(() -> findAny(ads.getWindow().getDecorView(), AdvertisementView.class, v -> true) != null, 20000));
        findAny(ads.getWindow().getDecorView(), AdvertisementView.class, v -> true).findViewById(R.id.ln_root).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.org/science-fair", link.getDataString());
    }

    // J74
    @Test
    public void feedbackIsSentToTheSitesManagers() throws Exception {
        Activity home = logIn();
        Activity feedback = AppDriver.fromDrawer(home, R.id.feedback);
        ((EditText) feedback.findViewById(R.id.subject)).setText("Dark mode");
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Please add a dark theme.");
        feedback.findViewById(R.id.btn_send).performClick();
        // Success is checked three ways: the screen finishes, a thank-you toast shows, and the
        // text turns up among the messages another account received on the server.
        assertTrue(AppDriver.waitUntil(feedback::isFinishing, 20000));
        assertEquals("Thank you. Your feedback was sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(serverGet("alice", "message/received").contains("Please add a dark theme."));
    }

    // J76
    @Test
    public void otherAppsOpenTheDevelopersStorePage() {
        Activity home = logIn();
        // This drawer item opens no screen of the app; it only starts a VIEW intent for an outside
        // store page.
        AppDriver.tapInDrawer(home, R.id.othere_app);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the prefix of the URL is checked, and the URL itself is the failure message.
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://myket.ir/developer/"));
    }

    // J78
    @Test
    public void aPushedCommentIsShownAsANotification() {
        logIn();
        deliverPush("{\"type\":\"comment\",\"notify\":true,\"alert\":\"Alice commented on your post\","
                + "\"title\":\"Nice robot!\",\"uri\":\"post_view://1\",\"sender\":{\"name\":\"Alice Morgan\"}}");
        // Comment pushes are expected under notification id 272, which the other comment tests use
        // too.
        String shown = shownNotification(272);
        assertNotNull(shown);
        assertTrue(shown, shown.contains("Alice Morgan") && shown.contains("Alice commented on your post") && shown.contains("Nice robot!"));
    }

    // J78: each kind of push has its own notification (the user has backed out of the app: an
    // open home screen takes new posts itself)
    @Test
    public void eachKindOfPushIsShownInItsOwnNotification() {
        Activity home = logIn();
        // Driving the lifecycle by hand closes the home screen fully, so no open screen takes the
        // new posts itself and every push has to become a notification.
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        home.finish();
        host.callActivityOnPause(home);
        host.callActivityOnStop(home);
        host.callActivityOnDestroy(home);
        // Each row holds a push type, its alert text, and the notification id the test expects for
        // that type.
        String[][] kinds = {{"advertisement", "Spring sale", "1048576"}, {"post_view", "Bob wrote a post", "16"},
                {"private_message_box", "Carol sent you a message", "256"}, {"system", "Maintenance at 2 am", "65536"},
                {"notification_message_box", "Alice follows you", "4096"}};
        for (String[] kind : kinds) {
            // The title repeats the type and every push carries the same post URI, so the alert is
            // what tells the notifications apart.
            deliverPush("{\"type\":\"" + kind[0] + "\",\"notify\":true,\"alert\":\"" + kind[1] + "\",\"title\":\"" + kind[0] + "\",\"uri\":\"post_view://1\"}");
            String shown = shownNotification(Integer.parseInt(kind[2]));
            assertTrue(kind[0] + ": " + shown, String.valueOf(shown).contains(kind[1]));
        }
        // Five kinds give five notifications, so none replaced another.
        assertEquals(kinds.length, shadowOf(notifications()).size());
    }

    // J80
    @Test
    public void theDeviceIsRegisteredForTheUsersPushes() {
        logIn();
        com.parse.ParseInstallation installation = com.parse.ParseInstallation.getCurrentInstallation();
        // Logging in stores the user's id on the Parse installation; String.valueOf makes a null
        // on either side compare as the text null and not throw.
        assertEquals(String.valueOf(AppSettings.getInstance().getPersonInfo().getId()), String.valueOf(installation.get("id")));
        // A NEW_TOKEN intent, as FCM sends when the token changes, should make the service store
        // the token on the installation.
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
        assertTrue(AppDriver.waitUntil(() -> "fcm-token-1".equals(installation.get("deviceToken")), 5000));
        // The installation is marked with the gcm push type along with the token.
        assertEquals("gcm", installation.get("pushType"));
    }

    // J75
    @Test
    public void releaseNotesAndTheRulesPostOpen() {
        Activity home = logIn();
        // the change log shows over the first home screen, once its page has loaded
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shownDialog() instanceof ir.lanveto.kowsarnet.app.ChangeLogDialog, 5000));
        AppDriver.shownDialog().findViewById(R.id.btn_ok).performClick();
        // Release notes are opened straight through the navigation helper, not from a menu.
        ir.lanveto.kowsarnet.util.NavigationUtils.showReleaseNotes(home);
        Activity notes = AppDriver.awaitNextActivity(5000);
        assertTrue(AppDriver.screen(notes).contains("What is new"));
        android.webkit.WebView page = findAny(notes.getWindow().getDecorView(), android.webkit.WebView.class, v -> true);
        // The notes are loaded into a WebView as data, so the shadow's last loadDataWithBaseURL
        // call holds the page text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("What is new in this version"));
        AppDriver.tapInDrawer(home, R.id.agreement);
        // The agreement item's intent is taken from the queue without waiting and then launched by
        // hand through AppDriver.
        Intent rules = shadowOf(app).getNextStartedActivity();
        assertEquals("ir.lanveto.kowsarnet.app.PostActivity", rules.getComponent().getClassName());
        Activity post = AppDriver.launch(rules);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(post).contains("Rules of the network"), 20000));
        Activity help = AppDriver.fromDrawer(home, R.id.app_help);
        assertEquals("GroupPostsActivity", help.getClass().getSimpleName());
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(help).contains("Using the mobile app"), 20000));
        // The help group shows only its own category, so a post from the sign-in category must not
        // appear here.
        assertTrue(!AppDriver.screen(help).contains("Forgot your password"));
    }

    // J77
    @Test
    public void linksInsideTextAreRoutedToTheAppsScreens() throws Exception {
        logIn();
        // the rules post, as the site's editor wrote it, links a profile and a page
        android.widget.TextView text = postText(3116481, "Rules of the network");
        // In the rules post the first link leads to a profile and the second to an outside page.
        android.text.style.ClickableSpan[] links = links(text);
        links[0].onClick(text);
        Activity profile = AppDriver.awaitNextActivity(5000);
        assertEquals("ProfileActivity", profile.getClass().getSimpleName());
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(profile).contains("Alice Morgan"), 20000));
        links[1].onClick(text);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/", browser.getDataString());
        // a group's category link that ends the text, after a hashtag, opens that category alone
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"guid\":(\\d+),\"description\":\"Questions about signing in")
                .matcher(serverGet("alice", "wire/getPosts?context=group&entity_id=125116"));
        assertTrue(id.find());
        text = postText(Integer.parseInt(id.group(1)), "Questions about signing in");
        links = links(text);
        // The category link ends the text, so it is the last span.
        links[links.length - 1].onClick(text);
        Activity category = AppDriver.awaitNextActivity(5000);
        assertEquals("GroupPostsActivity", category.getClass().getSimpleName());
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(category).contains("Forgot your password"), 20000));
        assertTrue(!AppDriver.screen(category).contains("Using the mobile app"));
    }

    // J79
    @Test
    public void tappingACommentNotificationOpensThePost() throws Exception {
        logIn();
        String[] post = firstPost();
        // message and group pushes kept while notifications were off are shown in the same pass as the comment
        AppSettings.getInstance().setActiveNotify(false);
        deliverPush("{\"type\":\"private_message_box\",\"notify\":true,\"alert\":\"Carol sent you a message\",\"uri\":\"private_message_box://\"}");
        deliverPush("{\"type\":\"groups_changed\",\"notify\":true,\"alert\":\"Chess Club changed\",\"uri\":\"groups://\"}");
        AppSettings.getInstance().setActiveNotify(true);
        deliverPush("{\"type\":\"comment\",\"notify\":true,\"alert\":\"Alice commented\",\"uri\":\"post_view://" + post[0] + "\"}");
        assertNotNull(shownNotification(272));
        // The message notification's intent carries its push URI in the URI extra.
        assertEquals("private_message_box://", shadowOf(shadowOf(notifications()).getNotification(256).contentIntent).getSavedIntent().getStringExtra("URI"));
        // Three notifications: the comment and the two kept pushes, which were shown in the same
        // pass as the comment.
        assertEquals(3, shadowOf(notifications()).size());
        // Sending the PendingIntent acts as the user's tap on the comment notification.
        shadowOf(notifications()).getNotification(272).contentIntent.send();
        Activity target = AppDriver.awaitNextActivity(5000);
        assertEquals("PostActivity", target.getClass().getSimpleName());
        // The post screen is opened with a post_id extra equal to the id in the push's URI.
        assertEquals(post[0], String.valueOf(target.getIntent().getIntExtra("post_id", 0)));
        // Opening the post clears the stored comment pushes, so a later comment starts a fresh
        // notification.
        assertTrue(ir.lanveto.kowsarnet.service.push_service.PushDataStore.getInstance()
                .findByType(ir.lanveto.kowsarnet.service.push_service.PushType.Comment).isEmpty());
        // a later comment notification carries its own target
        deliverPush("{\"type\":\"comment\",\"notify\":true,\"alert\":\"Bob commented\",\"uri\":\"post_view://3116481\"}");
        // The same id 272 is reused, so the notification is replaced and its intent has to hold
        // the later URI.
        assertTrue(AppDriver.waitUntil(() -> "post_view://3116481".equals(shadowOf(shadowOf(notifications()).getNotification(272).contentIntent)
                .getSavedIntent().getStringExtra("URI")), 10000));
    }

    // rules: a check that finds no newer version says so; a version put off is not offered again unasked
    @Test
    public void upToDateIsToldAndAPutOffVersionIsNotOfferedAgainUnasked() throws Exception {
        Activity home = logIn();
        Activity settings = openSettings(home);
        settings.findViewById(R.id.setting_check_update).performClick();
        // The installed build is already current, so the first check only shows a toast.
        assertTrue(AppDriver.waitUntil(() -> "You have the latest version.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        settings.findViewById(R.id.setting_check_update).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shownDialog() != null
                && AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView()).contains("is available"), 20000));
        // Declining stores the offered version as the last one ignored.
        AppDriver.shownDialog().findViewById(R.id.negative_btn).performClick();
        assertEquals("1.0", AppSettings.getInstance().getUpdateLastIgnoredVersion().getVersionName());
        // This check is started directly with false, as the unasked case; waiting on
        // isVersionChecked makes sure it finished before the test expects no dialog.
        ir.lanveto.kowsarnet.app.UpdateChecker.getInstance().checkForUpdate(settings, false);
        assertTrue(AppDriver.waitUntil(() -> ir.lanveto.kowsarnet.app.UpdateChecker.getInstance().isVersionChecked(), 20000));
        assertEquals(null, AppDriver.shownDialog());
    }

    // rule: an installed app is opened or updated rather than installed
    @Test
    public void anInstalledOlderAppIsOfferedAsAnUpdate() {
        // An older build of the library's package is put on the device before login, so the
        // catalogue finds it installed.
        android.content.pm.PackageInfo library = new android.content.pm.PackageInfo();
        library.packageName = "org.example.library";
        library.versionCode = 3;
        library.applicationInfo = new android.content.pm.ApplicationInfo();
        library.applicationInfo.packageName = library.packageName;
        shadowOf(app.getPackageManager()).installPackage(library);
        Activity home = logIn();
        Activity systems = AppDriver.fromDrawer(home, R.id.systems);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(systems).contains("School Library | Update"), 20000));
        // Timetable is not on the device, so its row still offers Install.
        assertTrue(AppDriver.screen(systems).contains("Timetable | Install"));
    }

    // rule: feedback needs its fields; nothing is sent without them
    @Test
    public void feedbackWithoutASubjectIsNotSent() throws Exception {
        Activity home = logIn();
        Activity feedback = AppDriver.fromDrawer(home, R.id.feedback);
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Please add a dark theme.");
        feedback.findViewById(R.id.btn_send).performClick();
        // A second is let pass so that anything the click started has run before the checks.
        AppDriver.advance(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Fill in"));
        assertTrue(!feedback.isFinishing());
        // No part of the text reached the server.
        assertTrue(!serverGet("alice", "message/received").contains("dark theme"));
    }

    // rules: several pushes of a kind are aggregated; a silent push only records what it says
    @Test
    public void pushesOfAKindAreAggregatedAndSilentOnesShowNothing() {
        logIn();
        deliverPush("{\"type\":\"comment\",\"notify\":true,\"alert\":\"One\",\"uri\":\"post_view://1\"}");
        assertNotNull(shownNotification(272));
        deliverPush("{\"type\":\"comment\",\"notify\":true,\"alert\":\"Two\",\"uri\":\"post_view://2\"}");
        // A second comment does not add a notification; the one under 272 now counts the comments.
        assertTrue(AppDriver.waitUntil(() -> String.valueOf(shownNotification(272)).contains("2 new comments"), 10000));
        // With notify false this push only records the time of the connection test.
        deliverPush("{\"type\":\"connection_test\",\"notify\":false}");
        assertTrue(AppDriver.waitUntil(() -> AppSettings.getInstance().getLastConnectionTestReceiveTime() != null, 10000));
        // The silent push added no notification, and only the comment notification is shown.
        assertEquals(1, shadowOf(notifications()).size());
        deliverPush("{\"type\":\"private_message_box\",\"notify\":true,\"alert\":\"Carol sent you a message\",\"uri\":\"post_view://1\"}");
        deliverPush("{\"type\":\"private_message_box\",\"notify\":true,\"alert\":\"Dave sent you a message\",\"uri\":\"post_view://2\"}");
        // Two message pushes share id 256, and both of their alerts are shown in it.
        assertTrue(AppDriver.waitUntil(() -> String.valueOf(shownNotification(256)).contains("Carol sent you a message")
                && shownNotification(256).contains("Dave sent you a message"), 10000));
    }

    // J82: pushes kept while notifications were off are shown when the scheduler's
    // "ShowActivePushes" alarm fires; a new push cancels that alarm and shows everything at once
    @Test
    public void keptPushesAreShownByTheSchedulersAlarmAndANewPushCancelsIt() {
        logIn();
        AppSettings.getInstance().setActiveNotify(false);
        // Notifications are off, so this comment is kept and, as the next assertion checks, not
        // shown.
        deliverPush("{\"type\":\"comment\",\"notify\":true,\"alert\":\"One\",\"uri\":\"post_view://1\"}");
        AppSettings.getInstance().setActiveNotify(true);
        assertEquals(0, shadowOf(notifications()).size());
        ir.lanveto.schedule.Scheduler scheduler = ir.lanveto.schedule.Scheduler.getInstance();
        // The schedule carries the ShowActivePushes tag, starts now and repeats daily.
        ir.lanveto.schedule.Schedule show = scheduler.createSchedule(new java.util.Date(), null, ir.lanveto.schedule.RepeatType.DAILY, "ShowActivePushes");
        scheduler.scheduleAlarm(show);
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        // The alarm is picked by the schedule_id extra in its PendingIntent, since other alarms
        // may also be scheduled.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("schedule_id", -1) == show.getId()).findFirst().get();

        // Firing the alarm should show the comment that was kept.
        alarms.fireAlarm(alarm);

        assertTrue(String.valueOf(shownNotification(272)).contains("One"));
        deliverPush("{\"type\":\"comment\",\"notify\":true,\"alert\":\"Two\",\"uri\":\"post_view://2\"}");
        // A new push while the schedule exists shows everything at once and removes the schedule,
        // which is then no longer found by its tag.
        assertTrue(AppDriver.waitUntil(() -> scheduler.findByTag("ShowActivePushes") == null, 10000));
    }

    // rule: logging out unties the device from the user's pushes
    @Test
    public void loggingOutUnregistersTheDevice() {
        Activity home = logIn();
        assertNotNull(com.parse.ParseInstallation.getCurrentInstallation().get("id"));
        Activity settings = AppDriver.fromDrawer(home, R.id.setting);
        settings.findViewById(R.id.setting_logout).performClick();
        // Confirming the logout dialog should clear the user's id from the installation, which the
        // test polls for.
        AppDriver.shownDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(AppDriver.waitUntil(() -> com.parse.ParseInstallation.getCurrentInstallation().get("id") == null, 10000));
    }

    /** The text of the post, opened on its own screen, that starts with the words. */
    private android.widget.TextView postText(int id, String words) {
        // Opens the post screen by its post_id extra and polls for the first TextView whose text
        // starts with the words; the one-slot array lets the lambda hand back the view it found.
        Activity post = AppDriver.launch(new Intent(app, ir.lanveto.kowsarnet.app.PostActivity.class).putExtra("post_id", id));
        android.widget.TextView[] shown = new android.widget.TextView[1];
        assertTrue(AppDriver.waitUntil(() -> (shown[0] = AppDriver.find(post.getWindow().getDecorView(), android.widget.TextView.class,
                v -> v.getText().toString().startsWith(words))) != null, 20000));
        return shown[0];
    }

    /** The links in a text, in their order. */
    private static android.text.style.ClickableSpan[] links(android.widget.TextView text) {
        // The cast holds only when the TextView keeps spanned text; getSpans over the whole length
        // returns every ClickableSpan in it.
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        return spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
    }

    /** The id and text of the newest post the server holds. */
    private String[] firstPost() throws Exception {
        // Matches the first guid and description pair in the JSON; the description stops at a
        // quote or at an opening angle bracket, so any markup is cut off.
        java.util.regex.Matcher post = java.util.regex.Pattern.compile("\"guid\":(\\d+),\"description\":\"([^\"<]*)")
                .matcher(serverGet("bob", "wire/getPosts"));
        assertTrue(post.find());
        return new String[] {post.group(1), post.group(2)};
    }

    /** What the server holds: a GET of the API as the user. */
    private String serverGet(String user, String endpoint) throws Exception {
        // Each call fetches a fresh token with a password formed like logIn's. The token is then
        // appended with & when the endpoint already has a query and with ? otherwise, so
        // message/received becomes v1/message/received?auth_token=T.
        String token = new com.google.gson.JsonParser().parse(http("v1/auth/gettoken?username=" + user + "&password=" + user + "-pass"))
                .getAsJsonObject().get("result").getAsString();
        return http("v1/" + endpoint + (endpoint.contains("?") ? "&" : "?") + "auth_token=" + token);
    }

    private String http(String path) throws Exception {
        // An error status makes getInputStream throw, so a failing request fails the test with an
        // IOException.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.getApiUrl() + path).openConnection();
        try (java.io.InputStream in = connection.getInputStream()) {
            // The whole body is read as UTF-8, and try-with-resources closes the stream even when
            // reading fails.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
