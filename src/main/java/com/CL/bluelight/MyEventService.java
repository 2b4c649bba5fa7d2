/*
 * Runs as a started background service that turns a physical gesture into an SOS alert: five
 * shakes within 1.2 seconds, or three headphone unplugs within 8 seconds, start an alert unless
 * one is already running. A shake posts the alert straight to the HTTP push endpoint with the
 * stored client id and last known position. An unplug first refreshes the UDP host, port and
 * server client id through UpdateClientInfoRequest, and its reply in onReceiveClientInfo then
 * posts the same alert. A successful post sends a pipe-separated panic message over UDP on a
 * UdpClientThread, and the reply or timeout is reported back over HTTP through UdpResponceRequest.
 * The isRequestInProgress flag is shared by both triggers and all callbacks: it is set when an
 * alert starts and cleared on failure or when the UDP client ends.
 */
package com.CL.bluelight;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.LocationUtil.GPSTracker;
import com.CL.bluelight.Networking.UdpResponceRequest;
import com.CL.bluelight.Networking.UpdateClientInfoRequest;
import com.CL.bluelight.UDP.UdpClientHandler;
import com.CL.bluelight.UDP.UdpClientThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEventService extends Service implements ShakeDetector.OnShakeListener, UdpResponceRequest.UdpResponceRequestImpli, UdpClientHandler.OnHandleMessage, UpdateClientInfoRequest.UpdateClientInfoRequestImpli {

    private static final String TAG = "MyEventService";
    /**
     * Set in onCreate and cleared in onDestroy, so outside callers such as MyReceiver can reach
     * the running instance; it is null while no service is alive.
     */
    private static MyEventService mInstance = null;

    public static MyEventService getInstance() {
        return mInstance;
    }

    private SharedPreferences prefs;

    private GPSTracker gps;

    private Logger log;

    private Vibrator mVibrator;

    /**
     * Random six-digit tag put in front of log lines so entries from successive service instances
     * can be told apart.
     */
    private int SERVICE_ID = 0;

    /**
     * Set to "PANIC" when a panic message is sent; updateRxMsg reports a UDP reply as a success
     * only while it holds that value.
     */
    private String REQUEST = "null";
    /**
     * Id returned by the push endpoint as "srid"; it ties the later UDP success or timeout report
     * to this alert.
     */
    private String SR_ID = "";

    /**
     * UDP target host, used with CLIENT_PORT; both are loaded from preferences at start and
     * replaced, then stored back, when onReceiveClientInfo gets fresh values.
     */
    private String CLIENT_HOST = "";
    /**
     * Fifth field of the UDP panic payload; while it is empty, createUDPString returns "error" and
     * no UDP message is sent.
     */
    private String SERVER_CLIENT_ID = "";
    private String RESPONCE_ID = "";
    /**
     * Filled by checkPermission only when READ_PHONE_STATE is granted; an empty value also blocks
     * the UDP message.
     */
    private String DEVICE_ID = "";
    private String STUDENT_ID = "";
    private String CLIENT_ID = "";

    private int CLIENT_PORT;

    /**
     * Last known position; a reading of exactly 0 from GPSTracker leaves the previous value, so
     * these fall back to the stored coordinates or to 0.
     */
    private double LATITUDE = 0;
    private double LONGITUDE = 0;

    /**
     * hasPermissions needs all four granted before checkPermission reads anything on API 23 and
     * later.
     */
    private String[]  PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
    };

    private int REQUEST_COUNT = 0;

    /**
     * Five shakes must land within 1200 ms of the shake that opened the window; later shakes do
     * not move the window start.
     */
    private final static int EVENT_SHAKE_COUNT = 5;
    private final static int VIBRATE_DURATION = 500;
    private final static int MAX_SHAKE_DURATION = 1200;

    /************* UDP *************/
    private String UDP_STATE = "";
    private String TAG_UDP_RESPONCE_SUCCESS = "success";
    private String TAG_UDP_RESPONCE_FAILURE = "failure";

    private UpdateClientInfoRequest requestClientInfo;

    private UdpClientThread udpClientThread;
    private UdpClientHandler udpClientHandler;

    private UdpResponceRequest udpResponceRequest;
    
    private HeadphonePlugInOutReceiver mHeadphonePlugInOutReceiver;

    private boolean isPushCalled = false;
    /**
     * Guard shared by both triggers: set when an alert starts and cleared by each failure path, by
     * createUDPString returning "error", or by clientEnd after the UDP exchange.
     */
    private boolean isRequestInProgress = false;
    private int mShakeCount = 0;
    /**
     * Start of the current shake window, not the time of the most recent shake.
     */
    private long mLastShakeTime = System.currentTimeMillis();

    /**
     * Three unplugs within 8000 ms of the unplug that opened the window start an alert.
     */
    private final static int EVENT_PLUG_OUT_COUNT = 3;
    private final static int MAX_PLUG_OUT_DURATION = 8000;
    private int mPlugOutCount = 0;
    private long mLastPlugOutTime = System.currentTimeMillis();
    /**
     * Read once in onCreate and sent with each UDP result report.
     */
    String uniqueid,clienid,email;

    @Override
    public void onCreate() {

        super.onCreate();
        // Published first so MyReceiver can find and stop this instance.
        mInstance = this;
        log = new Logger(AppConstants.isDebugable);
        Random rand = new Random();
        // nextInt(899999) gives 0 to 899998, so the id ranges from 100000 to 999998.
        SERVICE_ID = rand.nextInt(899999) + 100000;
        MySharedPreference preference = new MySharedPreference(this);

        prefs = getSharedPreferences("spf", MODE_PRIVATE);

        udpResponceRequest = new UdpResponceRequest(MyEventService.this);
        udpClientHandler = new UdpClientHandler(this);

        mHeadphonePlugInOutReceiver = new HeadphonePlugInOutReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered here and unregistered in onDestroy; the receiver counts unplug events.
        registerReceiver(mHeadphonePlugInOutReceiver, filter);

        STUDENT_ID = preference.receiveStudentId();
        // Null when never stored; it is sent as client_id in the push and used for the client-info
        // refresh.
        CLIENT_ID = prefs.getString("client_id", null);

        CLIENT_HOST = prefs.getString("client_server", null);
        // Coordinates are kept in preferences as floats, so the restored values carry only float
        // precision.
        LATITUDE = prefs.getFloat("last_lat", 0);
        LONGITUDE = prefs.getFloat("last_long", 0);
        CLIENT_PORT = prefs.getInt("client_port", 0);
        SERVER_CLIENT_ID = prefs.getString("server_client_id", "");

        email = prefs.getString("email","");
        uniqueid = prefs.getString("vUniqueId","");
        clienid = prefs.getString("iClientId","");

        Log.e(TAG, "************ Service Started : " + SERVICE_ID + " ************");
        Util.addLog( "************ Service Started : " + SERVICE_ID + " ************");

        Util.addLog( "User Last Lat | Long => " + LATITUDE + " | " + LONGITUDE);

        // Refreshes position and device id at start so the first alert has values before the
        // trigger's own refresh.
        checkPermission();

        // Registers this service as the shake listener, so OnShake runs for each detected shake
        // until ShakeDetector.stop in onDestroy.
        ShakeDetector.create(this, this);

        mVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHeadphonePlugInOutReceiver != null) {
            // The receiver must be unregistered here or it would outlive the service.
            unregisterReceiver(mHeadphonePlugInOutReceiver);
        }
        ShakeDetector.stop();

        Log.e(TAG, "************ Service Stopped : " + SERVICE_ID + " ************");
        Util.addLog( "************ Service Stopped : " + SERVICE_ID + " ************");
        // Cleared last so getInstance returns null once this instance is gone.
        mInstance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "IBinder Get Intent"+intent);
        // Returning null refuses binding; the service is only started, as MyReceiver does.
        return null;
    }

    @Override
    public void OnShake() {

        // A shake more than 1200 ms after the window start opens a new window from zero. Shakes at
        // 0, 300, 600, 900 and 1100 ms reach five and fire; had the fifth come at 1300 ms, the
        // window would restart and the count would be 1.
        if (System.currentTimeMillis() - mLastShakeTime > MAX_SHAKE_DURATION) {
            mLastShakeTime = System.currentTimeMillis();
            mShakeCount = 0;
        }

        if (mShakeCount < EVENT_SHAKE_COUNT) {
            mShakeCount++;

            if (System.currentTimeMillis() - mLastShakeTime > MAX_SHAKE_DURATION) {
                mLastShakeTime = System.currentTimeMillis();
                mShakeCount = 1;
            }
        }

        Log.e(TAG, SERVICE_ID + " Shake count => " + mShakeCount);
        Util.addLog( SERVICE_ID + " Shake count => " + mShakeCount);

        // Reached on the fifth shake of a window; the count is reset on both branches, so the next
        // alert needs five fresh shakes.
        if (mShakeCount >= EVENT_SHAKE_COUNT) {

            // A burst during a running alert is consumed without starting a second one.
            if (isRequestInProgress) {
                mLastShakeTime = System.currentTimeMillis();
                mShakeCount = 0;
                Log.e(TAG, SERVICE_ID + " API call is already running");
                Util.addLog( SERVICE_ID + " API call is already running");
                return;
            }

            mVibrator.vibrate(VIBRATE_DURATION);

            mShakeCount = 0;
            mLastShakeTime = System.currentTimeMillis();

            Log.e(TAG, SERVICE_ID + " Shake event occurred!");
            Util.addLog( SERVICE_ID + " Shake event occurred!");

            // Refreshes position and device id so the alert carries current values.
            checkPermission();

            // The shake path then posts at once with the host, port and server client id already
            // held, while the unplug path refreshes them first.
            requestClientInfo = new UpdateClientInfoRequest(MyEventService.this);
            Util.addLog( "Called UpdateClientInfoRequest: Client ID => " + CLIENT_ID);
            Util.addLog( "Lat | Long => " + LATITUDE + " | " + LONGITUDE);
            Log.e(TAG, "Lat | Long => " + LATITUDE + " | " + LONGITUDE);

            requestStudentPush();
            // Marks the alert as running until a failure callback, the "error" payload check or
            // clientEnd clears it.
            isRequestInProgress = true;
        }
    }

    /**
     * Posts the alert as a form request with student id, position, client id and local time; a
     * "success" status keeps the returned srid and moves on to the UDP panic message, anything
     * else notifies the failure and frees the guard.
     */
    private void requestStudentPush() {
        try {

            // "HH" is hour 0-23, so 00:30 formats as "00:30:00".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String ct_date = dateFormat.format(new Date());

            AsyncHttpClient client = new AsyncHttpClient();
            // 50 000 ms timeout; a stalled request ends in onFailure, which frees the guard.
            client.setTimeout(50 * 1000);

            RequestParams params = new RequestParams();
            params.put("studentid", STUDENT_ID);
            params.put("lat", LATITUDE);
            params.put("long", LONGITUDE);
            params.put("client_id", CLIENT_ID);
            params.put("response_id", "0");
            params.put("source", "Android");
            params.put("date", ct_date);
            params.put("vUniqueId", prefs.getString("vUniqueId",""));
            params.put("vEmail", prefs.getString("vEmail",""));

            log.p("Params-->" + params);
            Log.e(TAG, "API -->" + AppConstants.REQUEST_STUDENT_PUSH);
            Log.e(TAG, "Params -->" + params.toString());
            Util.addLog( "API => " + AppConstants.REQUEST_STUDENT_PUSH);
            Util.addLog( "Params => " + params.toString());

            client.post(AppConstants.REQUEST_STUDENT_PUSH, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    // Decoded with the platform default charset; the body must be a JSON object
                    // with status and msg, plus srid on success.
                    String mResponse = new String(bytes);
                    Log.e(TAG, "Response -->" + mResponse);
                    try {
                        JSONObject response = new JSONObject(mResponse);
                        Util.addLog("requestStudentPush----Status-->>"+response.getString("status")+
                                "--Message-->"+response.getString("msg"));
                        if (response.getString("status").equals("success")) {

                            // SR_ID must be set before the UDP step, since the later success or
                            // timeout report sends it.
                            SR_ID = response.getString("srid");
                            sendNotification(response.getString("msg"), "SOS Sent Successfully");

                            isPushCalled = false;
                            requestPanicToLights();
                            Util.addLog("requestPanicToLights");

                        } else {

                            isRequestInProgress = false;
                            sendNotification(response.getString("msg"), "SOS Sending Failed");
                        }
                    } catch (Exception e) {

                        // A non-JSON body or missing key lands here and frees the guard without
                        // any notification.
                        isRequestInProgress = false;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    // Network errors and non-2xx statuses free the guard; no notification is
                    // shown.
                    isRequestInProgress = false;
                    log.p("StatusCode:" + i);
                    log.p("Request Count:" + REQUEST_COUNT);
                    log.p("Response:" + throwable.getMessage());
                }
            });
        } catch (Exception e) {

            // Covers exceptions thrown while building or queueing the request.
            isRequestInProgress = false;
            e.printStackTrace();
            sendNotification("Error", e.getLocalizedMessage());
        }
    }

    /**
     * Shows the message as an expanded-text notification; tapping it opens the login screen or the
     * home screen depending on the stored isLogin flag.
     */
    private void sendNotification(String msg, String title) {

        String app_name = getString(R.string.app_name);
        // An empty or null title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = app_name;
        }

        Intent intent1;
        if(!prefs.getBoolean("isLogin",false)) {
            intent1 = new Intent(this, LoginActivity.class);
        }else {
            intent1 = new Intent(this, HomeActivity.class);
        }
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_transparent);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        notificationBuilder.setContentText(msg);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(generateRandomNo(), notificationBuilder.build());
    }

    /**
     * Seconds since the epoch, reduced mod Integer.MAX_VALUE so the result stays a non-negative
     * int. For example, 1234567890123 ms gives 1234567890. Two notifications in the same second
     * share an id, so the second replaces the first.
     */
    private int generateRandomNo() {
        return (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
    }

    /**
     * Refreshes LATITUDE, LONGITUDE and DEVICE_ID as far as permissions allow; any exception is
     * logged and swallowed, so a trigger goes on with the previous values.
     */
    private void checkPermission() {
        try {
            // Runtime permissions exist from API 23; below that they are granted at install, so
            // both reads run directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Nothing is refreshed unless all four PERMISSIONS are granted, even though
                // location itself needs only fine or coarse.
                if (!hasPermissions(this, PERMISSIONS)) {
                    Log.e(TAG, "************ No permission available ************");
                    Util.addLog( "************ No permission available ************");
                } else {
                    if (isLocationAllowed()) {
                        getLocation();
                    } else {
                        Log.e(TAG, "************ Location permission not available ************");
                        Util.addLog("************ Location permission not available ************");
                    }

                    if (isDeviceIdAllowed()) {
                        DEVICE_ID = readDeviceId();
                    }
                }

            }else {
                getLocation();
                DEVICE_ID = readDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error : checkPermission => " + e.toString());
            Util.addLog("Error : checkPermission => " + e.toString());
        }
    }

    /**
     * Same steps as the API 23+ branch of checkPermission, returning early when any listed
     * permission is missing.
     */
    private void request6plus() {
        if (!hasPermissions(this, PERMISSIONS)) {
            Log.e(TAG, "************ No permission available ************");
            Util.addLog("************ No permission available ************");
            return;
        }

        if (isLocationAllowed()) {
            getLocation();
        } else {
            Log.e(TAG, "************ Location permission not available ************");
            Util.addLog("************ Location permission not available ************");
        }

        if (isDeviceIdAllowed()) {
            DEVICE_ID = readDeviceId();
        }
    }

    /**
     * Same steps as the pre-API 23 branch of checkPermission.
     */
    private void request6less() {
        getLocation();
        DEVICE_ID = readDeviceId();
    }

    /**
     * Builds a new GPSTracker per call and copies each non-zero coordinate into the field and
     * preferences; a 0 reading counts as no fix, so the older value stays.
     */
    private void getLocation() {
        gps = new GPSTracker(this);

        if (gps.canGetLocation()) {

            if (gps.getLatitude() != 0) {
                LATITUDE = gps.getLatitude();
                prefs.edit().putFloat("last_lat", (float) LATITUDE).apply();
            }

            if (gps.getLongitude() != 0) {
                LONGITUDE = gps.getLongitude();
                prefs.edit().putFloat("last_long", (float) LONGITUDE).apply();
            }

            Log.e(TAG, "Updated Lat | Long => " + LATITUDE + " | " + LONGITUDE);
            Util.addLog("Updated Lat | Long => " + LATITUDE + " | " + LONGITUDE);

        } else {
            // Without a location source the tracker's settings alert is shown and the cached
            // coordinates stay in use.
            gps.showSettingsAlert(getApplicationContext());

            Log.e(TAG, "************ Location permission not available : getLocation ************");
            Util.addLog("************ Location permission not available : getLocation ************");
        }
    }

    /**
     * True below API 23 or when context or permissions is null; otherwise false at the first
     * permission not granted, and true for an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Either fine or coarse location is enough.
     */
    private boolean isLocationAllowed() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean isDeviceIdAllowed() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean isNetworkStateAllowed() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string without READ_PHONE_STATE; an empty id later makes createUDPString
     * return "error".
     */
    private String readDeviceId() {

        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imei = mTelephony.getDeviceId();

        return imei;
    }

    //UDP requests
    private void requestPanicToLights() {
        Log.e("panicRequestToLights():", "" + createUDPString());

        // Set before sending so updateRxMsg treats the coming reply as the panic answer.
        REQUEST = "PANIC";

        // Nothing is sent while the server client id or device id is still empty, so no UDP
        // exchange will end the request.
        if (createUDPString().equals("error")) {
            isRequestInProgress = false;
            return;
        }

        Util.addLog("requestPanicToLights---->>");
        Util.addLog("CLIENT_HOST---->>" + CLIENT_HOST);
        Util.addLog("CLIENT_PORT---->>" + CLIENT_PORT);

        // createUDPString runs again here, logging once more; udpClientHandler holds this service
        // as its OnHandleMessage listener, and results come back through updateState, updateRxMsg
        // and clientEnd.
        udpClientThread = new UdpClientThread(createUDPString(), CLIENT_HOST, CLIENT_PORT, udpClientHandler);
        udpClientThread.updateContext(this);
        udpClientThread.start();
    }

    @Override
    public void onUdpResJson(String REQUEST, boolean IS_SUCCESS, String RESPONCE) {

        if (!IS_SUCCESS) {
            return;
        }

        try {
            new JSONObject(RESPONCE).getString("status");
        } catch (JSONException e) {
            log.p("----**onUdpResJson:7" + RESPONCE);
        }
    }

    /**
     * Builds the UDP payload as six pipe-separated fields: 0, 1, latitude, longitude, server
     * client id and device id. Position 12.5/77.25, server client id 42 and device id abc give
     * "0|1|12.5|77.25|42|abc"; doubles print through Double.toString, so a missing fix shows as
     * 0.0.
     */
    private String createUDPString() {

        // Either id missing returns the marker "error" instead of a payload.
        if (SERVER_CLIENT_ID.equals("") || DEVICE_ID.equals("")) {
            return "error";

        } else {

            StringBuilder builder = new StringBuilder();
            builder.append("0")
                    .append("|")
                    .append("1")
                    .append("|")
                    .append(LATITUDE)
                    .append("|")
                    .append(LONGITUDE)
                    .append("|")
                    .append(SERVER_CLIENT_ID)
                    .append("|")
                    .append(DEVICE_ID);

            Util.addLog("createUDPString---->>" + builder.toString());

            return builder.toString();
        }

    }

    @Override
    public void updateState(String state) {
        this.UDP_STATE = state;

        Util.addLog("updateState---->>" + state);

        if (!UDP_STATE.equals("received")) {
            log.p("#####Some issue occured on server side");
        }
    }

    @Override
    public void updateRxMsg(String RxMsg) {

        Util.addLog("updateRxMsg---->>" + RxMsg);
        // "no_response" reports a failure with reason "Timeout" and returns before the state
        // check.
        if (RxMsg.equals("no_response")) {
            log.p("----**Rx msg : " + RxMsg);
            udpResponceRequest.requestAsync(TAG_UDP_RESPONCE_FAILURE, SR_ID, "", "Timeout", email, uniqueid, clienid);
            return;

        } else if (REQUEST.equals("PANIC")) {
            Util.addLog("REQUEST---->>PANIC");
            log.p("----**Rx msg PANIC: " + RxMsg);
            // While REQUEST is PANIC any other reply is taken as the response id and reported as a
            // success together with SR_ID.
            RESPONCE_ID = RxMsg;
            log.p("----**Rx msg PANIC: " + RESPONCE_ID);
            udpResponceRequest.requestAsync(TAG_UDP_RESPONCE_SUCCESS, SR_ID, RxMsg, "Success", email, uniqueid, clienid);
            log.p("----**Rx msg PANIC: log2");

        } else {
            // Outside a panic the reply is only stored.
            RESPONCE_ID = RxMsg;
        }

        if (!UDP_STATE.equals("received")) {
            log.p("----**Some issue occures on server side");
        }

    }

    @Override
    public void clientEnd() {
        udpClientThread = null;
        isRequestInProgress = false;

    }

    @Override
    public void onReceiveClientInfo(boolean success, String response) {

        if (!success) {
            isRequestInProgress = false;
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(response);

            if (responseObject.getString("status").equals("success")) {

                JSONObject dataObject = responseObject.getJSONObject("data");
                CLIENT_HOST = dataObject.getString("hosted_server");
                CLIENT_PORT = Integer.parseInt(dataObject.getString("port"));

                Util.addLog("Go Success UpdateClientInfoRequest---->>");
                Util.addLog("onReceiveClientInfo---->>");
                Util.addLog("CLIENT_HOST---->>" + CLIENT_HOST);
                Util.addLog("CLIENT_PORT---->>" + CLIENT_PORT);
                Util.addLog("-------------------------------------");
                // Set before requestStudentPush because the push's success callback builds the UDP
                // payload from it.
                SERVER_CLIENT_ID = dataObject.getString("clientid");

                log.p("----** on refresh : ");
                log.p("----** client host : " + CLIENT_HOST);
                log.p("----** client port : " + CLIENT_PORT);
                log.p("----** serverclientid : " + SERVER_CLIENT_ID);

                // The guard stays set, since this continues the same alert.
                requestStudentPush();

                // Host and port are stored for later shakes and restarts; the server client id is
                // not stored here.
                prefs.edit().putString("client_server", CLIENT_HOST).apply();
                prefs.edit().putInt("client_port", Integer.parseInt(dataObject.getString("port"))).apply();

            } else {
                isRequestInProgress = false;
            }

        } catch (JSONException e) {
            isRequestInProgress = false;
            e.printStackTrace();
        }
    }

    /**
     * Counts headphone unplugs and starts an alert on the third within the window, going through
     * the client-info refresh first.
     */
    private class HeadphonePlugInOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

                // ACTION_HEADSET_PLUG carries state 0 for unplugged and 1 for plugged; -1 marks a
                // missing extra, and only 0 is counted.
                int status = intent.getIntExtra("state", -1);

                Log.e(TAG, SERVICE_ID + " Broadcast received : Status = " + status);
                Util.addLog( SERVICE_ID + " Broadcast received : Status = " + status);

                if (status == 0) {

                    // Same windowing as OnShake over 8000 ms: unplugs at 0, 3000 and 7000 ms fire,
                    // while a third at 9000 ms restarts the count at 1.
                    if (System.currentTimeMillis() - mLastPlugOutTime > MAX_PLUG_OUT_DURATION) {
                        mLastPlugOutTime = System.currentTimeMillis();
                        mPlugOutCount = 0;
                    }

                    if (mPlugOutCount < EVENT_PLUG_OUT_COUNT) {
                        mPlugOutCount++;

                        if (System.currentTimeMillis() - mLastPlugOutTime > MAX_PLUG_OUT_DURATION) {
                            mLastPlugOutTime = System.currentTimeMillis();
                            mPlugOutCount = 1;
                        }
                    }

                    Log.e(TAG, SERVICE_ID + " Plug out count => " + mPlugOutCount);
                    Util.addLog( SERVICE_ID + " Plug out count => " + mPlugOutCount);

                    if (mPlugOutCount >= EVENT_PLUG_OUT_COUNT) {

                        // An unplug burst during a running alert is consumed without a new
                        // request.
                        if (isRequestInProgress) {
                            mLastPlugOutTime = System.currentTimeMillis();
                            mPlugOutCount = 0;
                            Log.e(TAG, SERVICE_ID + " API call is already running");
                            Util.addLog( SERVICE_ID + " API call is already running");
                            return;
                        }

                        mVibrator.vibrate(VIBRATE_DURATION);

                        mPlugOutCount = 0;
                        mLastPlugOutTime = System.currentTimeMillis();

                        Log.e(TAG, SERVICE_ID + " Plug out event occurred!");
                        Util.addLog( SERVICE_ID + " Plug out event occurred!");

                        checkPermission();

                        requestClientInfo = new UpdateClientInfoRequest(MyEventService.this);
                        Util.addLog( "Called UpdateClientInfoRequest: Client ID => " + CLIENT_ID);
                        Util.addLog( "Lat | Long => " + LATITUDE + " | " + LONGITUDE);
                        Log.e(TAG, "Lat | Long => " + LATITUDE + " | " + LONGITUDE);

                        // The reply arrives in onReceiveClientInfo, which updates host, port and
                        // server client id and then posts the alert.
                        requestClientInfo.requestAsync(CLIENT_ID);

                        isRequestInProgress = true;
                    }
                }
            }
        }
    }
}
