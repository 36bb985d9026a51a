/*
 * Robolectric tests log a user in through AppDriver against a stub server, then play the Android
 * host's part in the app's background work. They fire the app's alarms through the shadow alarm
 * manager, bind SyncService and call startSync over its binder, start WorkManager work by id ahead
 * of its delay, and send system broadcasts. setUp starts a server and takes the application
 * context before each test, and tearDown calls AppDriver.finish after it. Helpers read framework
 * state through shadows and reflection: the sync status, the FileProvider root cache and the
 * Countly store. Every test logs in first, because account() and call() rely on the account and
 * token that login sets.
 */
package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.sync_adapter.SyncService;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * The app's background jobs (J81-J89): account sync, the scheduler's alarms, reminders, the
 * system broadcasts it reacts to, deep links, shared files and analytics. The host services are
 * played as the system plays them: its alarms fire, it binds the sync service, WorkManager runs a
 * worker whose delay is over, broadcasts reach the app's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * This authority is used for both the sync queries on the account and the file provider looked
     * up in freshFileProvider.
     */
    private static final String AUTHORITY = "ir.lanveto.kowsarnet.provider";
    /**
     * Every alarm the app arms is expected to carry this action in the intent saved inside its
     * PendingIntent.
     */
    private static final String ALARM = "ir.lanveto.kowsarnet.intent.ALARM_TRIGGER";
    /**
     * A new server is started for each test, and call() builds its URLs from this server's API
     * address.
     */
    private StubServer server;
    /**
     * The application context is used for system services, the package manager and the broadcasts
     * the tests send.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // startServer runs before each test so that every test begins with the server's own data.
        server = AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // AppDriver.finish closes what the test left open before the next test starts.
        AppDriver.finish();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void j81_accountSyncBringsTheServersChangesToTheHomeScreen() throws Exception {
        // The login must come first, because account() takes the first account that AccountManager
        // holds.
        Activity home = AppDriver.logIn("bob", "bob-pass");
        Account account = account();
        // The login has made the account syncable, turned on automatic sync and added a periodic
        // sync of 86400 seconds, one day; get(0) checks only the first periodic sync.
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(86400L, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        // The wait lets the first load of the sidebar finish before the server changes below are
        // made.
        assertTrue(AppDriver.waitUntil(() -> sidebar(home).contains("Classmates"), 20000));
        // meanwhile, on the web site
        call("user/addCollection", "name", "Robotics club");
        call("user/saveProfile", "name", "Robert Brown");

        // A result with no error means the adapter counted neither soft nor hard errors.
        assertFalse(runSync(account).hasError());

        assertTrue(AppDriver.waitUntil(() -> sidebar(home).contains("Robotics club"), 20000));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(home.findViewById(R.id.drawer_user_name)).contains("Robert Brown"), 20000));
    }

    @Test
    public void j82_theHourlyConnectionTestRequestsASyncWhenNoPushCameAndReArms() {
        AppDriver.logIn("bob", "bob-pass");
        ShadowAlarmManager alarms = alarms();
        ShadowAlarmManager.ScheduledAlarm test = alarms.peekNextScheduledAlarm();
        assertEquals(ALARM, shadowOf(test.operation).getSavedIntent().getAction());
        // This baseline makes the later comparison count only the sync requests that the alarm
        // caused.
        int requests = syncRequests();

        fireWhenDue(test);

        assertTrue(AppDriver.waitUntil(() -> syncRequests() > requests, 10000));
        // The status keeps the extras of the latest request, which must be marked as a manual
        // sync.
        assertTrue(ShadowContentResolver.getStatus(account(), AUTHORITY).syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(ALARM, shadowOf(next.operation).getSavedIntent().getAction());
        // The gap between the new and the fired trigger times is turned into minutes; for example,
        // 3,600,500 ms / 60000 = 60.008, which rounds to 60.
        assertEquals(60, Math.round((next.getTriggerAtMs() - test.getTriggerAtMs()) / 60000.0));
    }

    @Test
    public void j83_afterARebootTheAlarmsAreSetAgain() {
        AppDriver.logIn("bob", "bob-pass");
        ShadowAlarmManager alarms = alarms();
        // The armed intent is kept so its schedule_id can be compared with the alarm set after the
        // reboot.
        Intent armed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // getNextScheduledAlarm removes the alarm it returns, so this empty loop drains every
        // alarm, as a restart would.
        while (alarms.getNextScheduledAlarm() != null) {
            // the device restarts: its alarms are gone
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Advancing 100 ms lets the main looper deliver the broadcast to the app's boot receiver.
        AppDriver.advance(100);

        ShadowAlarmManager.ScheduledAlarm again = alarms.peekNextScheduledAlarm();
        assertNotNull(again);
        Intent rearmed = shadowOf(again.operation).getSavedIntent();
        assertEquals(ALARM, rearmed.getAction());
        // The defaults -1 and -2 differ, so an intent lacking the extra cannot make this assertion
        // pass.
        assertEquals(armed.getIntExtra("schedule_id", -1), rearmed.getIntExtra("schedule_id", -2));
    }

    @Test
    public void j84_aReminderIsShownAfterThreeDaysAwayAndTheNextStepIsTenDays() throws Exception {
        AppDriver.logIn("bob", "bob-pass");
        // WorkManagerImpl's internal API gives access to the work database and lets a worker be
        // started by id.
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance(app);
        androidx.work.impl.model.WorkSpec first = waitingWork(work);
        assertEquals(3, first.input.getInt("task_days", 0));
        // 3 * 86400000 ms = 259,200,000 ms, the three-day delay.
        assertEquals(3 * 86400000L, first.initialDelay);
        // The activities are paused and stopped here; in noReminderWhileTheAppIsOpen... they stay
        // resumed and no notification is posted.
        leaveTheApp();

        // startWork runs the worker at once, ignoring its initial delay.
        work.startWork(first.id); // three days later, WorkManager runs the worker

        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The reminder is looked up by the notification id -100.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(notifications).getNotification(-100) != null, 10000));
        Notification reminder = shadowOf(notifications).getNotification(-100);
        assertEquals("Kowsarnet", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have not visited Kowsarnet for 3 days.", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Running the three-day worker must enqueue a ten-day one, with a delay of 10 * 86400000 =
        // 864,000,000 ms.
        assertTrue(AppDriver.waitUntil(() -> {
            androidx.work.impl.model.WorkSpec next = waitingWork(work);
            return next != null && next.input.getInt("task_days", 0) == 10 && next.initialDelay == 10 * 86400000L;
        }, 10000));
    }

    @Test
    public void j84_afterThirtyDaysAwayTheReminderComesEveryNinetyDays() throws Exception {
        AppDriver.logIn("bob", "bob-pass");
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance(app);
        leaveTheApp();
        String ran = null;
        // Each round waits for a new worker with the expected day count, then runs it; running the
        // 90-day worker must lead to another 90-day one.
        for (int days : new int[] {3, 10, 30, 90}) {
            // The lambda needs an effectively final copy because ran is reassigned; the id check
            // keeps the wait from matching the worker just run.
            String last = ran;
            assertTrue(AppDriver.waitUntil(() -> {
                androidx.work.impl.model.WorkSpec next = waitingWork(work);
                return next != null && !next.id.equals(last) && next.input.getInt("task_days", 0) == days;
            }, 10000));
            ran = waitingWork(work).id;
            work.startWork(ran);
        }
        String last = ran;
        // After the last step the chain stays at 90 days instead of advancing further.
        assertTrue(AppDriver.waitUntil(() -> {
            androidx.work.impl.model.WorkSpec next = waitingWork(work);
            return next != null && !next.id.equals(last) && next.input.getInt("task_days", 0) == 90 && next.initialDelay == 90 * 86400000L;
        }, 10000));
    }

    @Test
    public void j85_aNetworkThatCameBackKeepsTheConnectionTestFromForcingASync() {
        AppDriver.logIn("bob", "bob-pass");
        int requests = syncRequests();

        // The connectivity broadcast records when the network was last seen, and the alarm that
        // fires next finds that time recent.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppDriver.advance(100);
        fireWhenDue(alarms().peekNextScheduledAlarm());

        // The count is compared only once the AsyncTasks queued by the receiver and the alarm are
        // done, so a late request cannot slip past.
        backgroundTasksDone();
        assertEquals(requests, syncRequests());
        // The recorded last-connected time must be within 60000 ms, one minute, of now.
        assertTrue(java.util.Calendar.getInstance().getTimeInMillis() - AppSettings.getInstance().getLastConnectedToNetTime().getTime() < 60000);
    }

    @Test
    public void j86_anInstalledSystemTurnsFromInstallToOpen() {
        AppDriver.logIn("bob", "bob-pass");
        Activity systems = AppDriver.launch(new Intent(app, ir.lanveto.kowsarnet.app.SystemsActivity.class));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(systems).contains("School Library | Install"), 20000));

        PackageInfo library = new PackageInfo();
        library.packageName = "org.example.library";
        library.versionCode = 4;
        library.applicationInfo = new ApplicationInfo();
        library.applicationInfo.packageName = library.packageName;
        // Registering the package with the shadow package manager lets the app's lookups find it
        // once the broadcast arrives.
        shadowOf(app.getPackageManager()).installPackage(library);
        // The package: URI tells the receiver which package was added, so the row switches from
        // Install to Open.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.library")));

        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(systems).contains("School Library | Open"), 20000));

        // Deleting the package and sending PACKAGE_REMOVED must turn the row back to Install.
        shadowOf(app.getPackageManager()).deletePackage(library.packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.library")));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(systems).contains("School Library | Install"), 20000));
    }

    @Test
    public void j87_aProfileLinkOfTheWebSiteOpensTheProfileScreen() {
        AppDriver.logIn("bob", "bob-pass");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example/profile/alice"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving proves that the manifest's intent filter accepts this browsable link.
        android.content.pm.ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull(handler);
        // Setting the class makes the intent explicit, so AppDriver.launch starts the activity
        // that resolved.
        link.setClassName(app, handler.activityInfo.name);

        Activity profile = AppDriver.launch(link);

        assertEquals("ProfileActivity", profile.getClass().getSimpleName());
        assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(profile).contains("Alice"), 20000));
    }

    @Test
    public void j88_theCameraWritesThePictureThroughTheFileProviderAndItIsUploaded() throws Exception {
        // The file provider is rebuilt before login so that it reads its roots from the storage
        // set up for this test.
        freshFileProvider();
        AppDriver.logIn("bob", "bob-pass");
        Activity avatar = AppDriver.launch(new Intent(app, ir.lanveto.kowsarnet.app.AvatarEditActivity.class));
        avatar.findViewById(R.id.btn_camera).performClick();
        // The camera intent is only recorded, never started, so the test writes the picture
        // itself.
        Intent camera = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content scheme means the output is a file provider URI rather than a raw file path.
        assertEquals("content", output.getScheme());
        // Adding the URI makes the bytes unique to this run, and ISO_8859_1 maps each character
        // below 256 to exactly one byte.
        byte[] picture = ("\u00ff\u00d8\u00ff photo of bob " + output).getBytes(StandardCharsets.ISO_8859_1);

        // the camera app writes the picture through the app's file provider
        android.os.ParcelFileDescriptor file = app.getContentResolver().openFileDescriptor(output, "w");
        try (OutputStream out = new java.io.FileOutputStream(file.getFileDescriptor())) {
            out.write(picture);
        }
        // RESULT_OK comes with null data, so the app must read the picture from the URI it handed
        // out.
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null);
        avatar.findViewById(R.id.save_avatar).performClick();

        assertTrue(AppDriver.waitUntil(() -> "Your picture was changed.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        String profile = call("user/profile");
        String url = profile.replaceAll("(?s).*\"large\":\"([^\"]+)\".*", "$1").replace("\\u0026", "&").replace("\\u003d", "=");
        // The downloaded avatar must match the written bytes exactly.
        assertArrayEquals(picture, get(url));
    }

    @Test
    public void j89_theHomeScreenRecordsTheStoreTheAppCameFrom() throws Exception {
        AppDriver.logIn("bob", "bob-pass");

        List<String> recorded = countlyEvents();
        // The list is the failure message, so a miss shows every event that was recorded.
        assertTrue(recorded.toString(), recorded.stream().anyMatch(e -> e.contains("\"key\":\"install_direct\"")
                && e.contains("\"screen\":\"HomeActivity\"") && e.contains("\"username\":\"bob\"")));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void aSyncThatCannotReachTheServerReportsAnIoErrorSoTheFrameworkRetries() throws Exception {
        AppDriver.logIn("bob", "bob-pass");
        // The app reads its API address from this property, and pointing it at a closed local port
        // makes every request fail.
        System.setProperty("kowsarnet.api.url", "http://127.0.0.1:9/api/"); // the server is out of reach

        SyncResult result = runSync(account());

        // One IO exception is counted; SyncResult treats IO exceptions as a soft error, and the
        // framework reschedules a sync after a soft error.
        assertEquals(1, result.stats.numIoExceptions);
        assertTrue(result.hasSoftError());
    }

    @Test
    public void loggingOutCancelsTheHourlyConnectionTest() {
        AppDriver.logIn("bob", "bob-pass");
        // The hourly alarm must exist after login, or the emptiness check below would prove
        // nothing.
        assertNotNull(alarms().peekNextScheduledAlarm());
        Activity settings = AppDriver.launch(new Intent(app, ir.lanveto.kowsarnet.app.SettingActivity.class));

        settings.findViewById(R.id.setting_logout).performClick();
        ((ir.lanveto.kowsarnet.app.ButtonAlertDialog) AppDriver.shownDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // The list can be empty only after the app cancels the alarm it set at login.
        assertTrue(AppDriver.waitUntil(() -> alarms().getScheduledAlarms().isEmpty(), 10000));
    }

    @Test
    public void noReminderWhileTheAppIsOpenAndTheThreeDayWaitStartsAgain() {
        AppDriver.logIn("bob", "bob-pass");
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance(app);
        String first = waitingWork(work).id;

        // The worker runs while the home activity is still resumed.
        work.startWork(first);

        // Instead of a notification, a fresh three-day worker with a new id must be enqueued.
        assertTrue(AppDriver.waitUntil(() -> {
            androidx.work.impl.model.WorkSpec next = waitingWork(work);
            return next != null && !next.id.equals(first) && next.input.getInt("task_days", 0) == 3;
        }, 10000));
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(notifications).getNotification(-100));
    }

    @Test
    public void aPostLinkWithoutAPostNumberClosesThePostScreen() {
        AppDriver.logIn("bob", "bob-pass");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example/thewire/view/latest"));
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity post = AppDriver.launch(link);

        assertEquals("PostActivity", post.getClass().getSimpleName());
        // isFinishing shows the activity called finish while it was being created from the link.
        assertTrue(post.isFinishing());
    }

    @Test
    public void aProfileLinkWithoutAUserNameClosesTheProfileScreen() {
        AppDriver.logIn("bob", "bob-pass");
        // The path ends after profile/, so the link carries no user name.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example/profile/"));
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity profile = AppDriver.launch(link);

        assertEquals("ProfileActivity", profile.getClass().getSimpleName());
        assertTrue(profile.isFinishing());
    }

    // ---------------------------------------------------------------- the host's part

    private Account account() {
        // Index 0 throws when no account exists, so this works only after login.
        return AccountManager.get(app).getAccounts()[0];
    }

    private int syncRequests() {
        // The shadow status counts the requestSync calls made for this account and authority.
        return ShadowContentResolver.getStatus(account(), AUTHORITY).syncRequests;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
    }

    /** The time of the alarm comes (and a moment more), and the system fires it. */
    private void fireWhenDue(ShadowAlarmManager.ScheduledAlarm alarm) {
        // from Android 8, an implicit broadcast no longer reaches a receiver of the manifest
        assertEquals(app.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getPackage());
        // The wait ends once the wall clock passes the trigger time by 1000 ms, or after 5000 ms,
        // and its result is not checked.
        AppDriver.waitUntil(() -> java.util.Calendar.getInstance().getTimeInMillis() > alarm.getTriggerAtMs() + 1000, 5000);
        // fireAlarm sends the alarm's PendingIntent as the system would.
        alarms().fireAlarm(alarm);
    }

    /**
     * The shared storage of a device, with its public folders inside it (Robolectric keeps them
     * apart); the file provider, started afresh, reads its roots there. (FileProvider keeps roots
     * in a static cache, which Robolectric does not reset between tests.)
     */
    private void freshFileProvider() throws Exception {
        // Making the parent of the public Downloads folder the external storage root puts the
        // public folders inside shared storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Clearing the static sCache forces the provider to rebuild its roots from the storage
        // directory set above.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // GET_META_DATA brings the provider's manifest meta-data, where FileProvider finds its
        // path configuration.
        Robolectric.buildContentProvider(ir.lanveto.kowsarnet.content.GenericFileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(AUTHORITY, android.content.pm.PackageManager.GET_META_DATA));
    }

    /** The user goes to the launcher: each of the app's activities on screen pauses and stops. */
    private static void leaveTheApp() {
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing the resumed activities first puts them in PAUSED, so the next loop stops them.
        for (Activity activity : monitor.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            host.callActivityOnPause(activity);
        }
        for (Activity activity : monitor.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.PAUSED)) {
            host.callActivityOnStop(activity);
        }
        // This loop stops the activities that were started but never resumed.
        for (Activity activity : monitor.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.STARTED)) {
            host.callActivityOnStop(activity);
        }
    }

    /** Waits for the app's background tasks (AsyncTask, run one after another) queued so far. */
    private static void backgroundTasksDone() {
        boolean[] done = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it; the array lets the lambda set the flag.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        assertTrue(AppDriver.waitUntil(() -> done[0], 10000));
    }

    /**
     * The sync framework binds the app's sync service and starts a sync of the account; returns
     * what the adapter reports when it has finished.
     */
    private SyncResult runSync(Account account) throws Exception {
        // create() runs the service's onCreate, and onBind then returns the adapter's binder.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The action is the one the framework binds sync adapters with.
        android.content.ISyncAdapter adapter = android.content.ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        SyncResult[] finished = new SyncResult[1];
        // The call looks as if it came from the system UID, and reset afterwards keeps later
        // binder calls from being attributed to it.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        adapter.startSync(new android.content.ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                // The adapter reports its result here when the sync ends; heartbeats are ignored.
                finished[0] = result;
            }
        }, AUTHORITY, account, new Bundle());
        org.robolectric.shadows.ShadowBinder.reset();
        // The sync runs on the adapter's own thread, so the result arrives only later.
        assertTrue(AppDriver.waitUntil(() -> finished[0] != null, 20000));
        return finished[0];
    }

    /** The texts of the circle and group lists in Home's filter bar. */
    private static String sidebar(Activity home) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.my_circles, R.id.my_groups}) {
            List<android.view.View> views = new java.util.ArrayList<>();
            views.add(home.findViewById(id));
            // The list works as a queue that grows while it is walked, so children are visited
            // breadth first; for example, a group holding two TextViews adds "A | B | ".
            for (int i = 0; i < views.size(); i++) {
                android.view.View view = views.get(i);
                if (view instanceof android.widget.TextView) {
                    out.append(((android.widget.TextView) view).getText()).append(" | ");
                } else if (view instanceof android.view.ViewGroup) {
                    for (int j = 0; j < ((android.view.ViewGroup) view).getChildCount(); j++) {
                        views.add(((android.view.ViewGroup) view).getChildAt(j));
                    }
                }
            }
        }
        return out.toString();
    }

    /** The reminder work that WorkManager holds, not yet run. */
    private static androidx.work.impl.model.WorkSpec waitingWork(androidx.work.impl.WorkManagerImpl work) {
        androidx.work.impl.model.WorkSpecDao specs = work.getWorkDatabase().workSpecDao();
        // The query runs on another thread and is joined; unfinished ids are mapped to their
        // specs, and only those still ENQUEUED are kept.
        List<androidx.work.impl.model.WorkSpec> waiting = java.util.concurrent.CompletableFuture.supplyAsync(() -> specs.getAllUnfinishedWork()
                .stream().map(specs::getWorkSpec).filter(spec -> spec.state == androidx.work.WorkInfo.State.ENQUEUED)
                .collect(Collectors.toList())).join();
        // The last of the waiting specs is returned, or null when none are waiting.
        return waiting.isEmpty() ? null : waiting.get(waiting.size() - 1);
    }

    /** The analytics events that Countly holds to send, queued or already in a request. */
    private static List<String> countlyEvents() throws Exception {
        Object countly = ly.count.android.sdk.Countly.sharedInstance();
        // Reflection reaches Countly's private connection queue and then its store.
        java.lang.reflect.Field queue = countly.getClass().getDeclaredField("connectionQueue_");
        queue.setAccessible(true);
        Object connections = queue.get(countly);
        java.lang.reflect.Method store = connections.getClass().getDeclaredMethod("getCountlyStore");
        store.setAccessible(true);
        ly.count.android.sdk.CountlyStore held = (ly.count.android.sdk.CountlyStore) store.invoke(connections);
        // Events still queued are held as JSON strings.
        List<String> all = new java.util.ArrayList<>(java.util.Arrays.asList(held.events()));
        for (String request : held.connections()) {
            // Events already in a request are URL-encoded, and decoding them lets the same
            // contains checks match.
            all.add(java.net.URLDecoder.decode(request, "UTF-8"));
        }
        return all;
    }

    /** A call to the server's API as the signed-in user (from the web site, say); the reply. */
    private String call(String endpoint, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form is read as name/value pairs, and an odd final element is ignored; ("name",
        // "Robotics club") gives "name=Robotics+club".
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.getApiUrl() + "v1/" + endpoint).openConnection();
        http.setRequestMethod("POST");
        // The token of the user the app signed in lets the call act as that user.
        http.setRequestProperty("auth_token", AppSettings.getInstance().getAuthToken());
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setDoOutput makes the connection send the form as the request body.
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, so a refused call fails the test.
        return new String(read(http.getInputStream()), StandardCharsets.UTF_8);
    }

    private static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo copies the whole stream until it ends, and the try closes it afterwards.
            stream.transferTo(out);
            return out.toByteArray();
        }
    }
}
