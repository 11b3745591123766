/*
 * Robolectric tests that log in on the real login screen against the in-process Server, then check
 * the home screen: tab switching, converting points to credit, the startup fetches, a band reply
 * with no countries, speed-call labels and the survey popup. The static helpers are shared with
 * the other test classes. account() starts Server, grants permissions, brings up each provider the
 * package declares and stores the SIM number, so it must run before login() or loginController().
 * The login helpers fill in the form and build the home activity from the intent the login screen
 * starts. waitUntil, started and count then pump the main looper and read back intents and
 * cursors.
 */
package com.priralio.GCAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.ContactsListActivity;
import com.priralio.GCAClient.contacts.ContactsListTest;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.contacts.RecentCallsTest;
import com.priralio.GCAClient.contacts.TwelveKeyDialer;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import server.Server;

/** J8, J9: the home screen after login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    public static final String ID = "kim@gmail.com";

    /**
     * Polls cond up to 300 rounds, each advancing the main looper's clock by 100 ms and sleeping
     * 20 ms so background threads can post results. At most that is about 6 s of real time and 30
     * s of looper time. It returns silently when the rounds run out, so the caller's next
     * assertion is what reports a timeout.
     */
    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The server stand-in's answers by service, for a case that changes one for a while. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> endpoints() throws Exception {
        // Reads Server's private static map by reflection, so get(null) needs no instance. The map
        // returned is the live one, so a caller that removes an entry must put it back, as
        // DialerTest does in a finally block.
        Field field = Server.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(null);
    }

    /** The server stand-in with kim's account, the granted app with its providers up, kim's Korean SIM number stored. */
    public static Server.Account account() throws Exception {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Start.INSTALL_TIME_PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        // Acquiring and closing a client for each provider in the package info makes Robolectric
        // create it, so later inserts and queries on its URIs find it registered.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(p.authority).close();
        }
        SettingUtil.setCtnNumber(app, "01012345678"); // the SIM's number, as the launcher stores it
        // The country code pairs with the stored SIM number, and the account below is added with
        // the same pair so the app's number and the server's agree.
        SettingUtil.setNcode(app, "82");
        // The password is stored as hash() makes it, while login() types the plain "secret12".
        return Server.addAccount(ID, hash("secret12"), "82", "01012345678");
    }

    /**
     * Uses the app's own hasher so the stored form matches what the app produces. GetSha512 must
     * run before getResult.
     */
    static String hash(String password) {
        Sha512Hasher h = new Sha512Hasher();
        h.GetSha512(password);
        return h.getResult();
    }

    /** Logs kim in on the login screen as the user does and opens the home screen it starts. */
    public static DialtactsActivity login() throws Exception {
        return loginController().get();
    }

    public static ActivityController<DialtactsActivity> loginController() throws Exception {
        // setup() takes the login activity through create, start and resume.
        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class).setup().get();
        // Drains every activity started during setup, so the wait below sees only the one the
        // login button starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText("kim");
        login.findViewById(R.id.domain_btn).performClick();
        // Picks index 1 of the domain chooser dialog that the domain button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("secret12");
        login.findViewById(R.id.login_btn).performClick();
        // A one-element array is used because the lambda can only capture effectively final
        // locals. The lambda stores the intent it finds so it survives the wait.
        Intent[] home = new Intent[1];
        waitUntil(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Builds home from the login's own intent so its extras arrive. The controller is returned
        // so callers can drive the lifecycle further.
        return Robolectric.buildActivity(DialtactsActivity.class, home[0]).setup();
    }

    /**
     * Assumes the view with this id exists and is a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSwitchAndTheDrawerConvertsPointsToCredit() throws Exception {
        Server.Account kim = account();
        kim.credit = 12.5;
        kim.point = 15;
        DialtactsActivity home = login();
        // After login the keypad tab is the current child activity.
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof TwelveKeyDialer);
        home.findViewById(R.id.tab_menu_1).performClick();
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof ContactsListActivity);
        // Credit shows with two decimals, so 12.5 becomes "$ 12.50" and 15 points become "P
        // 15.00".
        assertEquals("$ 12.50", text(home, R.id.credit_value));
        assertEquals("P 15.00", text(home, R.id.bp_value));

        home.findViewById(R.id.change_btn).performClick();
        // One conversion moves 10 points: 15 − 10 = 5 points and 12.5 + 10 = 22.5 credit. The text
        // is polled because the reply arrives asynchronously.
        waitUntil(() -> text(home, R.id.bp_value).equals("P 5.00"));
        assertEquals("$ 22.50", text(home, R.id.credit_value));
        // A delta of 0 is used because point is a double.
        assertEquals(5, kim.point, 0);
        home.findViewById(R.id.change_btn).performClick(); // under 10 points the help explains why, nothing is sent
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_bp_help_area).getVisibility());
        assertEquals(5, kim.point, 0);
    }

    @Test
    public void startFetchesBandsHolidaysAddressesBannerAndRegistersForPush() throws Exception {
        Server.Account kim = account();
        Server.addBand("82", "Korea", "900", "1800", "Seoul");
        Server.addHoliday("KR", 2026, 12, 25, "Christmas", "");
        Server.addBanner("Call home for less", "http://banner.example/1");
        Map<String, String> bob = new HashMap<>(); // kim's address book on the server holds Bob
        bob.put("id", ID);
        bob.put("password", kim.password);
        bob.put("type", "1");
        bob.put("name", "Bob");
        bob.put("telno", "01077778888");
        bob.put("ncode", "82");
        bob.put("gcid", "bob");
        Application app = RuntimeEnvironment.getApplication();
        // Prepared before opening the HTTPS connection that seeds the server's address book.
        SettingUtil.installDefaultCertificate(app);
        HttpURLConnection post = SettingUtil.openConnection("https://api.example/gc/app/GCMAddressEdit.pcms");
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(SettingUtil.buildQueryString(bob).getBytes(StandardCharsets.UTF_8));
        // A 200 answer means the entry is stored before login triggers the address download.
        assertEquals(200, post.getResponseCode());

        DialtactsActivity home = login();
        // Skips the other services login started until the push registration intent. This would
        // throw if none with that action was started.
        Intent registration = shadowOf(app).getNextStartedService();
        while (!"com.google.android.c2dm.intent.REGISTRATION".equals(registration.getAction())) {
            registration = shadowOf(app).getNextStartedService();
        }
        // Delivers the registration intent to GCMIntentService the way the platform would. This is
        // what should send the registration id checked below to the server.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        ContactsDataManager contacts = new ContactsDataManager(app);
        // Waits for all three asynchronous results together: the friend row, a non-empty push id
        // and the banner text.
        waitUntil(() -> count(contacts.getFrends()) == 1 && !kim.pushId.isEmpty()
                && text(home, R.id.text_banner).equals("Call home for less"));

        // Each fetched table holds exactly the one row added to Server above.
        assertEquals(1, count(app.getContentResolver().query(GBContactsCountryProvider.CONTENT_URI_BAND_INFO_UN, null, null, null, null)));
        assertEquals(1, count(app.getContentResolver().query(GBContactsCountryProvider.CONTENT_URI_HOLIDAY_UN, null, null, null, null)));
        assertEquals(1, count(contacts.getFrends()));
        assertEquals(registration.getStringExtra("registration_id"), kim.pushId);
        home.findViewById(R.id.text_banner).performClick();
        // Clicking the banner starts a VIEW intent carrying the banner's link.
        assertEquals(Uri.parse("http://banner.example/1"), started(Intent.ACTION_VIEW).getData());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bandReplyWithNoCountriesLeavesTheHomeUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ContactsDataManager(app).setDBVersion("201711301421"); // installed before: the country database is current
        account();
        new CountryDataManager(app).setBandInfoVersion("0"); // an earlier reply's version; the server now lists no bands
        // Empties Server's private band list so the reply lists no countries. The list is restored
        // in finally even if an assertion fails.
        Field field = Server.class.getDeclaredField("bands");
        field.setAccessible(true);
        List<String[]> bands = (List<String[]>) field.get(null);
        List<String[]> held = new ArrayList<>(bands);
        bands.clear();
        try {
            DialtactsActivity home = login();
            // The stored band version moving off "0" shows the empty reply was processed.
            waitUntil(() -> !"0".equals(new CountryDataManager(app).getBandInfoVerion()));

            assertFalse("0".equals(new CountryDataManager(app).getBandInfoVerion()));
            // The empty reply must not close the home screen.
            assertFalse(home.isFinishing());
        } finally {
            bands.addAll(held);
        }
    }

    @Test
    public void aRecentCallToAContactWithoutANameShowsItsNumberAmongTheSpeedCalls() throws Exception {
        Server.Account kim = account();
        Application app = RuntimeEnvironment.getApplication();
        new ContactsDataManager(app).setContactsVersion(String.valueOf(kim.bookVersion)); // the friends are current
        // A friend row with a null name, whose number matches the recent call below once the 82
        // prefix is added.
        app.getContentResolver().insert(GBContactsProvider.CONTENT_URI_FRIENDS, ContactsListTest.friend(14, null, "1044445555", ""));
        app.getContentResolver().insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, RecentCallsTest.voipCall("821044445555", "82", "kr", ID, ""));

        DialtactsActivity home = login();
        // With no name to show, the first speed-call slot shows the call's full number.
        assertEquals("821044445555", text(home, R.id.speedcall_name_1));
    }

    @Test
    public void homeShowsTheServersSurveyAndAnswersIt() throws Exception {
        Server.Account kim = account();
        Server.addSurvey("2", "3", "1.How is the call quality?", "1.Good|2.Bad");
        DialtactsActivity home = login();
        View popup = home.findViewById(R.id.research_popup_area);
        // The survey arrives asynchronously, so the test waits for its popup.
        waitUntil(() -> popup.getVisibility() == View.VISIBLE);
        // The "1." numbering is stripped from the question text.
        assertEquals("How is the call quality?", text(home, R.id.research_qeust_txt));
        ListView choices = home.findViewById(R.id.research_choice_list);
        // The "|"-separated answer string gives two choices.
        assertEquals(2, choices.getAdapter().getCount());

        // Selects the second choice, at position 1.
        choices.performItemClick(null, 1, 1);
        home.findViewById(R.id.research_ok_btn).performClick();
        // Confirming hides the popup and credits the account with the survey's points.
        waitUntil(() -> popup.getVisibility() == View.GONE && kim.point == 3);
        assertEquals(3, kim.point, 0); // the answered survey's points
    }

    /** The next activity the app asked for with this action or class, skipping others. */
    public static Intent started(String actionOrClass) {
        // Each read consumes an intent, so the ones skipped here are gone for later calls. Returns
        // null once none are left.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(i.getAction())
                    || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static int count(Cursor c) {
        // Gives -1 for a null cursor, so an assertion can tell a failed query from an empty one.
        // The cursor is closed either way.
        int n = c == null ? -1 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }
}
