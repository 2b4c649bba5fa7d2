/*
 * Drives MyEventService for a logged-in student with a GPS fix and an accelerometer, firing the
 * SOS by shakes or by headset unplugs. Each test checks what follows: the "studentpush" request,
 * the "udpresponse" report, the vibration and the notification. Shakes are sensor events spaced in
 * real time and unplugs are broadcasts. logged() counts service log lines to tell which bursts
 * fired and which were dropped while a request was still running. Tests that leave an exchange
 * open wait for its report, so it cannot land in a later test.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import java.util.Map;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyEventServiceTest {
    /**
     * The server is static and shared, so tests spot a new request by a change in the identity of
     * the map that lastParams returns.
     */
    private static final StandInServer server = StandIn.SERVER;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private MyEventService service;

    /** A logged-in student's phone with a GPS fix, a device id and an accelerometer. */
    @Before
    public void startService() throws Exception {
        // Logging in through the app's screens leaves a client and a session in "spf" before the
        // service is created.
        StandIn.logIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("device-1");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-74.25);
        // GPSTracker tries GPS first, so this fix gives the 40.5 and -74.25 that the push must
        // carry.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Without a registered accelerometer the sensor events of shake() would reach no listener.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        service = Robolectric.buildService(MyEventService.class).create().get();
    }

    /**
     * The service times shakes by the wall clock, so they are spaced in real time; a shake 1.3 s
     * after the last one opens a new window.
     */
    private void shake(int times, long apartMs) {
        // Every event sends the same reading; only the sleep before it varies, so the first event
        // of shake(1, 1300) lands 1.3 s after the previous event.
        for (int i = 0; i < times; i++) {
            try {
                Thread.sleep(apartMs);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).build());
        }
    }

    /** Starts the service anew, as after a reboot, with this client and lights server client. */
    private void restart(String clientId, String serverClientId) {
        // The ids are written before the new service is created, so the new instance reads them
        // rather than the ones stored at log in.
        app.getSharedPreferences("spf", 0).edit().putString("client_id", clientId).putString("server_client_id", serverClientId).apply();
        service.onDestroy();
        service = Robolectric.buildService(MyEventService.class).create().get();
    }

    /**
     * The main looper is idled after each broadcast, so the receiver handles one unplug before the
     * next is sent.
     */
    private void unplug(int times) {
        for (int i = 0; i < times; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static long logged(String text) {
        return ShadowLog.getLogsForTag("MyEventService").stream().filter(l -> l.msg.endsWith(text)).count();
    }

    @Test
    public void fiveShakesSendTheSosNotifyAndPanicTheLights() {
        // The time zone is shifted around the whole exchange, so the date the service stamps reads
        // 00:30 local time.
        Map<String, String> report = StandIn.atHalfPastMidnight(() -> StandIn.request("udpresponse", () -> {
            // One shake opens a window and four quick ones follow, five in the window, which fires
            // the SOS.
            shake(1, 1300);
            shake(4, 210);
        }));

        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        Map<String, String> push = server.lastParams("studentpush");
        // Characters 11 to 15 of the date hold the hour and minute, which the shifted zone makes
        // 00:30.
        assertEquals("00:30", push.get("date").substring(11, 16));
        assertEquals("40.5", push.get("lat"));
        assertEquals("-74.25", push.get("long"));
        assertEquals("Success", report.get("serverresponse"));
        Notification sent = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("SOS Sent Successfully", sent.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your SOS has been received. Help is on the way.", sent.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void threeUnplugsFetchTheClientThenSendTheSosAndPanicTheLights() {
        // Captured before the unplugs; a different map afterwards proves that the client was
        // fetched again.
        Map<String, String> clientInfo = server.lastParams("getclientinformation");
        Map<String, String> report = StandIn.request("udpresponse", () -> unplug(3));

        assertNotSame(clientInfo, server.lastParams("getclientinformation"));
        assertEquals("Success", report.get("serverresponse"));
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void shakesCountOnlyInsideTheirWindowAndABurstDuringARequestIsDropped() {
        // Trace: 1 + 3 shakes make four in the first window; the next shake, 1.3 s later, opens a
        // new window and drops that count, and 1 + 3 make four again. Nothing fires until the
        // fifth quick shake.
        shake(1, 1300);
        shake(3, 210);
        shake(1, 1300);
        shake(3, 210);
        assertEquals(0, logged("Shake event occurred!"));
        shake(1, 210);
        assertEquals(1, logged("Shake event occurred!"));

        // This burst arrives while the first burst's request is still running, so it is logged as
        // dropped and does not fire.
        shake(1, 1300);
        shake(4, 210);
        assertEquals(1, logged("Shake event occurred!"));
        assertEquals(1, logged("API call is already running"));
        // The first burst's exchange ends here, so that its late report lands in no later test.
        StandIn.request("udpresponse", () -> { });
    }

    @Test
    public void aFailedClientLookupFreesTheTriggerButALightsExchangeHoldsItUntilItEnds() {
        // With these ids the client lookup fails, yet a burst can still fire once that lookup's
        // response has been logged.
        restart("99", "C0");
        unplug(3);
        StandIn.idleUntil(() -> ShadowLog.getLogsForTag("UpdateClientInfoRequest").stream().anyMatch(l -> l.msg.startsWith("Response -->")));
        shake(1, 1300);
        shake(4, 210);
        assertEquals(1, logged("Shake event occurred!"));

        // Once the notification shows, the lights exchange is still open and blocks the next burst
        // until its report comes.
        StandIn.idleUntil(() -> !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        shake(1, 1300);
        shake(4, 210);
        assertEquals(1, logged("API call is already running"));

        assertEquals("Timeout", StandIn.request("udpresponse", () -> { }).get("serverresponse"));
        // The report is followed by idling, so the end of the exchange is handled on the main
        // looper and frees the trigger for the last burst.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for this burst's timeout too, so that its late report lands in no later test.
        StandIn.request("udpresponse", () -> {
            shake(1, 1300);
            shake(4, 210);
        });
        assertEquals(2, logged("Shake event occurred!"));
    }

    @Test
    public void theReceiverRestartsTheRunningService() {
        // Setting the package limits the boot broadcast to this app's receiver, which stops the
        // running service and starts it again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(MyEventService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
