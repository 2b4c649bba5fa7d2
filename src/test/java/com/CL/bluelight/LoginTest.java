/*
 * Robolectric tests of log in, forgot password and sign up against StandIn.SERVER. Each test first
 * gets a fresh account's email from StandIn.newAccount and passes the security code screen. The
 * assertions expect that step to leave client id 1. next reads the intent the login screen
 * started, without waiting. Tests check both what each endpoint received and what the app stored
 * or showed.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final StandInServer server = StandIn.SERVER;
    private String email;

    @Before
    public void enterSecurityCode() throws Exception {
        email = StandIn.newAccount();
        StandIn.enterSecurityCode();
    }

    private static String next(LoginActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so a failed log in can be asserted as no
        // navigation.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void logInStoresTheProfileOpensHomeAndRemembersTheEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Remember me is checked before logging in, so a second login screen opens with the email
        // already filled in.
        login.<android.widget.CheckBox>findViewById(R.id.cbRemberMe).setChecked(true);
        ((EditText) login.findViewById(R.id.edtUsername)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(StandIn.PASSWORD);
        login.findViewById(R.id.ivLogin).performClick();

        assertEquals(HomeActivity.class.getName(), StandIn.started(login));
        Map<String, String> sent = server.lastParams("studentlogin");
        assertEquals("1", sent.get("iClientId"));
        assertEquals("push-token-1", sent.get("vAppDeviceToken"));
        assertEquals("device-1", sent.get("vAppUniqueId"));
        SharedPreferences spf = login.getSharedPreferences("spf", 0);
        assertTrue(spf.getBoolean("isLogin", false));
        assertEquals("Ann", spf.getString("vFirstName", null));
        assertEquals(email, spf.getString("vEmail", null));
        // 36 characters is the length of a UUID in its usual text form, so the stored unique id is
        // checked by shape rather than by value.
        assertEquals(36, spf.getString("vUniqueId", "").length());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((EditText) again.findViewById(R.id.edtUsername)).getText().toString());
    }

    @Test
    public void wrongAndMissingCredentialsShowTheirMessagesAndBackLeadsToTheSecurityCode() {
        LoginActivity login = StandIn.logIn(email, "Wrong1!pass");
        StandIn.idleUntil(() -> "Wrong email or password".equals(StandIn.dialogMessage()));
        // A wrong password shows the server's message and starts no screen.
        assertEquals(null, next(login));

        // Empty and malformed input is caught on the device, so these messages are the app's own
        // strings.
        StandIn.logIn("", "");
        assertEquals(login.getString(R.string.empty_user_pass), StandIn.dialogMessage());
        StandIn.logIn("not-an-email", "x");
        assertEquals(login.getString(R.string.invalid_email), StandIn.dialogMessage());

        login.onBackPressed();
        assertEquals(SecurityCode.class.getName(), next(login));
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edtEmail);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(login.getString(R.string.empty_email), field.getError().toString());
        field.setText("nobody");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(login.getString(R.string.invalid_email), field.getError().toString());

        field.setText(email);
        // System.out is captured because the temporary password is printed there. It is restored
        // in finally even if the wait fails.
        PrintStream console = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            dialog.findViewById(R.id.btnOk).performClick();
            StandIn.idleUntil(() -> ("A temporary password has been sent to " + email).equals(StandIn.dialogMessage()));
        } finally {
            System.setOut(console);
        }

        // After the reset, the old password is refused. The temporary one opens ChangePassword
        // without marking the session logged in.
        StandIn.logIn(email, StandIn.PASSWORD);
        StandIn.idleUntil(() -> "Wrong email or password".equals(StandIn.dialogMessage()));
        // Greedy .* makes the regex keep the word after the last occurrence of temporary password
        // is. (?s) lets .* cross line breaks.
        String temporary = mail.toString().replaceAll("(?s).*temporary password is (\\S+).*", "$1");
        LoginActivity again = StandIn.logIn(email, temporary);
        assertEquals(ChangePassword.class.getName(), StandIn.started(again));
        assertTrue(!again.getSharedPreferences("spf", 0).getBoolean("isLogin", false));
    }

    @Test
    public void signUpSendsTheFormAndLeadsBackToLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvSignup).performClick();
        assertEquals(SignupActivity.class.getName(), next(login));

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Another2#pw passes every sign-up check: 11 characters with letters, a digit and a
        // symbol, typed twice.
        String[] typed = {"Bea", "Ray", "5550199", "bea@campus.example", "Another2#pw", "Another2#pw"};
        int[] fields = {R.id.edtFirstName, R.id.edtLastName, R.id.edtphone, R.id.edtEmail, R.id.edtPassword, R.id.edtConfirmPass};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) signup.findViewById(fields[i])).setText(typed[i]);
        }
        signup.findViewById(R.id.tvSignup).performClick();
        StandIn.idleUntil(() -> "Your account has been created. Please log in.".equals(StandIn.dialogMessage()));
        // The form must reach studentsignup with the stored client id 1, source Android and the
        // device's push token.
        Map<String, String> sent = server.lastParams("studentsignup");
        assertEquals("1", sent.get("iClientId"));
        assertEquals("Android", sent.get("vSource"));
        assertEquals("push-token-1", sent.get("vAppDeviceToken"));

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // OK on the success dialog finishes the sign-up screen, and the new account can then log
        // in and reach Home.
        StandIn.idleUntil(signup::isFinishing);
        assertEquals(HomeActivity.class.getName(), StandIn.started(StandIn.logIn("bea@campus.example", "Another2#pw")));
    }
}
