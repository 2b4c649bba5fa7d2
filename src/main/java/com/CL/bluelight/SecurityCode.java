/*
 * Collects a client security code, checks it on the server through CheckUniqueCodeRequest, and on
 * success stores the returned client configuration in "spf" before opening LoginActivity. The Send
 * button and the keyboard Done action run the same empty check, connectivity check and progress
 * dialog. When "isRemember" is set in "spf_login", the last accepted code is filled in at startup.
 * The class also receives student signup results: callSignupAPI sends the client id and push
 * token, and onStudentSignup saves the student id, opens HomeActivity and restarts MyEventService.
 */
package com.CL.bluelight;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.Networking.CheckUniqueCodeRequest;
import com.CL.bluelight.Networking.StudentSignUpRequest;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both request helpers are constructed with this activity, and their results come back through the
 * two callback methods it implements.
 */
public class SecurityCode extends AppCompatActivity implements CheckUniqueCodeRequest.CheckUniqueCodeRequestImpli, StudentSignUpRequest.StudentSignUpRequestImpli {
    ImageView ivBGSCode;
    TextInputEditText etCode;
    Button btSend;
    TextView tvSecurityCode;

    ProgressDialog progressSecurityCode;
    private CheckUniqueCodeRequest requestUniqeCode;
    private StudentSignUpRequest requestStudentSignup;
    /**
     * spf holds the client configuration, while spf_login keeps only the remember flag and the
     * last accepted code, so those two survive the spf clear done at logout.
     */
    SharedPreferences spf,spf_login;
    Logger log;
    private MySharedPreference preference;
    TelephonyManager telephonyManager;
    String langCode, deviceId;
    boolean isPermissionGranted = false ,isRemeber=false;
    private static final int PERMISSION_ALL = 2;
    Util objUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_security_code);
        init();
    }

    void init() {
        // Device and app version details are logged first, before any view or preference is set
        // up.
        LogDeviceinfo();
        //Initialization Logger Class
        log = new Logger(AppConstants.isDebugable);

        spf = getSharedPreferences("spf", MODE_PRIVATE);

        spf_login = getSharedPreferences("spf_login",MODE_PRIVATE);

        requestStudentSignup = new StudentSignUpRequest(this);
        preference = new MySharedPreference(this);

        //Hide keyboard
        Util.hideKeyboard(this);

        etCode = findViewById(R.id.etCode);
        btSend = findViewById(R.id.btSend);

        // Shown before each code request and dismissed at the start of onReceiveUniqueCode and of
        // onStudentSignup.
        progressSecurityCode = new ProgressDialog(this);
        progressSecurityCode.setMessage(getResources().getString(R.string.loading));
        progressSecurityCode.setCancelable(false);

        requestUniqeCode = new CheckUniqueCodeRequest(this);

        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field never reaches the network; the Done key handler below repeats the
                // same check.
                if (etCode.getText().toString().equals(""))
                    Util.dialogForMessage(SecurityCode.this, "Please enter security code.");
                else {
                    if (Util.isInternetAvailable(SecurityCode.this)) {
                        progressSecurityCode.show();
                        // The result arrives later in onReceiveUniqueCode, which hides this
                        // spinner.
                        requestUniqeCode.requestAsync(etCode.getText().toString());
                    } else {
                        Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etCode.getText().toString().equals(""))
                        Util.dialogForMessage(SecurityCode.this, "Please enter security code.");
                    else {
                        if (Util.isInternetAvailable(SecurityCode.this)) {
                            progressSecurityCode.show();
                            requestUniqeCode.requestAsync(etCode.getText().toString());
                        } else {
                            Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.no_internet_connection));
                        }
                    }
                }
                // Returning false lets TextView still apply its own default handling of the
                // action.
                return false;
            }
        });
        // Prefill uses spf_login, which onReceiveUniqueCode updates with each accepted code.
        isRemeber = spf_login.getBoolean("isRemember",false);
        if(isRemeber)
        {
            etCode.setText(spf_login.getString("security_code",""));
        }

    }

 /**
  * Any exception, for example from the package lookup, is written to the log instead of stopping
  * startup.
  */
 void LogDeviceinfo(){

     try {
         PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
         String VersionName = packageinfo.versionName;
         int VersionCode = packageinfo.versionCode;
         Util.addLog(" \n Manufacturer: " + Build.MANUFACTURER + "\n" +
                 " Model: " + Build.MODEL + "\n" +
                 " API :" + Build.VERSION.SDK_INT + "\n" +
                 " OS Version: " + Build.VERSION.RELEASE + "\n" +
                 " App Version name: " + VersionName + " \n" +
                 " App Version Code: " + VersionCode);

     } catch (Exception e) {
         Util.addLog("***************** " + e.getMessage() + "********************");
     }
 }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onReceiveUniqueCode(boolean isSuccess, String resp) {

        // The spinner is hidden before parsing, so it also closes when the reply cannot be parsed.
        if (progressSecurityCode.isShowing())
            progressSecurityCode.dismiss();
        JSONObject response;
        try {
            response = new JSONObject(resp);

            // Only status success stores anything; any other status shows the server's msg in a
            // dialog.
            if (response.getString("status").equals("success")) {

                SharedPreferences.Editor spfditor = spf.edit();
                // is_configure is applied on its own, before the data object is read, so it stays
                // saved even if a later field lookup throws.
                spfditor.putBoolean("is_configure", true).apply();

                JSONObject obj = response.getJSONObject("data");

                log.p(response.toString());
                Log.i("BlueLight",response.toString());

                // The accepted code is also kept in spf_login, so the remember prefill still has
                // it after spf is cleared.
                spf_login.edit().putString("security_code", etCode.getText().toString()).apply();

                spfditor.putString("security_code", etCode.getText().toString());
                spfditor.putBoolean("is_security_code", true);
                // ClientID is stored under two keys; ProfileActivity reads iClientId when it sends
                // the logout request.
                spfditor.putString("client_id", obj.getString("ClientID"));
                spfditor.putString("iClientId", obj.getString("ClientID"));
                spfditor.putString("client_name", obj.getString("ClientName"));
                spfditor.putString("contact1", obj.getString("Contact1"));
                spfditor.putString("client_server", obj.getString("HostedServer"));
                // Port arrives as a string; for example "8080" is stored as the int 8080.
                spfditor.putInt("client_port", Integer.parseInt(obj.getString("Port")));
                spfditor.putString("server_client_id", obj.getString("ServerClientID"));
                spfditor.apply();

                // This screen is not finished here, so Back from LoginActivity returns to it.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                Util.hideKeyboard(this);
            } else {
                // error
                Util.dialogForMessage(SecurityCode.this, resp.equals("*") ? getResources().getString(R.string.http_error_msg) : response.getString("msg"));

            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            // An unparseable reply, or a missing field inside data, ends here with the generic
            // error message.
            Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.http_error_msg));
        }
    }

    /**
     * Needs a non-null, non-empty push token and a non-empty client id. A null token shows an
     * alert and returns, and empty values show an alert, hide the spinner and return. Only
     * otherwise is the signup request started, with its reply going to onStudentSignup.
     */
    void callSignupAPI(String clientid) {
        log.p("----**token:" + preference.receiveToken());
        log.p("----**client id:" + clientid);

        try{
            // The null test runs first because the equals check further down cannot be called on a
            // null token.
            if(preference.receiveToken()==null){
                log.alert(this, "Connectivity Issue.Please check your internet connection. No Notification Token Found.").show();
                return ;
            }

        }catch (Exception e){
            System.out.println("----**Network Issue Catch");
        }

        if (preference.receiveToken().equals("") || clientid.equals("")) {
            log.alert(this, "Token or Client is empty").show();
            if (progressSecurityCode.isShowing())
                progressSecurityCode.dismiss();
            return;
        }
        requestStudentSignup.requestAsync(clientid, preference.receiveToken());

    }

    @Override
    public void onStudentSignup(boolean isSuccess, String result) {
        try {
            if (progressSecurityCode.isShowing())
                progressSecurityCode.dismiss();

            // On failure the raw result is shown in a titled alert and the generic error dialog is
            // shown as well.
            if (!isSuccess) {
                log.simpleAlertWithTitle(SecurityCode.this, "Error", result).show();
                Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.http_error_msg));
                return;
            }
            JSONObject responseobjet = new JSONObject(result);
            if (responseobjet.getString("status").equals("success")) {
                String msg = responseobjet.getString("msg");
                String s_id = responseobjet.getString("studentid");

                // The student id is stored through MySharedPreference before navigating and before
                // the service is started.
                preference.saveStudentId(s_id); // save student id
                log.t(this, msg);
                log.p("StudentID: " + preference.receiveStudentId());
                Toast.makeText(SecurityCode.this, msg, Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent(SecurityCode.this, HomeActivity.class);
                startActivity(intent1);
                finish();

                // A running MyEventService instance is stopped before the new start, so the
                // service starts over after the student id is stored.
                if (MyEventService.getInstance() != null)
                    MyEventService.getInstance().stopSelf();
                startService(new Intent(this, MyEventService.class));
            } else if (responseobjet.getString("status").equals("error")) {
                // Status error shows the server msg; any other status does nothing beyond hiding
                // the spinner.
                log.simpleAlertWithTitle(this, "Status Error", responseobjet.optString("msg")).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

}
