/*
 * Receives Firebase Cloud Messaging events and turns each incoming message into a system
 * notification. A refreshed registration token is stored in the "fcm" preferences through
 * MySharedPreference. For a message, onMessageReceived logs what it can, takes the text from the
 * data payload's "body" entry and hands it to sendNotification. sendNotification picks the screen
 * a tap opens from the "isLogin" flag in the "spf" preferences. onCreate must run before any
 * message arrives, because sendNotification relies on the notificationManager and spf fields it
 * sets.
 */
package com.CL.bluelight.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.CL.bluelight.HomeActivity;
import com.CL.bluelight.R;
import com.CL.bluelight.SecurityCode;
import com.CL.bluelight.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "----**";
    private MySharedPreference pref;
    NotificationManager notificationManager;
    /**
     * The "spf" file, the same one UniversitySelectionActivity writes its client settings into;
     * only "isLogin" is read here.
     */
    SharedPreferences spf;


    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        spf = getSharedPreferences("spf", Context.MODE_PRIVATE);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token goes to the "fcm" file, where UniversitySelectionActivity reads it back with
        // receiveToken for the sign-up request.
        pref = new MySharedPreference(this);
        pref.saveToken(token);
        Log.i(TAG, "New token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getNotification() returns null for data-only messages, so each logging step is wrapped
        // separately and falls back to a "catch" line instead of stopping delivery.
        try {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        } catch (Exception e) {
            Log.d(TAG, "Notification Message Body: catch");
        }

        try {
            Log.d(TAG, "Notification : " + remoteMessage.getNotification().toString());
        } catch (Exception e) {
            Log.d(TAG, "Notification : catch");
        }

        try {
            Log.d(TAG, "Notification : " + remoteMessage.getData().get("title"));
            Log.d(TAG, "Notification : " + remoteMessage.getData().toString());
        } catch (Exception e) {
            Log.d(TAG, "Notification : catch");
        }

        try {

            // A missing "body" key yields null and throws here, so no notification is posted; an
            // empty body still posts the fixed police text.
            if (!remoteMessage.getData().get("body").equals("")) {
                Util.addLog("**** ready to send notificaion");
                sendNotification(remoteMessage.getData().get("body"));
            } else {
                sendNotification("Notification from police");
            }

        } catch (Exception e) {
            Log.d(TAG, "Notification : catch");
        }

    }



    private void sendNotification(String messageBody) {

        Util.addLog("**** ready to send notification");
        Intent intent;

        // Without a true "isLogin" (default false) a tap opens SecurityCode; otherwise it opens
        // HomeActivity.
        if (!spf.getBoolean("isLogin", false)) {
            intent = new Intent(this, SecurityCode.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Log.i("---*", "MSG Body:" + messageBody);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getResources().getString(R.string.chanel_id))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Channels exist only from Android O, and older versions ignore the channel id given to
        // the builder; creating a channel again with the same id on later calls does not change
        // its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(getResources().getString(R.string.chanel_id), name, importance);
            mChannel.setDescription(description);

            //  Create notification channel
            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking beside it.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
