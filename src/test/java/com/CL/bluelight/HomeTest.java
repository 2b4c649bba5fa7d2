/*
 * Robolectric tests of HomeActivity's panic flow against StandIn.SERVER. Before each test,
 * StandIn.logIn sets up a session and GPS is enabled in the shadow LocationManager. home grants
 * fine location when asked and builds the screen. locate feeds a fix and waits until the activity
 * stores its latitude. panic chains these with a push and waits for the lights server's outcome.
 * Tests then read the parameters the server last received on each endpoint, and the text of the
 * views.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.CL.bluelight.FCM.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final StandInServer server = StandIn.SERVER;

    @Before
    public void logIn() throws Exception {
        StandIn.logIn();
        // The screen's listener registers only with enabled providers, so without this no
        // simulated fix would reach it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Permission is granted on the application before the activity is built, so it holds from the
     * screen's first check. Passing false revokes nothing granted earlier in the same test.
     */
    private static HomeActivity home(boolean locationAllowed) {
        if (locationAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void locate(HomeActivity home) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-74.25);
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(location);
        // Waiting for the stored latitude, rather than just sending the fix, ensures the activity
        // has handled it before any push.
        StandIn.idleUntil(() -> !home.getSharedPreferences("spf", 0).getString("latitude", "").isEmpty());
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Pushes once a fix has come, and waits until the lights server's outcome is reported. */
    private static HomeActivity panic() {
        HomeActivity home = home(true);
        locate(home);
        // The click is handed to StandIn.request with the udpresponse endpoint. Other tests use
        // its result as that endpoint's parameters.
        StandIn.request("udpresponse", () -> home.findViewById(R.id.btn_push).performClick());
        StandIn.idleUntil(() -> !text(home, R.id.tv_udp_server_update).isEmpty());
        return home;
    }

    @Test
    public void pushSendsTheSosThenThePanicToTheLightsAndReportsTheReply() {
        // Run at half past midnight so the date sent to studentpush has a known time. Characters
        // 11 to 15 of it must read 00:30.
        HomeActivity home = StandIn.atHalfPastMidnight(HomeTest::panic);

        Map<String, String> push = server.lastParams("studentpush");
        assertEquals("00:30", push.get("date").substring(11, 16));
        assertEquals("40.5", push.get("lat"));
        assertEquals("-74.25", push.get("long"));
        assertEquals("1", push.get("client_id"));
        Map<String, String> report = server.lastParams("udpresponse");
        assertEquals("Success", report.get("serverresponse"));
        // The response id shown on screen must be the one reported back to the server, and it must
        // be all digits.
        assertEquals(text(home, R.id.tv_udp_server_msg), report.get("response_id"));
        assertTrue(report.get("response_id").matches("[0-9]+"));
        assertTrue(text(home, R.id.tv_udp_server_update).contains("Lights server response recorded: Success"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_stop).getVisibility());
    }

    @Test
    public void aScreenOpenedOfflinePanicsOnceOnlineWithTheLocationSavedBefore() {
        // The location is saved before the screen opens, and the network is absent only while the
        // screen is built. The push after reconnecting must therefore use the saved 40.5 rather
        // than a new fix.
        RuntimeEnvironment.getApplication().getSharedPreferences("spf", 0).edit()
                .putString("latitude", "40.5").putString("longitude", "-74.25").apply();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = home(true);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        Map<String, String> report = StandIn.request("udpresponse", () -> home.findViewById(R.id.btn_push).performClick());
        assertEquals("40.5", server.lastParams("studentpush").get("lat"));
        assertEquals("Success", report.get("serverresponse"));
    }

    @Test
    public void stopSendsTheStopMessageAndTheReplyHidesTheStopButton() {
        HomeActivity home = panic();
        View stop = home.findViewById(R.id.btn_stop);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Advancing the main looper by 200 ms lets the stop button's frame animation start before
        // its running state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(((AnimationDrawable) stop.getBackground()).isRunning());

        stop.performClick();
        StandIn.idleUntil(() -> stop.getVisibility() == View.GONE);
        assertTrue(home.findViewById(R.id.btn_push).isEnabled());
    }

    @Test
    public void aPanicTheLightsServerDoesNotAnswerReportsATimeout() {
        // With server client id C0, the test expects no lights reply. The report says Timeout, the
        // screen shows Time Out, and the stop button stays hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("spf", 0).edit().putString("server_client_id", "C0").apply();
        HomeActivity home = home(true);
        locate(home);
        Map<String, String> report = StandIn.request("udpresponse", () -> home.findViewById(R.id.btn_push).performClick());
        assertEquals("Timeout", report.get("serverresponse"));
        assertEquals("Time Out", text(home, R.id.tv_udp_server_msg));
        assertEquals(View.GONE, home.findViewById(R.id.btn_stop).getVisibility());
    }

    @Test
    public void aPanicWithoutDeviceIdIsNotSentAndPushWorksAgain() {
        // An empty device id must stop the panic before anything is sent and leave push enabled
        // for another try.
        RuntimeEnvironment.getApplication().getSharedPreferences("spf", 0).edit().putString("device_id", "").apply();
        HomeActivity home = home(true);
        locate(home);
        home.findViewById(R.id.btn_push).performClick();
        StandIn.idleUntil(() -> "No Device Id Found".equals(StandIn.dialogMessage()));
        assertTrue(home.findViewById(R.id.btn_push).isEnabled());
    }

    @Test
    public void theHeaderShowsTheClientAndVersionAndOpensTheProfile() {
        HomeActivity home = home(true);
        assertEquals("North Campus University", text(home, R.id.tvName));
        assertEquals("Version 2.1", text(home, R.id.version));
        home.findViewById(R.id.btn_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), StandIn.started(home));
    }

    @Test
    public void pushIsRefusedWithoutPermissionOrFixAndAnEndedSessionLeadsToTheSecurityCode() {
        // Checks four refusals in order. No permission gives a toast, and no fix yet gives another
        // toast. An ended session gives a dialog whose OK opens SecurityCode. Student id 0 gives
        // Unknown student and leaves push enabled.
        home(false).findViewById(R.id.btn_push).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_short_msg), ShadowToast.getTextOfLatestToast());

        HomeActivity home = home(true);
        home.findViewById(R.id.btn_push).performClick();
        assertEquals("Getting your location, Please try again", ShadowToast.getTextOfLatestToast());

        home.getSharedPreferences("spf", 0).edit().putString("vUniqueId", "ended").apply();
        locate(home);
        home.findViewById(R.id.btn_push).performClick();
        StandIn.idleUntil(() -> "Your session has ended. Please enter your security code again.".equals(StandIn.dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(SecurityCode.class.getName(), StandIn.started(home));

        // Saved before the next screen is built, so that screen pushes as student id 0.
        new MySharedPreference(home).saveStudentId("0");
        HomeActivity stranger = home(true);
        stranger.findViewById(R.id.btn_push).performClick();
        StandIn.idleUntil(() -> "Unknown student".equals(StandIn.dialogMessage()));
        assertTrue(stranger.findViewById(R.id.btn_push).isEnabled());
    }
}
