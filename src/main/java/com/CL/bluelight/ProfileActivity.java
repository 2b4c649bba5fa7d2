/*
 * Shows the signed-in user's profile from the "spf" preferences and offers three actions: log out,
 * change password or go back home. init() binds the views, reads the push token through
 * MySharedPreference, builds the API client and fills the four profile fields. Logout goes through
 * a confirmation dialog and an internet check, then an asynchronous Retrofit call. On success its
 * callback clears "spf" and restarts the task at SecurityCode. The progress dialog is shown before
 * the call and dismissed in both the response and failure callbacks.
 */
package com.CL.bluelight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.Networking.API;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener; onClick dispatches on the view id of the three views wired in
 * init().
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    TextInputEditText edtFirstName, edtLastName, edtphone, edtEmail;
    ImageView ivBackLogin;
    TextView ivLogout;
    TextView tvChangePassword;
    API objApi;
    Util objUtil;
    ProgressDialog progressLogout;
    MySharedPreference objMySharedPreference;
    /**
     * Read once in init(), so a token refreshed while this screen is open is not the one sent by
     * logout().
     */
    String token;
    /**
     * The "spf" store holds the user fields that init() displays and logout() sends (vEmail,
     * iClientId, iStudentId, vUniqueId and others); a successful logout clears all of it.
     */
    SharedPreferences spf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();
    }

    void init() {
        ivBackLogin = findViewById(R.id.ivBackLogin);
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtEmail = findViewById(R.id.edtEmail);
        edtphone = findViewById(R.id.edtphone);
        ivLogout = findViewById(R.id.ivLogout);
        tvChangePassword = findViewById(R.id.tvChangePassword);

        spf = getSharedPreferences("spf",MODE_PRIVATE);
        objMySharedPreference = new MySharedPreference(getApplicationContext());
        token = objMySharedPreference.receiveToken();

        // API client used only by logout(); it is created before the click listeners are attached,
        // so it exists whenever Yes can be pressed.
        objApi = new BlueLight().networkCall(this);
        objUtil = new Util(this);

        ivLogout.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);

        // A missing key falls back to empty text, for example after an earlier logout cleared spf.
        edtFirstName.setText(spf.getString("vFirstName",""));
        edtLastName.setText(spf.getString("vLastName",""));
        edtphone.setText(spf.getString("vPhone",""));
        edtEmail.setText(spf.getString("vEmail",""));

        // Built once and reused for every logout attempt; it is not cancelable, so the user cannot
        // dismiss the spinner while the request is in flight.
        progressLogout = new ProgressDialog(this);
        progressLogout.setMessage(getResources().getString(R.string.loading));
        progressLogout.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogout:
                dialog();
                break;

            case R.id.tvChangePassword:
                startActivity(new Intent(ProfileActivity.this, ChangePassword.class));
                // Finishing here removes this screen from the stack, so leaving ChangePassword
                // does not return to it.
                finish();
                break;
            case R.id.ivBackLogin:
                Intent intent = new Intent(ProfileActivity.this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so HomeActivity
                // becomes the only activity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; HomeActivity is then started as the
        // root of a fresh task, the same as the back icon does.
        super.onBackPressed();
        Intent intent = new Intent(ProfileActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for confirmation; only Yes leads to logout(), and only when Util reports a connection,
     * otherwise a no-internet message is shown and nothing is sent.
     */
    void dialog() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.do_you_want_to_logout))
                .setCancelable(true)
                .setTitle(getResources().getString(R.string.logout))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Util.isInternetAvailable(ProfileActivity.this)) {
                            logout();
                        } else {
                            Util.dialogForMessage(ProfileActivity.this, getResources().getString(R.string.no_internet_connection));
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Sends email, client id, push token, student id and unique id, with empty strings for missing
     * spf keys; enqueue runs the request off the main thread and delivers the reply to the
     * callback.
     */
    void  logout(){
        progressLogout.show();

        Call<com.CL.bluelight.pojo.ChangePassword> call = objApi.LogoutAPI(spf.getString("vEmail",""),spf.getString("iClientId",""),token,spf.getString("iStudentId",""),spf.getString("vUniqueId",""));
        call.enqueue(new Callback<com.CL.bluelight.pojo.ChangePassword>() {
            @Override
            public void onResponse(Call<com.CL.bluelight.pojo.ChangePassword> call, Response<com.CL.bluelight.pojo.ChangePassword> response) {
                // Only HTTP 200 reads the body; any other code is logged and handed to
                // Util.responseHandle together with the error body.
                if (response.code() == 200) {
                    com.CL.bluelight.pojo.ChangePassword changePassword = response.body();
                    // The status string picks the outcome: success, error, force or update, and
                    // any other value shows the generic HTTP error message.
                    if (changePassword.getStatus().equals("success")) {

                        Log.i("BlueLight",changePassword.toString());
                        // Clearing spf drops every stored profile and client field, so the next
                        // screen starts again from the security code step.
                        spf.edit().clear().apply();

                        Intent intent = new Intent(ProfileActivity.this, SecurityCode.class);
                        // Clearing the task means Back from SecurityCode cannot return to this
                        // logged-out profile.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        progressLogout.dismiss();
                        finish();
                    } else if (changePassword.getStatus().equals("error")) {
                        Util.addLog("Security API Status :0");
                        Util.dialogForMessage(ProfileActivity.this, changePassword.getMsg());
                    }
                    else if (changePassword.getStatus().equals("force") || changePassword.getStatus().equals("update")) {
                        Util.dialogNavigate(ProfileActivity.this, changePassword.getMsg(), new Util.Navigate() {
                            @Override
                            public void navigate(Activity a) {
                                startActivity(new Intent(ProfileActivity.this, SecurityCode.class));
                                a.finish();
                            }
                        });
                    }

                    else {
                        Util.dialogForMessage(ProfileActivity.this, getResources().getString(R.string.http_error_msg));
                    }

                } else {
                    Util.addLog("Security API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(ProfileActivity.this, response.code(), response.errorBody());
                }
                // Covers every non-success branch; on success the dialog was already dismissed,
                // and the isShowing check keeps it from being dismissed a second time.
                if (progressLogout.isShowing())
                    progressLogout.dismiss();

            }
            @Override
            public void onFailure(Call<com.CL.bluelight.pojo.ChangePassword> call, Throwable t) {
                // Network or conversion failure: the spinner is hidden and a generic error is
                // shown, and the user stays on this screen to retry.
                if (progressLogout.isShowing())
                    progressLogout.dismiss();
                Util.dialogForMessage(ProfileActivity.this, getResources().getString(R.string.http_error_msg));
            }


        });

    }
}
