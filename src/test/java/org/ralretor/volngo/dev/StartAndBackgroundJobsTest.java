package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quickblox.auth.session.QBSessionManager;

import io.paperdb.Paper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScChangePasswordActivity;
import org.ralretor.volngo.dev.Activities.ScDeepLinkActivity;
import org.ralretor.volngo.dev.Activities.ScDialogActivity;
import org.ralretor.volngo.dev.Activities.ScEventDetailActivity;
import org.ralretor.volngo.dev.Activities.ScIncentiveSupplierActivity;
import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.Activities.ScRatingsVolunteerAddActivity;
import org.ralretor.volngo.dev.Activities.ScSocialCvActivity;
import org.ralretor.volngo.dev.Activities.ScViewQrCodeActivity;
import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Services.ScFcmListenerService;
import org.ralretor.volngo.dev.Services.ScInstanceIDListenerService;
import org.ralretor.volngo.dev.Services.ScRegistrationIntentService;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start, links, pushes, beacons and network state. */
@RunWith(RobolectricTestRunner.class)
public class StartAndBackgroundJobsTest extends AppTestSupport {
    private static final String FOOD_DRIVE = "650000000000000000000001";

    /**
     * Paper keeps its books (with their folders), JobIntentService its job queues (with their
     * JobScheduler) and the beacon stand-in its connected managers (with their app) in static fields
     * across the tests of a run: an earlier test's login, jobs and beacon listeners would still be
     * there. Each test here starts from a new device.
     */
    @Before
    public void forgetEarlierDevices() throws Exception {
        for (Field field : new Field[]{Paper.class.getDeclaredField("mBookMap"), JobIntentService.class.getDeclaredField("sClassWorkEnqueuer")}) {
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        Field beaconManagers = BeaconManager.class.getDeclaredField("CONNECTED");
        beaconManagers.setAccessible(true);
        ((List<?>) beaconManagers.get(null)).clear();
    }

    /** The chat connection and the chats the app keeps would outlive the test otherwise. */
    @After
    public void forgetTheChat() {
        ScMessagingUtils.getInstance().destroy();
        QBSessionManager.getInstance().setActiveSession(null);
        Paper.book("SC_MESSAGING").destroy();
    }

    /** A volunteer's start loads the settings lists and opens the first pending rating. */
    @Test
    public void volunteerStartCachesSettingsAndOpensThePendingRating() {
        ScMainActivity main = startLoggedIn("vera@volunteer.test", "volunteer123");

        awaitStarted(main, ScRatingsVolunteerAddActivity.class);
        await(() -> ScSharedPreferencesManager.getFromSharedPreferences(main, "SC_ROLES_PREFERENCES", ScSettingsDataModel[].class) != null);
        assertEquals(List.of(main.getString(R.string.nav_home), main.getString(R.string.nav_search),
                main.getString(R.string.nav_planner), main.getString(R.string.nav_message),
                main.getString(R.string.nav_me)), tabTitles(main));
    }

    /** NGO staff get the NGO tabs, opening on check-in. */
    @Test
    public void ngoStaffStartShowsTheNgoTabs() {
        ScMainActivity main = startLoggedIn("staff@harbour.test", "ngostaff123");

        assertEquals(List.of(main.getString(R.string.nav_checkin), main.getString(R.string.nav_message),
                main.getString(R.string.nav_volunteers), main.getString(R.string.nav_hours),
                main.getString(R.string.nav_me)), tabTitles(main));
        assertEquals(R.id.action_checkin, ScConstants.currentTabId);
    }

    /** A newer version marked forced asks for the update with no "later" and opens the store. */
    @Test
    public void forcedUpdateOffersOnlyTheStore() {
        JsonObject version = server.db.getAsJsonObject("settings").getAsJsonObject("version");
        version.addProperty("ver", "99.0");
        version.addProperty("forceUpdate", true);
        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class).setup().get();

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.APP_UPDATE_DESC), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(main.getPackageName()));
        assertTrue(dialog.isShowing());
    }

    /** A session whose password the server has since expired opens the forced password change. */
    @Test
    public void startWithAnExpiredPasswordOpensTheForcedChange() {
        startLoggedIn("vera@volunteer.test", "volunteer123");
        server.find("users", 4101).addProperty("must_change_password", true);

        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        Intent change = awaitStarted(main, ScChangePasswordActivity.class);
        ScChangePasswordActivity screen = Robolectric.buildActivity(ScChangePasswordActivity.class, change).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_sc_change_password_tv_password_expired).getVisibility());
    }

    /** Each kind of web link opens the main screen and, above it, its own screen. */
    @Test
    public void webLinksOpenTheirScreens() {
        // The app takes job and event ids of nine digits only (ScLinkUtils), unlike the seed's.
        String site = "https://www.volngo.example/";
        Map<String, Class<? extends Activity>> links = new LinkedHashMap<>();
        links.put(site + "job/detail/700100001", ScJobDetailActivity.class);
        links.put(site + "event/detail/800100001", ScEventDetailActivity.class);
        links.put(site + "ngo/jobs/harbour", ScNgoProfileActivity.class);
        links.put(site + "claimcomplete/CLAIM42", ScSocialCvActivity.class);
        links.put(site + "signupLogin?utm_source=harbour", ScLoginSignupActivity.class);
        links.put(site + "incentivemulti/1", ScIncentiveSupplierActivity.class);
        links.put("ralretor://qrcode", ScViewQrCodeActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> link : links.entrySet()) {
            List<String> started = openLink(link.getKey());
            assertEquals(link.getKey(), List.of(ScMainActivity.class.getName(), link.getValue().getName()), started);
        }
        openLink(site + "job/detail/700100001?source=harbour");
        assertEquals("700100001", ScDataHolder.getInstance().getHolderStatus());
    }

    /**
     * The app's own links, a corporate site's job link and a parent's consent link: each
     * opens its screen above the main one with what that screen reads, or the browser.
     */
    @Test
    public void appCorporateAndConsentLinksOpenTheirScreensWithTheirData() {
        String main = ScMainActivity.class.getName();
        ScDataHolder holder = ScDataHolder.getInstance();
        assertEquals(List.of(main, ScJobDetailActivity.class.getName()), openLink("ralretor://job/700100001"));
        assertEquals("700100001", holder.getHolderStatus());
        assertEquals(Boolean.FALSE, holder.getData(ScJobDetailActivity.DATA_IS_LOGIN_REQUIRED));
        assertEquals(List.of(main), openLink("ralretor://job/7001"));
        assertEquals(List.of(main, ScEventDetailActivity.class.getName()), openLink("ralretor://event/800100001"));
        assertEquals("800100001", holder.getHolderStatus());
        assertEquals(List.of(main, ScSocialCvActivity.class.getName()), openLink("ralretor://cv-add/CLAIM42"));
        assertEquals("LAUNCH_LINK_ACCOUNT_ACTIVITY", holder.getHolderStatus());
        assertEquals("CLAIM42", holder.getHolderString());
        String consent = "https://www.volngo.example/parent/consent/approval/P77";
        assertEquals(List.of(main, consent), openLink(consent));

        // A job on a corporate site (host "<source>.c.") is looked up at that source and, logged out, asks for a login first.
        assertEquals(List.of(main, ScJobDetailActivity.class.getName()), openLink("https://harbour.c.volngo.example/job/detail/700100001"));
        assertEquals("700100001", holder.getHolderStatus());
        assertEquals("harbour", holder.getData(ScJobDetailActivity.DATA_JOB_SOURCE));
        ScJobDetailActivity job = Robolectric.buildActivity(ScJobDetailActivity.class).setup().get();
        awaitStarted(job, ScLoginSignupActivity.class);
    }

    /** An activation link reaches the main screen, which activates the account on the server. */
    @Test
    public void activationLinkActivatesTheAccount() {
        JsonObject vera = server.find("users", 4101);
        vera.addProperty("is_activated", false);
        vera.addProperty("activation_code", "A1B2C3");

        ScDeepLinkActivity link = Robolectric.buildActivity(ScDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.volngo.example/users/activate/4101?actcode=A1B2C3"))).setup().get();
        Intent main = shadowOf(link).getNextStartedActivity();
        ScMainActivity mainScreen = Robolectric.buildActivity(ScMainActivity.class, main).setup().get();

        await(() -> vera.get("is_activated").getAsBoolean());
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && mainScreen.getString(R.string.MSG_ACCOUNT_ACTIVATED).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));

        // The same link again, then a wrong code on an account not activated: the server's answers show in words.
        int[] answers = {R.string.MSG_ACCOUNT_ALREADY_ACTIVATED, R.string.ERROR_INVALID_ACTIVATION_CODE};
        for (int answer : answers) {
            vera.addProperty("is_activated", answer == R.string.MSG_ACCOUNT_ALREADY_ACTIVATED);
            ScDeepLinkActivity again = Robolectric.buildActivity(ScDeepLinkActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.volngo.example/users/activate/4101?actcode=A1B2C3"))).setup().get();
            Robolectric.buildActivity(ScMainActivity.class, shadowOf(again).getNextStartedActivity()).setup();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                    && mainScreen.getString(answer).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        }
    }

    /**
     * Pushes and their notification taps: a job push becomes a notification whose tap opens the main
     * screen's OPEN_SEARCH_JOB, which shows the search tab and the job above it.
     */
    @Test
    public void jobPushPostsANotificationThatOpensTheJob() {
        ScFcmListenerService service = Robolectric.buildService(ScFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("action", "searchJob").addData("dataId", "7002").addData("message", "A new job for you").build());

        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("A new job for you", shadowOf(posted.get(0)).getContentText().toString());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ScMainActivity.class.getName(), tap.getComponent().getClassName());

        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class, tap).setup().get();
        Intent job = shadowOf(main).getNextStartedActivity();
        assertEquals(ScJobDetailActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("7002", ScDataHolder.getInstance().getHolderStatus());
        assertEquals(R.id.action_search, ScConstants.currentTabId);
    }

    /**
     * Pushes and their notification taps: a chat push names the chat in its notification, and the tap
     * opens the messages tab and, above it, that chat with the message.
     */
    @Test
    public void chatPushNamesTheChatAndItsTapOpensTheChat() throws Exception {
        startWorkManager();
        ScMainActivity running = startLoggedIn("vera@volunteer.test", "volunteer123");
        running.selectTab(R.id.action_message);
        await(() -> ScMessagingDialogUtils.getInstance().hasDialogWithId(FOOD_DRIVE));
        server.qb.postMessage(FOOD_DRIVE, 9201, "Bring gloves tomorrow", null);

        Notification posted = push("dialog_id", FOOD_DRIVE, "message", "Mia: Bring gloves tomorrow");
        assertEquals("Food drive team", shadowOf(posted).getContentTitle().toString());
        assertEquals("Mia: Bring gloves tomorrow", shadowOf(posted).getContentText().toString());

        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        assertEquals(R.id.action_message, ScConstants.currentTabId);
        Intent chatIntent = awaitStarted(main, ScDialogActivity.class);
        assertEquals(FOOD_DRIVE, chatIntent.getStringExtra(ScDialogActivity.EXTRA_DIALOG_ID));
        ScDialogActivity chat = Robolectric.buildActivity(ScDialogActivity.class, chatIntent).setup().get();
        await(() -> {
            List<String> texts = new ArrayList<>();
            collectTexts(chat.findViewById(R.id.activity_sc_dialog_rv), texts);
            return texts.contains("Bring gloves tomorrow");
        });
    }

    /**
     * Pushes and their notification taps: a QR push's tap shows the QR code; an NGO search push's tap
     * into the open app shows the search tab searching for the NGO.
     */
    @Test
    public void qrAndNgoSearchPushesOpenTheirScreens() {
        ActivityController<ScMainActivity> running = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScUserUtils.emailLogin(running.get(), new ScUsersRequestModel("vera@volunteer.test", "volunteer123", null));
        await(ScConstants::isLoggedIn);

        Notification qr = push("action", "qrcode", "message", "Show your code at the door");
        ScMainActivity fresh = Robolectric.buildActivity(ScMainActivity.class, shadowOf(qr.contentIntent).getSavedIntent()).setup().get();
        awaitStarted(fresh, ScViewQrCodeActivity.class);

        Notification ngo = push("action", "searchNgo", "dataId", "Harbour Friends", "message", "Harbour Friends needs you");
        running.newIntent(shadowOf(ngo.contentIntent).getSavedIntent());
        await(() -> ScConstants.currentTabId == R.id.action_search);
        Fragment search = running.get().getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.action_search));
        await(() -> search.isVisible() && "Harbour Friends".equals(((TextView) search.getView().findViewById(R.id.fragment_sc_search_tv_general)).getText().toString()));
    }

    /** Logged out, a chat push is dropped and a generic push's notification opens the app. */
    @Test
    public void loggedOutAGenericPushOpensTheAppAndAChatPushIsDropped() {
        assertEquals(null, push("dialog_id", FOOD_DRIVE, "message", "Mia: Bring gloves tomorrow"));

        Notification posted = push("message", "Volunteer week starts Monday");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.HOME_SOCIAL_CAREER), shadowOf(posted).getContentTitle().toString());
        assertEquals("Volunteer week starts Monday", shadowOf(posted).getContentText().toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ScMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(null, tap.getAction());
    }

    /**
     * A new push token queues the registration job, which sends the token Firebase holds to
     * scPushRegister for the logged-in user. Firebase is outside: the test gives it the project
     * settings that google-services would and the token that Google's servers would have handed it.
     */
    @Test
    public void tokenRefreshRegistersTheTokenForTheUser() throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder().setApplicationId("1:1000:android:1")
                .setApiKey("A" + "0".repeat(38)).setProjectId("volngo").setGcmSenderId("1000").build());
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|1000|*", "{\"token\":\"token-of-this-phone\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        startLoggedIn("vera@volunteer.test", "volunteer123");
        ScInstanceIDListenerService listener = Robolectric.buildService(ScInstanceIDListenerService.class).create().get();
        listener.onTokenRefresh();

        List<JobInfo> jobs = ((JobScheduler) listener.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(ScRegistrationIntentService.class.getName(), jobs.get(0).getService().getClassName());
        Method onHandleWork = ScRegistrationIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(ScRegistrationIntentService.class).create().get(), new Intent());

        await(() -> server.list("push_devices").size() > 0);
        JsonObject device = server.list("push_devices").get(0).getAsJsonObject();
        assertEquals("token-of-this-phone", device.get("token").getAsString());
        assertEquals(4101, device.get("user_id").getAsInt());
        assertEquals("phone-1", device.get("udid").getAsString());
    }

    /** A volunteer's phone near a listed beacon reports entering and leaving it, with where it was. */
    @Test
    public void beaconRegionEnterAndExitAreRecordedWithTheLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.28);
        here.setLongitude(114.16);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // A beacon of another type than the app asks for is not monitored.
        server.list("beacons").add(JsonParser.parseString("{\"id\": 2, \"ngo_id\": 501, \"name\": \"Staff room\", \"uuid\": "
                + "\"b9407f30-f5f8-466e-aff9-25556b57fe6d\", \"major\": 100, \"minor\": 2, \"identifier\": \"staff-room\", \"type\": 1}"));
        startLoggedIn("vera@volunteer.test", "volunteer123");
        BeaconRegion harbour = new BeaconRegion("scanner", UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d"), 100, 1);
        await(() -> BeaconManager.reportEnteredRegion(harbour, null) > 0);
        assertEquals(0, BeaconManager.reportEnteredRegion(new BeaconRegion("scanner", UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d"), 100, 2), null));

        await(() -> lastBeaconEvent("enter") != null);
        JsonObject entered = lastBeaconEvent("enter");
        assertEquals(1, entered.get("beacon_id").getAsInt());
        assertEquals(22.28, entered.getAsJsonObject("lat_long").get("lat").getAsDouble(), 1e-9);
        assertEquals(114.16, entered.getAsJsonObject("lat_long").get("long").getAsDouble(), 1e-9);
        BeaconManager.reportExitedRegion(harbour);
        await(() -> lastBeaconEvent("exit") != null);
    }

    /** Losing and regaining the network reaches the screens: the chats' pull-to-refresh follows it. */
    @Test
    public void networkChangesReachTheScreens() {
        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        View chats = main.findViewById(R.id.fragment_sc_message_srl);

        main.sendBroadcast(connectivityChange(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
        await(() -> !chats.isEnabled());
        assertFalse(ScNetworkUtils.getInstance().isConnected());

        main.sendBroadcast(connectivityChange(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
        await(chats::isEnabled);
        assertTrue(ScNetworkUtils.getInstance().isConnected());
    }

    // ---- helpers ----

    /**
     * Hands the push to the app's push service as Firebase does, on a thread of its own; returns
     * the notification it posted, or null.
     */
    private static Notification push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        ScFcmListenerService service = Robolectric.buildService(ScFcmListenerService.class).create().get();
        List<Notification> before = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Thread delivery = new Thread(() -> service.onMessageReceived(message.build()));
        delivery.start();
        await(() -> !delivery.isAlive());
        List<Notification> after = new ArrayList<>(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        after.removeAll(before);
        return after.isEmpty() ? null : after.get(0);
    }

    /** The system's broadcast when the active network changes to the given state. */
    private static Intent connectivityChange(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    /** The server's last beacon report of this kind by user 4101, or null. */
    private JsonObject lastBeaconEvent(String kind) {
        List<JsonObject> events = server.where("beacon_events", e -> kind.equals(e.get("kind").getAsString()) && e.get("user_id").getAsInt() == 4101);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /** Opens the link as the system does (the link screen's intent data); returns the screens it started (a link for the browser). */
    private static List<String> openLink(String link) {
        ScDeepLinkActivity screen = Robolectric.buildActivity(ScDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        await(() -> true);
        List<String> started = new ArrayList<>();
        for (Intent intent = shadowOf(screen).getNextStartedActivity(); intent != null; intent = shadowOf(screen).getNextStartedActivity()) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        assertTrue(screen.isFinishing());
        Collections.reverse(started); // Robolectric hands the latest first
        return started;
    }

    /** Starts the launcher and logs in there as the login screen does; returns the rebuilt launcher. */
    private static ScMainActivity startLoggedIn(String email, String password) {
        ActivityController<ScMainActivity> controller = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScUserUtils.emailLogin(controller.get(), new ScUsersRequestModel(email, password, null));
        await(ScConstants::isLoggedIn);
        await(() -> true);
        return controller.get();
    }

}
