package com.CL.bluelight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.CL.bluelight.FCM.MySharedPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.StandInServer;

/**
 * Starts the stand-in servers of stubs/ once, before AppConstants reads bluelight.base_url, and
 * waits for the app's network callbacks on the main looper.
 */
public final class StandIn {

    public static final StandInServer SERVER = start();
    public static final String PASSWORD = "Secret1!x";
    private static int students;

    private static StandInServer start() {
        try {
            StandInServer server = new StandInServer(0, 0, "stubs/clients.csv");
            server.start();
            System.setProperty("bluelight.base_url", server.baseUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds, for at most 15 s of real time. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs action, then waits for a new request at the stand-in's endpoint and returns its fields. */
    public static Map<String, String> request(String endpoint, Runnable action) {
        Map<String, String> before = SERVER.lastParams(endpoint);
        action.run();
        idleUntil(() -> SERVER.lastParams(endpoint) != before);
        return SERVER.lastParams(endpoint);
    }

    /** Runs action in a default time zone where it is now half past midnight, then puts the zone back. */
    public static <T> T atHalfPastMidnight(Supplier<T> action) {
        TimeZone replaced = TimeZone.getDefault();
        long minute = System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) ((1470 - minute) % 1440) * 60000, "HalfPastMidnight"));
        try {
            return action.get();
        } finally {
            TimeZone.setDefault(replaced);
        }
    }

    /** Waits for the next activity started (by any screen), takes it off the list and names its class. */
    public static String started(android.app.Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The message of the latest dialog, or null when it has none or no dialog showed. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Posts a form to the stand-in's Bluelight/api/ endpoint and returns its answer. */
    public static String post(String endpoint, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + "Bluelight/api/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A device with a push token and an id, and the phone-state permission granted. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new MySharedPreference(app).saveToken("push-token-1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /** Makes an account of client 1 on the stand-in; returns its email. */
    public static String newAccount() throws IOException {
        String email = "student" + (++students) + "@campus.example";
        post("studentsignup", "iClientId=1&vFirstName=Ann&vLastName=Lee&vPhone=5550100&vEmail=" + email
                + "&vPassword=" + PASSWORD + "&vConfirmPassword=" + PASSWORD);
        return email;
    }

    /** Enters client 1's security code on the launcher screen of a device, as a student does first. */
    public static void enterSecurityCode() {
        device();
        SecurityCode code = Robolectric.buildActivity(SecurityCode.class).setup().get();
        ((EditText) code.findViewById(R.id.etCode)).setText("NC1234");
        code.findViewById(R.id.btSend).performClick();
        started(code);
    }

    /** Types the email and password on a new log-in screen and taps log in. */
    public static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsername)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.ivLogin).performClick();
        return login;
    }

    /** A new student enters the security code and logs in through the app's screens; returns the email. */
    public static String logIn() throws IOException {
        String email = newAccount();
        enterSecurityCode();
        started(logIn(email, PASSWORD));
        return email;
    }
}
