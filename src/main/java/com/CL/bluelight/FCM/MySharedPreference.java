/*
 * Wraps the private "fcm" SharedPreferences file behind one save and one read method per key, so
 * callers never handle key strings themselves. Every save opens its own editor and calls apply(),
 * which updates the in-memory values at once and writes to disk in the background, so a read right
 * after a save already sees the new value. Reads return null, 0 or false when a key was never
 * written.
 */
package com.CL.bluelight.FCM;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
    private Context context;
    private SharedPreferences prefs;


    /**
     * File name passed to getSharedPreferences; the other constants are the keys stored inside
     * that file.
     */
    public static final String FIREBASE_CLOUD_MESSAGING = "fcm";
    public static final String TOKEN = "token";
    public static final String STUDENT_ID = "student_id";
    public static final String CLIENT_ID = "client_id";
    public static final String DEVICE_ID = "device_id";
    public static final String SET_NOTIFY = "set_notify";
    public static final String HOST = "host";
    public static final String PORT = "port";

    public static final String NOTIFY_ID = "notify_id";
    /**
     * Despite its name, this key holds a boolean flag, not a token string.
     */
    public static final String NOTIFY_TOKEN = "notify_token";


    public MySharedPreference(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(FIREBASE_CLOUD_MESSAGING, Context.MODE_PRIVATE);
    }

    public void saveNotificationSubscription(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SET_NOTIFY, value);
        editor.apply();
    }

    public void saveToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public void saveStudentId(String studentId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STUDENT_ID, studentId);
        editor.apply();
    }

    public String receiveStudentId() {
        return prefs.getString(STUDENT_ID, null);
    }

    public void saveClientId(String clientId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CLIENT_ID, clientId);
        editor.apply();
    }

    public void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.apply();
    }

    public void saveHost(String host) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(HOST, host);
        editor.apply();
    }

    /**
     * Stored as an int; receivePort returns 0 until this has been called.
     */
    public void savePort(int port) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PORT, port);
        editor.apply();
    }

    public void saveNotifyID(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NOTIFY_ID, id);
        editor.apply();
    }

    public void saveNotifyToken(boolean addeded) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIFY_TOKEN, addeded);
        editor.apply();
    }

    public boolean receiveNotifyToken() {
        return prefs.getBoolean(NOTIFY_TOKEN, false);
    }

    public String receiveNotifyID() {
        return prefs.getString(NOTIFY_ID, null);
    }

    public String receiveHost() {
        return prefs.getString(HOST, null);
    }

    public int receivePort() {
        return prefs.getInt(PORT, 0);
    }

    public String receiveToken() {
        return prefs.getString(TOKEN, null);
    }

    public String receiveClientId() {
        return prefs.getString(CLIENT_ID, null);
    }

    public String receiveDeviceId() {
        return prefs.getString(DEVICE_ID, null);
    }

    public boolean hasUserSubscribeToNotification() {
        return prefs.getBoolean(SET_NOTIFY, false);
    }


    /**
     * Removes every key in the "fcm" file, including the FCM token and the student id, not just
     * the subscription flag.
     */
    public void clearAllSubscriptions() {
        prefs.edit().clear().apply();
    }

}
