/*
 * Runs the login screen. It checks the email and password, gets a device identifier once
 * READ_PHONE_STATE is usable, and sends both with a push token in a Retrofit login call. On
 * success it copies the returned profile into the "spf" preferences and MySharedPreference, then
 * opens HomeActivity or ChangePassword. init must run first because every other method uses the
 * views, preferences, API object and progress dialog it creates. onStart sets isPermissionGranted,
 * either directly or through the permission result callback, and loginProcess refuses to call the
 * API until that flag is true. A separate dialog sends forgot-password requests, and a remember-me
 * checkbox keeps the last email in "spf_login".
 */
package com.CL.bluelight;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.Networking.API;
import com.CL.bluelight.pojo.LoginMaster;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the phone-state permission request; onRequestPermissionsResult only acts
     * when it gets this value back.
     */
    private static final int PERMISSION_ALL = 1;
    TextView tvForgotPassword, tvSignup, ivLogin;
    ImageView ivBackLogin;
    TextInputEditText edtUsername, edtPassword;
    Util objUtil;
    String DEVICE_ID;
    API objApi;
    ProgressDialog progressLogin;
    SharedPreferences spf,spf_login;
    MySharedPreference pref;
    private String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    CheckBox cbRemberMe;
    /**
     * isPermissionGranted gates loginProcess and is set only in onStart or in the permission
     * result. isRemeber is read once in init from "spf_login".
     */
    boolean isPermissionGranted = false, isRemeber = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Binds views and click handlers, builds the API client and helpers, and restores the
     * remembered email; runs once per activity instance from onCreate.
     */
    void init() {
        edtUsername = findViewById(R.id.edtUsername);
        edtPassword = findViewById(R.id.edtPassword);
        ivLogin = findViewById(R.id.ivLogin);
        cbRemberMe = findViewById(R.id.cbRemberMe);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvSignup = findViewById(R.id.tvSignup);
        ivBackLogin = findViewById(R.id.ivBackLogin);
        objApi = new BlueLight().networkCall(this);
        spf = getSharedPreferences("spf",MODE_PRIVATE);
        spf_login = getSharedPreferences("spf_login",MODE_PRIVATE);
        pref = new MySharedPreference(this);
        objUtil = new Util(this);
        Util.hideKeyboard(this);
        tvSignup.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        ivLogin.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);
        progressLogin = new ProgressDialog(this);
        progressLogin.setMessage(getResources().getString(R.string.loading));
        progressLogin.setCancelable(false);
        // Pressing Done on the password keyboard runs the same checks as the login button, so both
        // paths share loginProcess.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    loginProcess();
                }
                return handled;
            }
        });
        // The checkbox owns only the "isRemember" flag. A successful login writes "vEmail" to
        // "spf_login" whether or not the box is ticked, and the flag alone decides if init
        // pre-fills it.
        cbRemberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = spf_login.edit();
                if(isChecked){
                    editor.putBoolean("isRemember",true).apply();
                }else {
                    // Both edits go through one editor and are committed by the single apply on
                    // the next line.
                    editor.putBoolean("isRemember",false);
                    editor.remove("vEmail").apply();
                }

            }
        });
        isRemeber = spf_login.getBoolean("isRemember",false);


        // The listener is attached before this setChecked(true), so restoring the box runs it
        // again and rewrites "isRemember" as true, the value it already had.
        if(isRemeber){
            edtUsername.setText(spf_login.getString("vEmail",""));
            cbRemberMe.setChecked(true);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the identifier is recomputed and stored
        // again each time the screen becomes visible. Below API 23 the permission is treated as
        // granted without a runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check Permissions Now
            if (!Util.hasPermissions(this, PERMISSIONS)) {
                requestPermissions();
            } else {
                // permission has been granted, continue as usual
                isPermissionGranted = true;
                getIMEINumber(this);
            }
        } else {
            isPermissionGranted = true;
            getIMEINumber(this);
        }
    }

    //Request the phone state permission at runtime
    private void requestPermissions() {
        // True only when the platform says an explanation should be shown first. In that case the
        // request waits until the user taps the Snackbar action.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i("BlueLight", "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale, android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            startPhoneStatePermissionRequest();
                        }
                    });
        } else {
            Log.i("BlueLight", "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            startPhoneStatePermissionRequest();
        }
    }

    /**
     * The Snackbar is indefinite, so it stays up until its action is tapped or it is replaced; the
     * listener runs when the action is tapped.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE).setAction(getString(actionStringId), listener).show();
    }

    /**
     * The result arrives asynchronously in onRequestPermissionsResult under PERMISSION_ALL.
     */
    private void startPhoneStatePermissionRequest() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLogin:
                loginProcess();
                break;
            case R.id.tvForgotPassword:
                dialog_forgot_password();
                break;
            case R.id.tvSignup:
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                break;
            // Back arrow leaves for SecurityCode and finishes this screen instead of returning to
            // whatever started it.
            case R.id.ivBackLogin:
                startActivity(new Intent(LoginActivity.this, SecurityCode.class));
                finish();
                break;

        }
    }

    /**
     * Checks run in order and only the first failure is reported. The permission check comes
     * before the network call so a device id has been stored before LoginAPI sends it.
     */
    void loginProcess() {
        // Both-empty is tested first so the user gets one combined message; for example, an empty
        // email with a filled password skips this branch and reports only the empty email.
        if (edtUsername.getText().toString().equals("") && edtPassword.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_user_pass));
        } else if (edtUsername.getText().toString().equals("")) {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.empty_email));
        } else if (edtPassword.getText().toString().equals("")) {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.empty_pass));
        } else if (!Util.isEmailValid(edtUsername.getText().toString())) {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.invalid_email));
        } else if (!isPermissionGranted) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.permission_short_msg), Toast.LENGTH_SHORT).show();
        } else if (Util.isInternetAvailable(this)) {
            LoginAPI();
        } else {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.no_internet_connection));
        }
    }

    //Forgot password dialog
    void dialog_forgot_password() {
        // Any exception while building or showing the dialog is printed and swallowed, so tapping
        // the link may show nothing.
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(R.layout.custom_dialog_forgot_password);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final EditText edtEmail = dialog.findViewById(R.id.edtEmail);
            TextView tvForgotPassword = dialog.findViewById(R.id.tvForgotPassword);
            // The string resource is rendered as HTML, so markup in it shows as formatting.
            tvForgotPassword.setText(Html.fromHtml(getResources().getString(R.string.forgot_password)));
            ImageView ivCloseDialog = dialog.findViewById(R.id.btn_cancel_map);
            ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            Button btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation errors appear on the field and leave the dialog open. Only a
                    // valid email with a connection reaches the API, which receives the dialog so
                    // it can close it later.
                    if (edtEmail.getText().toString().equals("")) {
                        edtEmail.setError(getResources().getString(R.string.empty_email));
                    } else if (!Util.isEmailValid(edtEmail.getText().toString())) {
                        edtEmail.setError(getResources().getString(R.string.invalid_email));
                    } else {
                        if (Util.isInternetAvailable(LoginActivity.this)) {
                            ForgotPasswordAPI(edtEmail.getText().toString(), dialog);
                        } else {
                            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.no_internet_connection));
                        }
                    }
                }
            });
            Rect displayRectangle = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Size is a fraction of this activity's visible frame, truncated to int. For example,
            // a 1080x1920 frame gives 972x1536 (0.9 of the width, 0.8 of the height).
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.8f));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the email with the client id stored under "iClientId" in "spf". The progress dialog is
     * shown before the call and dismissed in both callbacks.
     */
    void ForgotPasswordAPI(String email, final Dialog dialogForgotPassword) {
        progressLogin.show();
        objApi.ForgotPasswordApi(email, spf.getString("iClientId", "")).enqueue(new Callback<com.CL.bluelight.pojo.ChangePassword>() {
            @Override
            public void onResponse(Call<com.CL.bluelight.pojo.ChangePassword> call, Response<com.CL.bluelight.pojo.ChangePassword> response) {
                // Any 200 closes the dialog. A status other than "success" or "error" then shows
                // nothing. A non-200 leaves the dialog open and hands the code and error body to
                // Util.responseHandle.
                if (response.code() == 200) {
                    dialogForgotPassword.dismiss();
                    com.CL.bluelight.pojo.ChangePassword cp = response.body();
                    if (cp.getStatus().equals("success")) {
                        Util.dialogForMessage(LoginActivity.this, cp.getMsg());
                    } else if (cp.getStatus().equals("error")) {
                        Util.addLog("Security API Status :0");
                        Util.dialogForMessage(LoginActivity.this, cp.getMsg());
                    }
                } else {
                    Util.addLog("Security API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(LoginActivity.this, response.code(), response.errorBody());
                }
                if (progressLogin.isShowing()) {
                    progressLogin.dismiss();
                }
            }

            @Override
            public void onFailure(Call<com.CL.bluelight.pojo.ChangePassword> call, Throwable t) {
                // A network failure closes the dialog as well, so the user must reopen it to
                // retry.
                dialogForgotPassword.dismiss();
                if (progressLogin.isShowing()) {
                    progressLogin.dismiss();
                }
                Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.http_error_msg));
            }
        });
    }

    //Login Api call
    void LoginAPI() {
        progressLogin.show();
        // Reads the client id under "client_id", which is a different key from the one the
        // forgot-password call reads. An absent value is sent as an empty string.
        String client_id = spf.getString("client_id", "");

        // The device id sent here is whatever getIMEINumber last stored, including an empty string
        // if lookup failed.
        objApi.LoginRequest(client_id, edtPassword.getText().toString(), edtUsername.getText().toString(), "Android", pref.receiveToken(), pref.receiveDeviceId())
                .enqueue(new Callback<LoginMaster>() {
                    @Override
                    public void onResponse(Call<LoginMaster> call, Response<LoginMaster> response) {
                        if (response.code() == 200) {
                            // The typed email is saved under "email" for any 200 reply, before the
                            // status is checked, so it is stored even when the server reports an
                            // error.
                            spf.edit().putString("email",edtUsername.getText().toString()).apply();
                            LoginMaster lm = response.body();
                            if (lm.getStatus().equals("success")) {
                                SharedPreferences.Editor editor = spf.edit();
                                Log.i("BlueLight", lm.toString());

                                // The server's email, not the typed one, is what the remember-me
                                // feature later pre-fills.
                                spf_login.edit().putString("vEmail",lm.getVEmail()).apply();
                                pref.saveStudentId(lm.getIStudentId());
                                editor.putString("iStudentId", lm.getIStudentId());
                                editor.putString("vUniqueId", lm.getVUniqueId());
                                editor.putString("vFirstName", lm.getVFirstName());
                                editor.putString("vLastName", lm.getVLastName());
                                editor.putString("vPhone", lm.getVPhone());
                                editor.putString("vEmail", lm.getVEmail());
                                editor.putString("hosted_server", lm.getHostedServer());
                                editor.putString("port", lm.getPort());
                                editor.putString("ServerClientID", lm.getServerClientID());
                                editor.putString("ClientName", lm.getClientName());

                                // All profile fields go through one editor and are written
                                // together by this apply.
                                editor.apply();

                                // "0" marks a completed login by setting "isLogin" and opening
                                // HomeActivity. "1" opens ChangePassword without setting
                                // "isLogin". Any other value leaves the user on this screen with
                                // the progress dialog closed. The two flags start a fresh task, so
                                // Back cannot return here.
                                if (lm.getChangePassword().equals("0")) {
                                    spf.edit().putBoolean("isLogin",true).apply();
                                    Intent homeScreen = new Intent(LoginActivity.this, HomeActivity.class);
                                    homeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(homeScreen);
                                    finish();
                                } else if (lm.getChangePassword().equals("1")) {
                                    Intent homeScreen = new Intent(LoginActivity.this, ChangePassword.class);
                                    homeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    homeScreen.putExtra("isFromLogin", true);
                                    startActivity(homeScreen);
                                    finish();
                                }
                            } else if (lm.getStatus().equals("error")) {
                                Util.addLog("Security API Status :0");
                                Util.dialogForMessage(LoginActivity.this, lm.getMsg());
                            }
                        } else {
                            Util.addLog("Security API Code: " + response.code() + " Error Msg: " + response.errorBody());
                            objUtil.responseHandle(LoginActivity.this, response.code(), response.errorBody());
                        }
                        // Runs after every branch of a received response, including the ones that
                        // finish this activity.
                        if (progressLogin.isShowing()) {
                            progressLogin.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginMaster> call, Throwable t) {
                        if (progressLogin.isShowing()) {
                            progressLogin.dismiss();
                        }
                        Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.http_error_msg));
                    }
                });
    }


    /**
     * Picks the identifier by API level. From Q it uses ANDROID_ID. From O to P it uses getImei.
     * Below O it uses getDeviceId, falling back to ANDROID_ID when that is null or equals the
     * zero-filled literal checked here. Any exception, including a null TelephonyManager or a
     * SecurityException, resets the result to an empty string.
     */
    public String getIMEINumber(Context context) {
        String IMEINumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    IMEINumber = Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    IMEINumber = telephonyManager.getImei();
                }
            } else if (telephonyManager.getDeviceId() != null) {
                if (telephonyManager.getDeviceId().equals("000000000000000")) {
                    IMEINumber = Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    IMEINumber = telephonyManager.getDeviceId();
                }
            } else {
                IMEINumber = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            UUID.nameUUIDFromBytes(IMEINumber.getBytes("utf8"));
        } catch (Exception e) {
            IMEINumber = "";
        }

        // Stored in both places. LoginAPI reads it through pref.receiveDeviceId().
        pref.saveDeviceId(IMEINumber);
        // Also saved under "device_id" in "spf", next to the profile fields written on login.
        spf.edit().putString("device_id", IMEINumber).apply();
        Log.d("BlueLight", "IMEI:" + IMEINumber);
        return IMEINumber;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Requests with any other code are ignored.
        switch (requestCode) {
            case PERMISSION_ALL:
                // When permission request granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIMEINumber(this);
                    isPermissionGranted = true;
                } else {   // Explain to the user that the permission denied.
                    // The Settings action opens this package's app-details screen, where the user
                    // can grant the permission by hand.
                    showSnackbar(R.string.permission_denied_explanation, R.string.setting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "com.CL.bluelight", null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the static Util flag is set, the activity relaunches itself with its own intent and
        // clears the flag so the restart happens only once. The onStart of the new instance then
        // re-checks the permission.
        if (Util.isFromSetting) {
            finish();
            startActivity(getIntent());
            Util.isFromSetting = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; after it, the same flag either relaunches this
        // screen or opens SecurityCode, and the current instance is finished in both cases.
        super.onBackPressed();
        if (Util.isFromSetting) {
            finish();
            startActivity(getIntent());
            Util.isFromSetting = false;
        } else {
            startActivity(new Intent(LoginActivity.this, SecurityCode.class));
            finish();
        }
    }

}
