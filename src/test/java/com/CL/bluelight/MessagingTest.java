/*
 * Checks that the messaging service stores a new push token and turns a data message into a
 * notification whose tap target depends on the "isLogin" flag in "spf". receive() delivers one
 * message and reads back the notification with id 0; opens() names the screen that a tap on it
 * starts.
 */
package com.CL.bluelight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.CL.bluelight.FCM.MyFirebaseMessagingService;
import com.CL.bluelight.FCM.MySharedPreference;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The message carries only a "body" data field; both messages in the test are read from id 0,
     * so the second call sees the second notification.
     */
    private Notification receive(MyFirebaseMessagingService service, String body) {
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("body", body).build());
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /**
     * The shadow of the content PendingIntent keeps the Intent it wraps, and that Intent's
     * component is the screen a tap opens.
     */
    private static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void theTokenIsStoredAndMessagesAreNotifiedOpeningTheRightScreen() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-9");
        // A new MySharedPreference reads the token back, so it must have been written to storage
        // and not only held by the service.
        assertEquals("token-9", new MySharedPreference(app).receiveToken());

        Notification notification = receive(service, "Stay inside building C");
        assertEquals("Stay inside building C", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SecurityCode.class.getName(), opens(notification));

        // apply() updates the in-memory preferences at once, so the next message already sees the
        // student as logged in.
        app.getSharedPreferences("spf", 0).edit().putBoolean("isLogin", true).apply();
        // An empty body yields the default text, and with the flag set the tap leads to
        // HomeActivity instead of SecurityCode.
        notification = receive(service, "");
        assertEquals("Notification from police", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(), opens(notification));
    }
}
