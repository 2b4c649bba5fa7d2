/*
 * Lets a user change their password. onCreate calls init, which binds the views, builds the API
 * client, opens the spf preferences and sets up a non-cancelable progress dialog. The change
 * button and the Done key on the confirm field both lead to ChangePasswordProcess, which validates
 * the fields in a fixed order and only then calls ChangePassAPI. The server's status string
 * decides whether the user goes to LoginActivity or SecurityCode or only sees a message. The
 * isFromLogin extra controls the back arrow and the back key.
 */
package com.CL.bluelight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.Networking.API;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
    TextView tvChangePassword, edtOldPassword, edtConfirmPass, edtNewPass;
    ImageView ivBackLogin;
    ProgressDialog progressChangePass;
    API objApi;
    Util objUtil;
    MySharedPreference pref;
    SharedPreferences spf;
    /**
     * Read once in init from the intent extra. It is false when the extra is absent, so the screen
     * then behaves as if opened from the profile.
     */
    boolean isFromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    void init() {
        isFromLogin = getIntent().getBooleanExtra(AppConstants.isFromLogin, false);
        edtConfirmPass = findViewById(R.id.edtConfirmPass);
        edtOldPassword = findViewById(R.id.edtOldPassword);
        edtNewPass = findViewById(R.id.edtNewPass);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        ivBackLogin = findViewById(R.id.ivBackLogin);

        // objApi and the other helpers are created only here, so ChangePasswordProcess and
        // ChangePassAPI must not run before init.
        objApi = new BlueLight().networkCall(this);
        // The spf file supplies the client id, email and unique id sent with the request.
        spf = getSharedPreferences(AppConstants.SPF, Context.MODE_PRIVATE);
        pref = new MySharedPreference(this);
        objUtil = new Util(this);
        progressChangePass = new ProgressDialog(this);
        progressChangePass.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while a request is in flight; both
        // callbacks in ChangePassAPI dismiss it.
        progressChangePass.setCancelable(false);

        tvChangePassword.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);

        // Hidden when opened from login, matching onBackPressed, which returns to ProfileActivity
        // only when isFromLogin is false.
        if (isFromLogin) {
            ivBackLogin.setVisibility(View.GONE);
        } else {
            ivBackLogin.setVisibility(View.VISIBLE);
        }

        edtConfirmPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for any other action lets the
                // keyboard's default handling run.
                boolean bHandled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    bHandled = true;
                    ChangePasswordProcess();
                }
                return bHandled;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvChangePassword:
                ChangePasswordProcess();
                break;
            case R.id.ivBackLogin:
                // Opens ProfileActivity and finishes this screen instead of simply finishing.
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Each check runs only if all earlier ones passed, and the first failure shows one dialog and
     * stops. For example, if old, new and confirm are all abc and validate and validateSpecialChar
     * accept abc, the match check passes and the same-as-old check stops it. Connectivity is
     * checked last, so no request is made for bad input.
     */
    void ChangePasswordProcess() {
        if (edtOldPassword.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_pass));
        } else if (edtNewPass.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_new_pass));
        } else if (edtConfirmPass.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_pass_confirm));
        } else if (!objUtil.validate(edtNewPass.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.enter_valid_password));
        } else if (!objUtil.validate(edtConfirmPass.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.enter_valid_password));
        } else if (!objUtil.validateSpecialChar(edtNewPass.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.enter_valid_symbols));
        } else if (!edtNewPass.getText().toString().equals(edtConfirmPass.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.password_is_not_match));
        } else if (edtNewPass.getText().toString().equals(edtOldPassword.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.password_not_same));
        } else if (!Util.isInternetAvailable(this)) {
            Util.dialogForMessage(this, getResources().getString(R.string.no_internet_connection));
        } else {
            ChangePassAPI();
        }
    }

    void ChangePassAPI() {
        progressChangePass.show();
        // Sends the client id, email, old, new and confirm passwords, and the unique id, in that
        // order. A missing preference value is sent as an empty string. The client_id key is a
        // literal, not an AppConstants field.
        Call<com.CL.bluelight.pojo.ChangePassword> call = objApi.ChangePassAPI(spf.getString("client_id", ""), spf.getString(AppConstants.EMAIL, ""), edtOldPassword.getText().toString(), edtNewPass.getText().toString(), edtConfirmPass.getText().toString(), spf.getString(AppConstants.vUniqueId, ""));
        call.enqueue(new Callback<com.CL.bluelight.pojo.ChangePassword>() {
            @Override
            public void onResponse(Call<com.CL.bluelight.pojo.ChangePassword> call, Response<com.CL.bluelight.pojo.ChangePassword> response) {
                // Only HTTP 200 reads the body; any other code is logged and passed to
                // objUtil.responseHandle with the error body.
                if (response.code() == 200) {
                    com.CL.bluelight.pojo.ChangePassword objChangePassword = response.body();
                    // success shows the message, then opens LoginActivity; force shows it, then
                    // opens SecurityCode; error only shows it; any other status shows the generic
                    // HTTP error text.
                    if (objChangePassword.getStatus().equals("success")) {
                        Util.dialogNavigate(ChangePassword.this, objChangePassword.getMsg(), new Util.Navigate() {
                            @Override
                            public void navigate(Activity activity) {
                                Intent intent = new Intent(ChangePassword.this, LoginActivity.class);
                                startActivity(intent);
                                activity.finish();
                            }
                        });
                    } else if (objChangePassword.getStatus().equals("error")) {
                        Util.dialogForMessage(ChangePassword.this, objChangePassword.getMsg());
                    } else if (objChangePassword.getStatus().equals("force")) {
                        Util.dialogNavigate(ChangePassword.this, objChangePassword.getMsg(), new Util.Navigate() {
                            @Override
                            public void navigate(Activity activity) {
                                Intent intent = new Intent(ChangePassword.this, SecurityCode.class);
                                startActivity(intent);
                                activity.finish();
                            }
                        });
                    } else {
                        Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.http_error_msg));
                    }
                } else {
                    Util.addLog("Sing API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(ChangePassword.this, response.code(), response.errorBody());
                }
                // Runs after every branch above; the isShowing check keeps dismiss from being
                // called on a dialog that is already closed.
                if (progressChangePass.isShowing()) {
                    progressChangePass.dismiss();
                }
            }

            @Override
            public void onFailure(Call<com.CL.bluelight.pojo.ChangePassword> call, Throwable t) {
                if (progressChangePass.isShowing()) {
                    progressChangePass.dismiss();
                }
                Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.http_error_msg));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. When the screen was not opened from login, it
        // also opens ProfileActivity; otherwise back just closes it.
        super.onBackPressed();
        if (!isFromLogin) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
