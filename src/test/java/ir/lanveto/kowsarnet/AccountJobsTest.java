/*
 * Robolectric tests that drive the app through AppDriver and check each job on screen and against
 * the StubServer. Each test gets fresh seed data in setUp, and AppDriver.finish tears down the
 * app's singletons afterwards. Jobs that go through the system's account service bind the app's
 * authenticator in-process. They answer it with a response stub that collects the authenticator's
 * bundles in order. Side effects on the server are checked with plain GET requests to its v1 API,
 * and dialogs are found by polling Robolectric's list of shown dialogs.
 */
package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import app.api.ApiUrls;
import ir.lanveto.kowsarnet.app.AgreementDialog2;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.ChangePasswordDialog;
import ir.lanveto.kowsarnet.app.ForceChangePasswordDialog;
import ir.lanveto.kowsarnet.app.InputDialog;
import ir.lanveto.kowsarnet.app.UpdateProfileDialog;
import ir.lanveto.kowsarnet.service.authenticator.AuthenticatorConstants;
import ir.lanveto.kowsarnet.service.authenticator.KowsarnetAuthenticatorService;
import ir.lanveto.kowsarnet.service.push_service.MyFirebaseMessagingService;
import ir.lanveto.kowsarnet.service.push_service.ParseNotificationHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * The account jobs (J3, J4, J6-J13): adding an account from the system, recovering, changing and
 * being made to change the password, the terms and profile that the server demands, the intro,
 * the settings screen, logging out and the admin's demo/production switch.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set anew in each test by setUp; serverSays and the outbox checks read it.
     */
    private StubServer server;
    /**
     * JUnit makes a new instance for each test, so this picks up the Application that Robolectric
     * made for that test.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server starts once per process, but its data is reset here, so users such as bob and
        // erin begin each test in their seeded state.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // Waits for the app's background threads to go quiet before dropping its singletons, so no
        // request from this test lands in the next one.
        AppDriver.finish();
    }

    // J3
    @Test
    public void theSystemsAddAccountLeadsThroughTheLoginAndGetsTheAccount() throws Exception {
        // Slot 0 receives the authenticator's first answer and slot 1 the later one (from the
        // login activity, or an error), as systemResponse sorts them.
        Bundle[] results = new Bundle[2];
        IAccountAuthenticator authenticator = bindAuthenticator();
        // The authenticator does not add the account itself; its first answer is a bundle whose
        // KEY_INTENT names the login screen.
        authenticator.addAccount(systemResponse(results), AuthenticatorConstants.accountType, AuthenticatorConstants.authTokenType, null, new Bundle());
        Intent login = results[0].getParcelable(AccountManager.KEY_INTENT);
        Activity screen = AppDriver.launch(login);
        AppDriver.typeLogin(screen, "dave", "dave-pass");
        // The login activity reports to the same response object once the server accepts dave,
        // which fills slot 1.
        assertTrue(AppDriver.waitUntil(() -> results[1] != null, 20000));
        assertEquals("dave", results[1].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("dave", AccountManager.get(app).getAccountsByType(AuthenticatorConstants.accountType)[0].name);
        // After reporting, the login screen starts another activity; its arrival shows the flow
        // did not stop at the login screen.
        assertNotNull(AppDriver.awaitNextActivity(10000));
    }

    // J3 rule: one account only
    @Test
    public void aSecondAccountIsRefused() throws Exception {
        // Bob's account already exists before the system asks for another one.
        AppDriver.logIn("bob", "bob-pass");
        Bundle[] results = new Bundle[2];
        bindAuthenticator().addAccount(systemResponse(results), AuthenticatorConstants.accountType, AuthenticatorConstants.authTokenType, null, new Bundle());
        Activity screen = AppDriver.launch(results[0].getParcelable(AccountManager.KEY_INTENT));
        // The login screen finishes as soon as it is created, because an account is already
        // present.
        assertTrue(screen.isFinishing());
        // The refusal comes through onError, which systemResponse stores as ERR_MSG in slot 1.
        assertEquals(app.getString(R.string.account_already_exist), results[1].getString("ERR_MSG"));
        assertEquals(1, AccountManager.get(app).getAccounts().length);
    }

    // J3 rule: asked for a token it no longer holds, the authenticator logs in again with the stored password
    @Test
    public void aLostTokenIsRenewedWithTheStoredPassword() throws Exception {
        // Logging in stores both a token and bob's password for the account.
        AppDriver.logIn("bob", "bob-pass");
        AccountManager accounts = AccountManager.get(app);
        Account bob = accounts.getAccounts()[0];
        String lost = accounts.peekAuthToken(bob, AuthenticatorConstants.authTokenType);
        // Once invalidated, the token is no longer cached by AccountManager, so the authenticator
        // has to obtain a new one.
        accounts.invalidateAuthToken(AuthenticatorConstants.accountType, lost);
        Bundle[] results = new Bundle[2];
        bindAuthenticator().getAuthToken(systemResponse(results), bob, AuthenticatorConstants.authTokenType, new Bundle());
        // The result is read without waiting, so the authenticator must answer getAuthToken
        // synchronously through the response.
        String token = results[0].getString(AccountManager.KEY_AUTHTOKEN);
        assertFalse(lost.equals(token));
        // The server confirms that the new token belongs to bob, not merely that it differs from
        // the lost one.
        assertTrue(serverSays("user/profile?auth_token=" + token).contains("\"username\":\"bob\""));
    }

    // J4
    @Test
    public void aForgottenPasswordIsSentToTheUsersEmail() {
        // The user name must be typed on the login screen before the recovery screen opens;
        // recoveryWithoutAUserNameStaysOnTheLoginScreen covers the other case.
        Activity login = AppDriver.startApp();
        ((EditText) login.findViewById(R.id.username)).setText("carol");
        login.findViewById(R.id.forget_password).performClick();
        Activity forget = AppDriver.nextActivity();
        forget.findViewById(R.id.reset_via_email).performClick();
        InputDialog input = awaitDialog(InputDialog.class);
        ((EditText) input.findViewById(R.id.input_text)).setText("carol@example.org");
        input.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The recovery screen finishes only after the server has answered.
        assertTrue(AppDriver.waitUntil(forget::isFinishing, 20000));
        assertEquals(app.getString(R.string.message_your_password_will_be_sent_to_you), ShadowToast.getTextOfLatestToast());
        // The server's outbox records each mail it would send; the assertion message prints the
        // whole outbox if the check fails.
        assertTrue(server.getOutbox().toString(), server.getOutbox().get(0).startsWith("email to carol@example.org: Your new password for carol"));
    }

    // J4 rules: an address not the user's is refused by the server and the screen stays; a malformed one is not sent
    @Test
    public void aWrongOrMalformedAddressGetsNoPassword() {
        // Uses the SMS route, whose input is a mobile number.
        Activity login = AppDriver.startApp();
        ((EditText) login.findViewById(R.id.username)).setText("carol");
        login.findViewById(R.id.forget_password).performClick();
        Activity forget = AppDriver.nextActivity();
        forget.findViewById(R.id.reset_by_sms).performClick();
        InputDialog input = awaitDialog(InputDialog.class);
        ((EditText) input.findViewById(R.id.input_text)).setText("no-number");
        input.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A malformed number is rejected in the dialog itself, which stays open without calling
        // the server.
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.input_text)).setText("09120000000");
        // This number is well formed, so it reaches the server, which refuses it for carol.
        input.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The toast shows the server's own message text.
        assertTrue(AppDriver.waitUntil(() -> "This mobile number does not belong to the user.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(forget.isFinishing());
        // Neither attempt produced a message to anyone.
        assertTrue(server.getOutbox().isEmpty());
    }

    // J4 rule: recovery needs the user name typed first
    @Test
    public void recoveryWithoutAUserNameStaysOnTheLoginScreen() {
        // The user-name field is left empty.
        Activity login = AppDriver.startApp();
        login.findViewById(R.id.forget_password).performClick();
        // No activity is started, so nextActivity returns null.
        assertEquals(null, AppDriver.nextActivity());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.username_hint)));
    }

    /** J6, J7, J8: erin must accept the terms, then change her password, then complete her profile. */
    @Test
    public void theServersDemandsAreMetInTurnOnTheHomeScreen() throws Exception {
        // Erin is seeded with three pending demands, which the server reports one per request.
        Activity home = AppDriver.logIn("erin", "erin-pass");
        // a demand that came while the screen was not yet resumed waits for the next request
        AppDriver.swipeToRefresh(home.findViewById(R.id.swipe_refresh_layout));
        // A refresh is a request, so the first demand, accepting the terms, arrives with it.
        Dialog terms = awaitDialog(AgreementDialog2.class);
        assertTrue(AppDriver.texts(terms.getWindow().getDecorView()).contains("Terms of use"));
        assertFalse(terms.findViewById(R.id.btnAgreement).isEnabled()); // not before the box is ticked
        terms.findViewById(R.id.chkAgreement).performClick();
        terms.findViewById(R.id.btnAgreement).performClick();
        // The dialog closes only after the server has recorded the acceptance.
        assertTrue(AppDriver.waitUntil(() -> !terms.isShowing(), 20000));

        // Each refresh brings the next demand once the previous one is met.
        AppDriver.swipeToRefresh(home.findViewById(R.id.swipe_refresh_layout));
        Dialog password = awaitDialog(ForceChangePasswordDialog.class);
        // The password demand cannot be dismissed.
        assertFalse(shadowOf(password).isCancelable());
        ((EditText) password.findViewById(R.id.new_password)).setText("erinerin"); // too weak: letters only
        // Runs 100 ms of the app's delayed messages before the button's state is read.
        AppDriver.advance(100);
        assertFalse(password.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) password.findViewById(R.id.new_password)).setText("erin-new-1");
        ((EditText) password.findViewById(R.id.repeat_new_password)).setText("erin-new-1");
        // A password with a non-letter, repeated identically, enables OK.
        assertTrue(AppDriver.waitUntil(() -> password.findViewById(R.id.btn_ok).isEnabled(), 5000));
        password.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppDriver.waitUntil(() -> !password.isShowing(), 20000));
        // A response beginning with status 0 means the server accepts the new password.
        assertTrue(serverSays("auth/gettoken?username=erin&password=erin-new-1").startsWith("{\"status\":0,"));

        AppDriver.swipeToRefresh(home.findViewById(R.id.swipe_refresh_layout));
        // The profile dialog fills itself from the server; the seeded city, Riverton, appearing
        // shows the load has finished.
        UpdateProfileDialog profile = awaitDialog(UpdateProfileDialog.class);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(profile.getWindow().getDecorView()).contains("Riverton"), 20000));
        profile.getButton(Dialog.BUTTON_POSITIVE).performClick(); // the mobile number is required
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Enter a valid Mobile number"));
        assertTrue(profile.isShowing());
        ((EditText) profile.findViewById(0)).setText("5550104");
        profile.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> !profile.isShowing(), 20000));
        // A token fetched with the new password shows the change persisted on the server.
        String settings = serverSays("global/initialize?auth_token=" + token("erin", "erin-new-1"));
        // update_profile_info false means the server no longer demands the profile.
        assertTrue(settings, settings.startsWith("{\"status\":0,") && settings.contains("\"update_profile_info\":false"));
    }

    // J9
    @Test
    public void theIntroFromTheDrawerShowsItsPagesAndReturnsHome() {
        // Bob has already passed the intro, so it is opened from the drawer here.
        Activity home = AppDriver.logIn("bob", "bob-pass");
        Activity intro = AppDriver.fromDrawer(home, R.id.introduction);
        assertTrue(AppDriver.screen(intro), AppDriver.screen(intro).contains(app.getString(R.string.intro_title_1)));
        // Each Next tap is followed by a second of the app's clock so the page change can finish;
        // four taps reach the page of new changes.
        for (int page = 0; page < 4; page++) {
            intro.findViewById(R.id.next).performClick();
            AppDriver.advance(1000);
        }
        assertTrue(AppDriver.screen(intro).contains(app.getString(R.string.new_changes)));
        WebView notes = intro.findViewById(R.id.webView);
        // The release notes are loaded with loadDataWithBaseURL, and the shadow keeps the last
        // data passed in.
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("What is new in this version"));
        // Taps Done, or Skip when Done is not shown.
        Activity next = AppDriver.passIntro(intro);
        assertEquals("HomeActivity", next.getClass().getSimpleName());
        // Passing the intro clears the flag that would show it again.
        assertFalse(AppSettings.getInstance().shouldShowIntro());
    }

    // J10
    @Test
    public void loggingOutFromTheSettingsRemovesTheAccountAndShowsTheLogin() {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        Activity settings = AppDriver.fromDrawer(home, R.id.setting);
        settings.findViewById(R.id.setting_logout).performClick();
        // Logging out asks for confirmation first.
        AppDriver.shownDialog().findViewById(R.id.positive_btn).performClick();
        Activity login = AppDriver.awaitNextActivity(10000);
        assertEquals("AuthenticatorActivity", login.getClass().getSimpleName());
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        // The stored token becomes the empty string.
        assertEquals("", AppSettings.getInstance().getAuthToken());
    }

    // J11, J12
    @Test
    public void thePasswordIsChangedFromTheSettings() throws Exception {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        Activity settings = AppDriver.fromDrawer(home, R.id.setting);
        // Checks the settings screen is showing before tapping into it.
        assertTrue(AppDriver.screen(settings), AppDriver.screen(settings).contains(app.getString(R.string.setting_logout)));
        settings.findViewById(R.id.setting_change_password).performClick();
        ChangePasswordDialog dialog = awaitDialog(ChangePasswordDialog.class);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Change your password"));
        ((EditText) dialog.findViewById(R.id.old_password)).setText("bob-pass");
        ((EditText) dialog.findViewById(R.id.new_password)).setText("bob-new-1");
        ((EditText) dialog.findViewById(R.id.repeat_new_password)).setText("bob-new-1");
        // Lets the dialog's delayed messages run before OK is tapped.
        AppDriver.advance(100);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppDriver.waitUntil(() -> !dialog.isShowing(), 20000));
        // The server accepts the new password.
        assertTrue(serverSays("auth/gettoken?username=bob&password=bob-new-1").startsWith("{\"status\":0,"));
        // The password kept in AppSettings is the new one.
        assertEquals("bob-new-1", AppSettings.getInstance().getPassword());
    }

    // J11 rules: a wrong current password is refused by the server; new passwords that differ are not sent
    @Test
    public void aWrongCurrentOrUnmatchedNewPasswordChangesNothing() throws Exception {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        Activity settings = AppDriver.fromDrawer(home, R.id.setting);
        settings.findViewById(R.id.setting_change_password).performClick();
        ChangePasswordDialog dialog = awaitDialog(ChangePasswordDialog.class);
        ((EditText) dialog.findViewById(R.id.old_password)).setText("bob-pass");
        ((EditText) dialog.findViewById(R.id.new_password)).setText("bob-new-1");
        ((EditText) dialog.findViewById(R.id.repeat_new_password)).setText("bob-new-2");
        // Lets the dialog's delayed messages run before OK is tapped.
        AppDriver.advance(100);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The toast is read without waiting, so the mismatch is caught in the dialog before any
        // request is made.
        assertEquals(app.getString(R.string.message_new_password_conflict), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.old_password)).setText("not-bobs");
        ((EditText) dialog.findViewById(R.id.repeat_new_password)).setText("bob-new-1");
        // The new passwords now match, so this request reaches the server with the wrong current
        // password.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppDriver.waitUntil(() -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A refusal leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        // The old password still works, so neither attempt changed it.
        assertTrue(serverSays("auth/gettoken?username=bob&password=bob-pass").startsWith("{\"status\":0,"));
    }

    // J12: notifications turned off in the settings; a push that comes then shows nothing
    @Test
    public void notificationsTurnedOffInTheSettingsShowNoPush() {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        Activity settings = AppDriver.fromDrawer(home, R.id.setting);
        settings.findViewById(R.id.setting_notifications).performClick();
        Activity notify = AppDriver.nextActivity();
        notify.findViewById(R.id.chvIsNotify).performClick();
        // Done saves the switch and closes the screen.
        shadowOf(notify).clickMenuItem(R.id.action_done);
        assertTrue(notify.isFinishing());
        assertFalse(AppSettings.getInstance().isActiveNotify());
        // Builds the same message a push delivery brings, an action plus extras, with the comment
        // payload as JSON under data.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push_id", "p1").putExtra("channel", "")
                .putExtra("data", "{\"type\":\"comment\",\"notify\":true,\"alert\":\"One\",\"uri\":\"post_view://1\"}");
        // The messaging service hands the push on by starting ParseNotificationHandler, which
        // appears as the application's next started service.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(AppDriver.waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000));
        // The handler is started from the exact intent that the messaging service sent.
        org.robolectric.android.controller.ServiceController<ParseNotificationHandler> handler =
                Robolectric.buildService(ParseNotificationHandler.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the system's worker thread of the handler has handled the push
        shadowOf((android.os.Looper) org.robolectric.util.ReflectionHelpers.getField(handler.get(), "mServiceLooper")).idle();
        // Destroying the handler ends the worker looper that the step above ran.
        handler.destroy();
        // With notifications off, the push posted nothing.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size());
    }

    // J13
    @Test
    public void theAdminSwitchesToTheDemoServerAndTheHeaderIsReloaded() throws Exception {
        // Alice is an admin, and her session starts on the production setting, so the switch is
        // checked.
        Activity home = AppDriver.logIn("alice", "alice-pass");
        Switch demo = home.findViewById(R.id.switchDemo);
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertTrue(demo.isChecked());
        // Her name is changed on the server first, so the header can only show it if it reloads
        // after the switch.
        serverSays("user/saveProfile?name=Alice+Moreau&auth_token=" + token("alice", "alice-pass"));
        demo.performClick();
        // The click moves the app to the demo setting.
        assertFalse(AppSettings.getInstance().isKowsarnet());
        TextView header = home.findViewById(R.id.drawer_user_name);
        // The header ends with the server's new name, which shows it was reloaded.
        assertTrue(AppDriver.waitUntil(() -> header.getText().toString().endsWith(" Alice Moreau"), 20000));
        // The property set by startServer overrides the API address; removing it lets getV1ApiUrl
        // report the demo address the app chose.
        String stub = System.clearProperty("kowsarnet.api.url");
        try {
            assertTrue(ApiUrls.getV1ApiUrl().startsWith("http://demo."));
        } finally {
            // Restored in any case, so later requests in this process still reach StubServer.
            System.setProperty("kowsarnet.api.url", stub);
        }
    }

    // J13 rule: only an admin sees the switch
    @Test
    public void aMemberDoesNotSeeTheServerSwitch() {
        Activity home = AppDriver.logIn("bob", "bob-pass");
        // For a member, the switch is not just hidden but takes no space.
        assertEquals(View.GONE, home.findViewById(R.id.switchDemo).getVisibility());
    }

    /** The app's authenticator as the system binds it (the system holds ACCOUNT_MANAGER). */
    private IAccountAuthenticator bindAuthenticator() {
        // The app is given ACCOUNT_MANAGER, as the system holds it when it binds an authenticator.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
        // Creates the authenticator service and binds it with the action the system uses for
        // authenticators.
        android.os.IBinder binder = Robolectric.buildService(KowsarnetAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        // In the same process, asInterface returns the local implementation, so the calls below
        // run directly on the test's thread.
        return IAccountAuthenticator.Stub.asInterface(binder);
    }

    /** The system's side of an account request: the authenticator's first answer, then the activity's. */
    private static IAccountAuthenticatorResponse systemResponse(Bundle[] results) {
        return new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                // The first result goes to slot 0 and every later one to slot 1; a third result
                // would overwrite the second.
                results[results[0] == null ? 0 : 1] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                // Errors land in slot 1 as a bundle, so tests read a refusal the same way as a
                // result.
                results[1] = new Bundle();
                results[1].putString("ERR_MSG", message);
            }
        };
    }

    /** Waits for a dialog of the type to show (progress dialogs come and go over it); returns it. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T awaitDialog(Class<T> type) {
        // A one-element array, so the lambda can hand back what it finds.
        Dialog[] found = new Dialog[1];
        assertTrue(type.getSimpleName(), AppDriver.waitUntil(() -> {
            // Each poll scans every dialog shown so far; the last showing match in the list is
            // kept, since progress dialogs may have come and gone.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (type.isInstance(d) && d.isShowing())
                    found[0] = d;
            return found[0] != null;
        }, 20000));
        // Only instances of the requested type are ever stored in found.
        return (T) found[0];
    }

    /** A token of the user, from the server. */
    private String token(String user, String password) throws java.io.IOException {
        // The regex matches the whole body and keeps the value of "result"; for
        // {"status":0,"result":"abc"} it returns abc, and with no result key the body comes back
        // unchanged.
        return serverSays("auth/gettoken?username=" + user + "&password=" + password).replaceAll(".*\"result\":\"([^\"]*)\".*", "$1");
    }

    /** What the stand-in server answers to a plain GET of the endpoint (with its query). */
    private String serverSays(String endpoint) throws java.io.IOException {
        // The query is used exactly as given, without URL encoding, so callers write a space as +
        // themselves, as in Alice+Moreau.
        try (java.io.InputStream in = new java.net.URL(server.getApiUrl() + "v1/" + endpoint).openStream()) {
            // The response body is read in full and decoded as UTF-8.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
