/*
 * Checks the security-code screen. A right code makes the server return client 1's details, which
 * are stored in "spf" with the code kept in "spf_login", and LoginActivity opens. A wrong code
 * shows the server's message and opens nothing. An empty code is refused before any request.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SecurityCodeTest {
    private static final StandInServer server = StandIn.SERVER;

    private SecurityCode send(String code) {
        SecurityCode activity = Robolectric.buildActivity(SecurityCode.class).setup().get();
        ((EditText) activity.findViewById(R.id.etCode)).setText(code);
        activity.findViewById(R.id.btSend).performClick();
        return activity;
    }

    @Test
    public void theRightCodeStoresTheClientAndOpensLogIn() {
        // StandIn enters "NC1234" as client 1's code.
        SecurityCode activity = send("NC1234");
        assertEquals(LoginActivity.class.getName(), StandIn.started(activity));
        SharedPreferences spf = activity.getSharedPreferences("spf", 0);
        assertEquals("1", spf.getString("client_id", null));
        assertEquals("North Campus University", spf.getString("client_name", null));
        assertEquals("555-0100", spf.getString("contact1", null));
        assertEquals("127.0.0.1", spf.getString("client_server", null));
        // The stored port is the server's UDP port, where the service later sends its lights
        // messages.
        assertEquals(server.udpPort(), spf.getInt("client_port", 0));
        assertEquals("C7", spf.getString("server_client_id", null));
        assertEquals("NC1234", activity.getSharedPreferences("spf_login", 0).getString("security_code", null));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndAnEmptyOneIsNotSent() {
        SecurityCode activity = send("XX0000");
        StandIn.idleUntil(() -> "Invalid security code".equals(StandIn.dialogMessage()));
        // A null next activity means the wrong code left the student on this screen.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        EditText code = activity.findViewById(R.id.etCode);
        code.setText("");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The message is read without waiting on the looper, so the empty code was refused on the
        // device without a request.
        assertEquals("Please enter security code.", StandIn.dialogMessage());
    }
}
