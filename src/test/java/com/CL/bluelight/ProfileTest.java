/*
 * Covers the profile screen and the change-password screen for a student who logged in through
 * StandIn. It checks the stored fields and back navigation, logout with an ended and a live
 * session, and a password change that the server accepts. It also covers a wrong old password and
 * the order in which the change form reports faults. change() opens a new ChangePassword screen
 * per call, fills its three fields and taps the button; ok() presses the positive button of the
 * latest dialog.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final StandInServer server = StandIn.SERVER;
    private String email;

    @Before
    public void logIn() throws Exception {
        // newAccount numbers each email, so every test logs in with an account of its own.
        email = StandIn.logIn();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * ChangePassword here is the activity of this package; the pojo class of the same name is not
     * imported.
     */
    private static ChangePassword change(String old, String password, String confirm) {
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtOldPassword)).setText(old);
        ((EditText) activity.findViewById(R.id.edtNewPass)).setText(password);
        ((EditText) activity.findViewById(R.id.edtConfirmPass)).setText(confirm);
        activity.findViewById(R.id.tvChangePassword).performClick();
        return activity;
    }

    @Test
    public void theProfileShowsTheStoredStudentAndBackLeadsHome() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // These values come from the sign-up form that newAccount posts.
        assertEquals("Ann", text(profile, R.id.edtFirstName));
        assertEquals("Lee", text(profile, R.id.edtLastName));
        assertEquals("5550100", text(profile, R.id.edtphone));
        assertEquals(email, text(profile, R.id.edtEmail));
        profile.findViewById(R.id.ivBackLogin).performClick();
        assertEquals(HomeActivity.class.getName(), StandIn.started(profile));
    }

    @Test
    public void logoutEndsTheSessionClearsSpfAndLeadsToTheSecurityCode() {
        SharedPreferences spf = RuntimeEnvironment.getApplication().getSharedPreferences("spf", 0);
        String session = spf.getString("vUniqueId", null);
        // The real session is set aside and replaced, so the first logout meets a session the
        // server does not know.
        spf.edit().putString("vUniqueId", "ended").apply();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.ivLogout).performClick();
        // Logout asks for confirmation first; the request goes out only after OK.
        ok();
        StandIn.idleUntil(() -> "You are not logged in".equals(StandIn.dialogMessage()));

        // With the real session back, the second logout succeeds, sends that session and empties
        // "spf".
        spf.edit().putString("vUniqueId", session).apply();
        profile.findViewById(R.id.ivLogout).performClick();
        ok();
        assertEquals(SecurityCode.class.getName(), StandIn.started(profile));
        assertEquals(session, server.lastParams("studentlogout").get("vUniqueId"));
        assertTrue(spf.getAll().isEmpty());
    }

    @Test
    public void changePasswordStoresTheNewPasswordAndLeadsToLogIn() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.tvChangePassword).performClick();
        assertEquals(ChangePassword.class.getName(), StandIn.started(profile));

        // "Newpass9$" passes every check: nine characters, letters, a digit and a symbol.
        ChangePassword activity = change(StandIn.PASSWORD, "Newpass9$", "Newpass9$");
        StandIn.idleUntil(() -> "Your password has been changed. Please log in again.".equals(StandIn.dialogMessage()));
        ok();
        assertEquals(LoginActivity.class.getName(), StandIn.started(activity));
        // A direct log in with the new password shows that the server stored it.
        assertTrue(StandIn.post("studentlogin", "iClientId=1&vEmail=" + email + "&vPassword=Newpass9$").contains("\"success\""));
    }

    @Test
    public void aWrongOldPasswordIsAnErrorAndAnEndedSessionLeadsToTheSecurityCode() {
        change("Notmine1!", "Newpass9$", "Newpass9$");
        StandIn.idleUntil(() -> "The old password is wrong".equals(StandIn.dialogMessage()));

        // An unknown session makes the server end it, and OK then leads back to the security code.
        RuntimeEnvironment.getApplication().getSharedPreferences("spf", 0).edit().putString("vUniqueId", "ended").apply();
        ChangePassword activity = change(StandIn.PASSWORD, "Newpass9$", "Newpass9$");
        StandIn.idleUntil(() -> "Your session has ended. Please log in again.".equals(StandIn.dialogMessage()));
        ok();
        assertEquals(SecurityCode.class.getName(), StandIn.started(activity));
    }

    @Test
    public void theValidationChainReportsTheFirstFault() {
        // Each row breaks exactly one more rule than the checks before it look at. "New9$" is too
        // short; in the fifth row the confirmation "Newpass" fails the pattern before the match
        // check; "Newpass9" has no symbol; a new password equal to the old one is the last fault
        // reported.
        String[][] cases = {
                {"", "Newpass9$", "Newpass9$", "empty_pass"},
                {"Oldpass1!", "", "Newpass9$", "empty_new_pass"},
                {"Oldpass1!", "Newpass9$", "", "empty_pass_confirm"},
                {"Oldpass1!", "New9$", "New9$", "enter_valid_password"},
                {"Oldpass1!", "Newpass9$", "Newpass", "enter_valid_password"},
                {"Oldpass1!", "Newpass9", "Newpass9", "enter_valid_symbols"},
                {"Oldpass1!", "Newpass9$", "Newpass8$", "password_is_not_match"},
                {"Newpass9$", "Newpass9$", "Newpass9$", "password_not_same"},
        };
        for (String[] c : cases) {
            ChangePassword activity = change(c[0], c[1], c[2]);
            // The expected message is looked up by the resource name in the row's last field.
            int message = activity.getResources().getIdentifier(c[3], "string", activity.getPackageName());
            // The row's resource name is the failure message, so a failing assert names the case.
            assertEquals(c[3], activity.getString(message), StandIn.dialogMessage());
        }
        // Done on the confirmation field runs the same checks as the button; with the old password
        // now filled, the first fault is the empty new password.
        ChangePassword activity = change("", "", "");
        ((EditText) activity.findViewById(R.id.edtOldPassword)).setText("Oldpass1!");
        ((EditText) activity.findViewById(R.id.edtConfirmPass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.empty_new_pass), StandIn.dialogMessage());
    }
}
