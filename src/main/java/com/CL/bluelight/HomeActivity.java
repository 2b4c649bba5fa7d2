/*
 * Runs a panic-alert screen. A push press first posts the student's id, location and client
 * details over HTTP. A "success" reply carrying an srid then triggers a pipe-separated UDP panic
 * string, sent to the host and port loaded from the "spf" preferences. UDP replies come back
 * through updateState and updateRxMsg, which report the outcome through UdpResponceRequest and
 * swap the push button for a flashing stop button; the stop button sends a second UDP string.
 * FusedLocation fixes overwrite both the latitude/longitude fields and their stored copies, and
 * both sends depend on them.
 */
package com.CL.bluelight;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.LocationUtil.FusedLocation;
import com.CL.bluelight.Networking.UdpResponceRequest;
import com.CL.bluelight.Networking.UpdateClientInfoRequest;
import com.CL.bluelight.UDP.UdpClientHandler;
import com.CL.bluelight.UDP.UdpClientThread;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every helper it builds: UdpClientHandler, FusedLocation,
 * UdpResponceRequest and UpdateClientInfoRequest are each constructed with this activity, so their
 * results arrive on the overriding methods further down.
 */
public class HomeActivity extends AppCompatActivity implements
        UdpResponceRequest.UdpResponceRequestImpli, UpdateClientInfoRequest.UpdateClientInfoRequestImpli,
        UdpClientHandler.OnHandleMessage, FusedLocation.UpdateLocationUI{

    /**
     * Created during construction on the main thread, so it posts to the main looper.
     * showStopButton posts refreshBackground through it, and hideStopButton removes that post if
     * it has not run yet.
     */
    private Handler handler = new Handler();
    private TextView btnStop;
    private ImageView btnPush;

    private TextView tvNotificationResponceMsg;
    private TextView tvUDPServerResponceMsg;
    private TextView tvUDPStatusUpdateMsg;
    private UdpClientHandler udpClientHandler;

    /**
     * An empty string means the value is not known yet; createUDPString and createSTOPString
     * refuse to build a message while a value they need is empty.
     */
    private String STUDENT_ID = "";
    private String LATITUDE = "";
    private String LONGITUDE = "";
    private String CLIENT_ID = "";
    private String DEVICE_ID = "";
    private String RESPONCE_ID = "";
    private String CLIENT_HOST = "";
    /**
     * 0 until a port is stored, and replaced when onReceiveClientInfo gets a fresh one.
     */
    private int CLIENT_PORT ;
    private String SERVER_CLIENT_ID ="";
    private String CLIENT_NAME = "";

    private String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private String UDP_STATE = "";
    private int REQUEST_COUNT = 0;
    /**
     * Set to "PANIC" or "STOP" before a UDP send, so updateRxMsg can tell whether a reply starts
     * the alarm state or ends it. The starting text "null" matches neither, so a reply before any
     * send takes the stop branch.
     */
    private String REQUEST = "null";
    /**
     * Tags passed to udpResponceRequest.requestAsync so the success and timeout reports can be
     * told apart.
     */
    private String TAG_UDP_RESPONCE_SUCCESS = "success";
    private String TAG_UDP_RESPONCE_FAILURE = "failure";

    private Logger log;
    private SharedPreferences prefs;
    private UdpResponceRequest udpResponceRequest;
    private UpdateClientInfoRequest requestClientInfo;
    private MySharedPreference prefManager;


    /**
     * Service-request id returned as "srid" by the HTTP push; every later UDP outcome report is
     * filed under it.
     */
    private String SR_ID = "";
    private Util util;
    private ProgressBar progress;

    private CoordinatorLayout coMain;
    private ProgressDialog progressDilog;
    private AnimationDrawable drawable;
    /**
     * Set only in onStart or after a grant in onRequestPermissionsResult; until then a push press
     * shows a toast and does nothing else.
     */
    boolean isPermissionGranted = false;
    /**
     * Starts the stop button's two-frame background; it runs only when posted by showStopButton.
     */
    public Runnable refreshBackground = new Runnable() {
        @Override
        public void run() {
            drawable.start();
        }
    };
    FusedLocation objFusedLocation;
    ProgressDialog dialogForLatlong;
    TextView tvVersion;
    TextView tvName;
    String email,iClient,uniqcode;
    ImageView btn_profile;
    SimpleDateFormat sdf;
    /**
     * The most recent UDP send thread; clientEnd drops the reference once that thread reports it
     * has finished.
     */
    UdpClientThread udpClientThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Debug output and debug toasts from this logger appear only when AppConstants.isDebugable
        // is true.
        log = new Logger(AppConstants.isDebugable);
        prefManager = new MySharedPreference(this);
        util = new Util(this);
        sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());

        btnStop = findViewById(R.id.btn_stop);
        btnPush = findViewById(R.id.btn_push);
        udpClientHandler = new UdpClientHandler(this);

        tvNotificationResponceMsg = findViewById(R.id.tv_notification_msg);
        tvUDPServerResponceMsg = findViewById(R.id.tv_udp_server_msg);
        tvUDPStatusUpdateMsg = findViewById(R.id.tv_udp_server_update);
        tvVersion = findViewById(R.id.version);
        tvName = findViewById(R.id.tvName);
        btn_profile = findViewById(R.id.btn_profile);

        coMain = findViewById(R.id.coMain);

        objFusedLocation = new FusedLocation(HomeActivity.this, HomeActivity.this);

        progress = findViewById(R.id.progress);
        // The keys read below are the ones written by this class and by other screens of the app.
        prefs = getSharedPreferences("spf", MODE_PRIVATE);

        udpResponceRequest = new UdpResponceRequest(this);

        // These values are read once here. Edits made later by other screens are only seen after
        // the activity is recreated, as onResume and onBackPressed do when Util.isFromSetting is
        // set.
        STUDENT_ID = prefManager.receiveStudentId();
        CLIENT_ID = prefs.getString("client_id", "");
        CLIENT_HOST = prefs.getString("client_server","");
        CLIENT_PORT = prefs.getInt("client_port",0);
        SERVER_CLIENT_ID = prefs.getString("server_client_id","");
        CLIENT_NAME = prefs.getString("client_name","");
        email = prefs.getString("vEmail","");
        iClient = prefs.getString("iClientId","");
        uniqcode = prefs.getString("vUniqueId","");
        // A location saved on an earlier launch is used until a new fix arrives.
        LATITUDE = prefs.getString("latitude", "");
        LONGITUDE = prefs.getString("longitude", "");

        prefs.getString("client_name",null);
        prefs.getString("contact1",null);
        prefs.getString("contact2",null);
        requestClientInfo = new UpdateClientInfoRequest(this);

        // The loading dialog is built whether or not the device is online at creation, because
        // every later show() or dismiss() relies on it existing.
        initProgress();
        if (!util.isConnectingToInternet()){
            Util.dialogForMessage(HomeActivity.this,getResources().getString(R.string.no_internet_connection));
        }

        dialogForLatlong = new ProgressDialog(HomeActivity.this);
        dialogForLatlong.setMessage("Please wait...");
        dialogForLatlong.setCancelable(false);

        tvName.setText(CLIENT_NAME);

        btnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: permission, connectivity, then stored coordinates. The
                // stored keys are tested rather than the fields, because UpdateLocationUI writes
                // both together. Push is disabled before the request so a second tap cannot start
                // another one; every failing path of requestStudentPush re-enables it.
                if (isPermissionGranted){
                    if (util.isConnectingToInternet()){
                        if (!prefs.getString("latitude", "").isEmpty() &&
                                !prefs.getString("longitude", "").isEmpty()) {
                            disablePuchButton();
                            requestStudentPush();
                        } else {
                            Toast.makeText(HomeActivity.this, "Getting your location, Please try again", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Util.dialogForMessage(HomeActivity.this,getResources().getString(R.string.no_internet_connection));
                    }

                }else{
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.permission_short_msg), Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stop message is built from the fields. "error" means latitude, longitude,
                // server client id or device id is empty, and that case is reported with the
                // location message.
                if (util.isConnectingToInternet()){
                    tvNotificationResponceMsg.setText("");
                    REQUEST = "STOP";

                    if(createSTOPString().equals("error")){
                        log.alert(HomeActivity.this,getResources().getString(R.string.LocationPermissionErrorMsg)).show();
                        return;
                    }

                    // The dialog cannot be cancelled by the user; updateState, updateRxMsg or
                    // clientEnd dismisses it. createSTOPString is called a second time for the
                    // payload and sees the same fields as the check above.
                    progressDilog.show();
                    udpClientThread = new UdpClientThread(createSTOPString(), CLIENT_HOST, CLIENT_PORT, udpClientHandler);
                    udpClientThread.updateContext(HomeActivity.this);
                    udpClientThread.start();

                }else{
                    Util.dialogForMessage(HomeActivity.this,getResources().getString(R.string.no_internet_connection));
                }

            }
        });

        // The installed package's versionName is shown next to the version label.
        try {
            PackageInfo pInfo = HomeActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getString(R.string.version)+" "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Alternates the red and blue backgrounds every 800 ms. Because oneShot is false the loop
        // repeats until the drawable is stopped.
        drawable = new AnimationDrawable();
        drawable.addFrame(ContextCompat.getDrawable(HomeActivity.this, R.drawable.btn_bg_red), 800);
        drawable.addFrame(ContextCompat.getDrawable(HomeActivity.this, R.drawable.btn_bg_blue), 800);
        drawable.setOneShot(false);

        // setBackground exists only from API 16; older devices take the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            btnStop.setBackground(drawable);
        else
            btnStop.setBackgroundDrawable(drawable);

        // Only the UDP builders use the device id, and they run after onCreate has returned.
        DEVICE_ID = prefs.getString("device_id", "");

        // From API 23 the no-connection alert appears only while ACCESS_NETWORK_STATE is granted;
        // below that it depends on connectivity alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (isNetworkStateAllowed()) {
                if (!util.isConnectingToInternet()) {
                    log.alert(HomeActivity.this, "No Internet Connected..").show();
                }
            }
        } else {
            if (!util.isConnectingToInternet()) {
                log.alert(HomeActivity.this, "No Internet Connected..").show();
            }
        }

        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this,ProfileActivity.class));
            }
        });


    }

    /**
     * Location updates start each time the screen becomes visible and are stopped again in onStop.
     * Below API 23 permissions are granted at install, so the listener starts at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.hasPermissions(this, PERMISSIONS)) {
                requestPermissions();
            } else {
                isPermissionGranted = true;
                objFusedLocation.setUpLocationListener();
            }
        }else{
            isPermissionGranted = true;
            objFusedLocation.setUpLocationListener();
        }
    }

    /**
     * When Util.isFromSetting is set, the activity restarts itself with its own intent so onCreate
     * reads the preferences again. The flag is cleared first so the new instance does not restart
     * in turn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        log.p("onResume");
        if (Util.isFromSetting){
            Util.isFromSetting = false;
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        objFusedLocation.stopLocationUpdates();
    }

    /**
     * The rationale is requested after an earlier denial. In that case an indefinite snackbar is
     * shown, and its OK action repeats the permission request.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Log.i("BlueLight", "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startLocationPermissionRequest();
                        }
                    });

        } else {
            Log.i("BlueLight", "Requesting permission");
            startLocationPermissionRequest();
        }
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Shows a long snackbar on the coMain container, and nothing when the layout has no such view.
     */
    private void showSnackbar(final String text) {
        View container = findViewById(R.id.coMain);
        if (container != null) {
            Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
        }
    }

    private void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(this, PERMISSIONS,
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * On "error", createUDPString has already shown the alert and logged it, so only the push
     * button needs re-enabling. Otherwise the UDP thread sends the panic string and reports back
     * through udpClientHandler.
     */
    private void requestPanicToLights() {
        String udpString = createUDPString();
        log.p("----**"+"panicRequestToLights():" + udpString);
        REQUEST = "PANIC";

        if(udpString.equals("error")){
            // making push enable
            enablePushButton();
            return;
        }

        progressDilog.show();
        udpClientThread = new UdpClientThread(udpString, CLIENT_HOST, CLIENT_PORT, udpClientHandler);
        udpClientThread.updateContext(this);
        udpClientThread.start();
    }

    /**
     * An indeterminate spinner that the user cannot dismiss, covering the UDP exchange until one
     * of the UDP callbacks closes it.
     */
    private void initProgress() {
        progressDilog = new ProgressDialog(this);
        progressDilog.setMessage("Loading...");
        progressDilog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDilog.setIndeterminate(true);
        progressDilog.setCancelable(false);
    }

    private boolean isNetworkStateAllowed() {

        boolean isNetState;
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            isNetState = false;
        } else {
            isNetState = true;

        }
        return isNetState;
    }

    /**
     * An empty grantResults array means the request was interrupted, and it is treated as a
     * denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    objFusedLocation.setUpLocationListener();
                    isPermissionGranted = true;
                } else {

                    // Denial leads to a snackbar whose action opens this app's details page in
                    // system settings, as a new task, where the permission can be granted by hand.
                    showSnackbar(R.string.permission_denied_explanation, R.string.setting, view -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.CL.bluelight", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    });
                }
        }
    }

    /**
     * Reverses showStopButton: hides and disables stop, restores push to full opacity and enables
     * it.
     */
    private void hideStopButton() {
        btnStop.setVisibility(View.GONE);
        btnStop.setEnabled(false);
        btnPush.setAlpha(1f);
        btnPush.setEnabled(true);
        handler.removeCallbacks(refreshBackground);
    }

    /**
     * Alarm state: push is dimmed to 70% and disabled, stop is shown, and its flashing begins 100
     * ms later through the main handler.
     */
    private void showStopButton() {
        btnStop.setVisibility(View.VISIBLE);
        btnStop.setEnabled(true);
        btnPush.setAlpha(0.7f);
        btnPush.setEnabled(false);
        handler.postDelayed(refreshBackground, 100);
    }

    private void enablePushButton() {
        btnPush.setAlpha(1f);
        btnPush.setEnabled(true);
    }

    private void disablePuchButton() {
        btnPush.setAlpha(0.7f);
        btnPush.setEnabled(false);
    }

    /**
     * Checks run in order, and only the first missing value gets an alert and a log line. "error"
     * is a sentinel that callers compare against. Example: latitude 12.5, longitude 77.25, server
     * client id C7 and device id D1 give "0|1|12.5|77.25|C7|D1".
     */
    private String createUDPString() {
        if (prefs.getString("latitude", "").isEmpty() || prefs.getString("longitude", "").isEmpty()) {
            log.alert(this, getResources().getString(R.string.LocationPermissionErrorMsg)).show();
            Util.addLog(getResources().getString(R.string.LocationPermissionErrorMsg));
            return "error";
        } else if (SERVER_CLIENT_ID.isEmpty()) {
            log.alert(this, "No Client Id Found").show();
            Util.addLog("No Client Id Found");
            return "error";
        } else if (DEVICE_ID.isEmpty()) {
            log.alert(this, "No Device Id Found").show();
            Util.addLog("No Device Id Found");
            return "error";
        }

        try {

            StringBuilder udpSb = new StringBuilder();
            udpSb.append("0").append("|")
                    .append("1").append("|")
                    .append(LATITUDE).append("|")
                    .append(LONGITUDE).append("|")
                    .append(SERVER_CLIENT_ID).append("|")
                    .append(DEVICE_ID);

            Util.addLog("createUDPString---->>"+udpSb.toString());

            return udpSb.toString();

        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Its layout differs from the panic string: the same four values, then a trailing 0. Example:
     * "12.5|77.25|C7|D1|0". This check reads the fields, not the stored preferences.
     */
    private String createSTOPString() {
        if (LATITUDE.equals("") || LONGITUDE.equals("")
                || SERVER_CLIENT_ID.equals("") || DEVICE_ID.equals("")) {
            return "error";
        }
        return LATITUDE + "|"
                + LONGITUDE + "|"
                + SERVER_CLIENT_ID + "|"
                + DEVICE_ID + "|"
                + "0";
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity as usual; when Util.isFromSetting is set, a fresh instance
        // is started in its place.
        super.onBackPressed();

        if (Util.isFromSetting){
            Util.isFromSetting = false;
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Result of a UdpResponceRequest report. It clears the inline spinner, re-enables push and
     * shows the raw reply. On success it only checks that the body parses and has a "status" key;
     * getString throws when that key is missing, and the JSON alert is raised.
     */
    @Override
    public void onUdpResJson(String tag, boolean success, String msg) {

        hideLoading();
        enablePushButton();
        tvUDPStatusUpdateMsg.setText(msg);

        log.p("----**"+"onUdpResJson:"+msg);

        if (success) {
            try {
                new JSONObject(msg).getString("status");
            } catch (JSONException e) {
                log.p("----**"+ "onUdpResJson:7" + msg);
                log.alert(this, "Json object exception").show();
            }
        } else {
            log.alert(HomeActivity.this, msg).show();
        }
    }

    /**
     * Result of UpdateClientInfoRequest. A failure shows a toast only in debug builds. On
     * "success" the host, port and server client id are replaced, and host and port are written
     * back under the keys onCreate reads, so the next launch starts with them.
     */
    @Override
    public void onReceiveClientInfo(boolean success, String msg) {
        progressDilog.dismiss();
        if (!success) {
            log.t(HomeActivity.this, "Server error");
            return;
        }

        try {

            JSONObject jsonResponse = new JSONObject(msg);

            if (jsonResponse.getString("status").equals("success")) {
                JSONObject jsonObject = jsonResponse.getJSONObject("data");
                CLIENT_HOST = jsonObject.getString("hosted_server");
                CLIENT_PORT = Integer.parseInt(jsonObject.getString("port"));
                SERVER_CLIENT_ID = jsonObject.getString("clientid");
                log.p("----** on refresh : ");
                log.p("----** client host : "+CLIENT_HOST);
                log.p("----** client port : "+CLIENT_PORT);
                log.p("----** serverclientid : "+SERVER_CLIENT_ID);


                prefs.edit().putString("client_server",CLIENT_HOST).apply();
                prefs.edit().putInt("client_port", Integer.parseInt(jsonObject.getString("port"))).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the student's details as a form. The 50000 ms timeout gives the server up to 50
     * seconds before onFailure runs. The response id is always sent as "0".
     */
    private void requestStudentPush() {
        // "HH" is the 0-23 hour field, so 00:15 local time is sent as "00:15:00".
        String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Log.i("BlueLight", "DateTime: " + strDate);

        showLoading();

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(50000);
        RequestParams params = new RequestParams();

        params.put("studentid", STUDENT_ID);
        params.put("lat", LATITUDE);
        params.put("long", LONGITUDE);
        params.put("client_id", CLIENT_ID);
        params.put("response_id", "0");
        params.put("source", "Android");
        params.put("date", strDate);

        params.put("vUniqueId",prefs.getString("vUniqueId",""));
        params.put("vEmail",prefs.getString("vEmail",""));

        log.p("---**"+ "STU ID->" + STUDENT_ID);
        log.p("---**"+ "LAT->" + LATITUDE);
        log.p("---**"+ "LONG->" + LONGITUDE);
        log.p("---**"+ "CLI->" + CLIENT_ID);
        log.p("---**"+ "RESONSE->" + RESPONCE_ID);
        log.p("---**"+ "source" + "Android");
        log.p("---**"+ "date" + strDate);
        log.p("---**"+ "uniqueid" + prefs.getString("vUniqueId",""));
        log.p("---**"+ "email" + prefs.getString("vEmail",""));

        httpClient.post(AppConstants.REQUEST_STUDENT_PUSH, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset and shown as-is before
                // parsing.
                String strResponse = new String(responseBody);
                log.p("---**"+ "Response:" + strResponse);
                hideLoading();

                tvNotificationResponceMsg.setText(strResponse);
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(strResponse);
                    String status = jsonObject.getString("status");

                    // "success" saves the srid, shows the server message and starts the UDP panic,
                    // so push stays disabled until a UDP outcome. "force" shows a dialog that
                    // opens SecurityCode and finishes the activity it is given. Any other status
                    // re-enables push.
                    if (status.equals("success")) {
                        SR_ID = jsonObject.getString("srid");
                        log.alert(HomeActivity.this, jsonObject.getString("msg")).show();
                        requestPanicToLights();
                    } else if(status.equals("force")){
                        Util.dialogNavigate(HomeActivity.this, jsonObject.getString("msg"), new Util.Navigate() {
                            @Override
                            public void navigate(Activity activity) {
                                startActivity(new Intent(HomeActivity.this,SecurityCode.class));
                                activity.finish();
                            }
                        });

                    } else {
                        enablePushButton();
                        log.alert(HomeActivity.this, jsonObject.getString("msg")).show();
                    }

                } catch (JSONException e) {
                    enablePushButton();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                log.p("StatusCode:" + statusCode);
                log.p("Request Count:" + REQUEST_COUNT);
                log.p("Response:" + error.getMessage());

                hideLoading();
                // After a "success" status push is re-enabled by the UDP callbacks instead.
                enablePushButton();
                tvNotificationResponceMsg.setText(error.getMessage() + "\n" + error.getLocalizedMessage());
            }
        });
    }

    /**
     * The inline progress bar tracks HTTP calls and is separate from the modal progressDilog used
     * for UDP.
     */
    private void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Records the UDP thread's state so updateRxMsg can check it later. Any value other than
     * "received" raises the server-side alert.
     */
    @Override
    public void updateState(String msg) {
        progressDilog.dismiss();
        UDP_STATE = msg;
        Util.addLog("updateState---->>"+UDP_STATE);
        if (! UDP_STATE.equals("received")) {
            log.alert(HomeActivity.this,"Some issue occured on server side").show();
            log.p("#####"+ "Some issue occured on server side");
        }

    }

    /**
     * Reply text from the UDP thread, either a response id or the timeout marker.
     */
    @Override
    public void updateRxMsg(String msg) {
        progressDilog.dismiss();
        log.p("----**"+ "Rx msg check : " + msg);

        // "no_response" is the timeout marker. The failure is reported to the server under SR_ID
        // with "Timeout" and no response id.
        if (msg.equals("no_response")) {
            log.alert(HomeActivity.this,"No response from server side").show();
            log.p("----**"+ "Rx msg : " + msg);
            showLoading();
            udpResponceRequest.requestAsync(TAG_UDP_RESPONCE_FAILURE, SR_ID, "", "Timeout",email,uniqcode,iClient);
            tvUDPServerResponceMsg.setText("Time Out");
            return;
        } else {
            // A reply to a panic is taken as the response id and reported under the success tag
            // with "Success", then the alarm state begins. A reply to a stop only ends the alarm
            // state.
            if (REQUEST.equals("PANIC")) {
                log.p("----**"+ "Rx msg PANIC: " + msg);
                RESPONCE_ID = msg;
                log.p("----**"+ "Rx msg PANIC: " + RESPONCE_ID);
                showLoading();
                log.p("----**"+ "Rx msg PANIC: "+ "log");
                udpResponceRequest.requestAsync(TAG_UDP_RESPONCE_SUCCESS, SR_ID, msg, "Success",email,uniqcode,iClient);
                tvUDPServerResponceMsg.setText(msg);
                showStopButton();
                log.p("----**"+ "Rx msg PANIC: " + "log2");
            } else {
                hideStopButton();
                RESPONCE_ID = msg;
            }
        }

        // This check only writes to the debug log; updateState has already shown the alert.
        if (! UDP_STATE.equals("received")) {
            log.p("----**"+ "Some issue occures on server side");
        }

    }

    /**
     * Called when the UDP thread is done. The modal dialog is dismissed in case no reply callback
     * closed it, and the reference is dropped so a later send starts a new thread.
     */
    @Override
    public void clientEnd() {
        progressDilog.dismiss();
        udpClientThread = null;
    }

    /**
     * Each fix is stored as Double.toString text; a latitude of 40.7128 becomes "40.7128". apply()
     * writes the in-memory preferences at once, so the next push check sees the new fix even
     * before it reaches disk.
     */
    @Override
    public void UpdateLocationUI(Location mCurrentLocation) {
        LATITUDE = Double.toString(mCurrentLocation.getLatitude());
        LONGITUDE = Double.toString(mCurrentLocation.getLongitude());

        //Save latitude and longitude
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("latitude", LATITUDE);
        editor.putString("longitude", LONGITUDE);
        editor.apply();
        Util.addLog("Location: Latitude : " + LATITUDE + "Longitude : " + LONGITUDE);
        log.p("Location: Latitude : " + LATITUDE + "Longitude : " + LONGITUDE);
    }
}
