/*
 * Collects a student's name, phone, email and password, and checks them in a fixed order. When all
 * checks pass and a network is up, it posts them with the stored client id, push token and device
 * id. init builds the API, preferences, Util and a progress dialog before wiring the two clickable
 * views. The reply's status picks the outcome: a dialog whose OK closes this screen, the server's
 * message, or a generic error. Codes other than 200 go to Util.responseHandle.
 */
package com.CL.bluelight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.bluelight.FCM.MySharedPreference;
import com.CL.bluelight.Networking.API;
import com.CL.bluelight.pojo.SignUpMaster;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up form for a student of the client chosen by security code. Success leads back to log in.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound once in init, which must run before any click handler reads them.
     */
    EditText edtFirstName, edtLastName, edtphone, edtEmail, edtPassword, edtConfirmPass;
    TextView tvSignup;
    ImageView ivBackLogin;
    ProgressDialog progressSignup;
    API objApi;
    Util objUtil;
    MySharedPreference pref;
    SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        init();
    }

    /**
     * Runs from onCreate after setContentView, because findViewById needs the inflated layout. The
     * click listeners are set last, after every field they use exists.
     */
    void init() {
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtphone = findViewById(R.id.edtphone);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirmPass = findViewById(R.id.edtConfirmPass);
        tvSignup = findViewById(R.id.tvSignup);
        ivBackLogin = findViewById(R.id.ivBackLogin);

        objApi = new BlueLight().networkCall(this);
        // client_id is read from this file when the form is submitted. If it was never saved, the
        // request carries an empty id.
        spf = getSharedPreferences(AppConstants.SPF, Context.MODE_PRIVATE);
        pref = new MySharedPreference(this);
        objUtil = new Util(this);
        progressSignup = new ProgressDialog(this);
        progressSignup.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the form can't be submitted again while a request is pending. Both
        // callbacks dismiss it.
        progressSignup.setCancelable(false);

        tvSignup.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSignup:
                SignupProcess();
                break;
            case R.id.ivBackLogin:
                finish();
                break;
        }
    }

    /**
     * Only the first failing check shows a message. The order is empty fields, email format, the
     * length-letter-digit rule, the symbol rule, then the match of the two passwords. For example,
     * abc12345 passes the first rule but fails the symbol rule. Abc1#xyz confirmed as Abc1#xy
     * fails only the match. The network check comes last, so a form error is reported even
     * offline.
     */
    void SignupProcess() {
        String password = edtPassword.getText().toString();
        if (edtFirstName.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_first_name));
        } else if (edtLastName.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_last_name));
        } else if (edtphone.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_phone));
        } else if (edtEmail.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_email));
        } else if (!Util.isEmailValid(edtEmail.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.invalid_email));
        } else if (password.equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_pass));
        } else if (edtConfirmPass.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_pass_confirm));
        } else if (!objUtil.validate(password)) {
            Util.dialogForMessage(this, getResources().getString(R.string.enter_valid_password));
        } else if (!objUtil.validateSpecialChar(password)) {
            Util.dialogForMessage(this, getResources().getString(R.string.enter_valid_symbols));
        } else if (!password.equals(edtConfirmPass.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.password_is_not_match));
        } else if (!Util.isInternetAvailable(this)) {
            Util.dialogForMessage(this, getResources().getString(R.string.no_internet_connection));
        } else {
            SignUpAPI();
        }
    }

    void SignUpAPI() {
        progressSignup.show();
        // The request time is formatted with AppConstants.DATE_FORMATE in the device's default
        // locale and time zone.
        String date = new SimpleDateFormat(AppConstants.DATE_FORMATE, Locale.getDefault()).format(new Date());
        // Both passwords are sent exactly as typed. The two empty strings leave two of the
        // endpoint's parameters blank.
        Call<SignUpMaster> call = objApi.SignUpRequest(spf.getString("client_id", ""), edtFirstName.getText().toString(),
                edtLastName.getText().toString(), edtphone.getText().toString(), edtPassword.getText().toString(),
                edtConfirmPass.getText().toString(), edtEmail.getText().toString(), AppConstants.SOURCE,
                pref.receiveToken(), pref.receiveDeviceId(), "", "", date);
        call.enqueue(new Callback<SignUpMaster>() {
            @Override
            public void onResponse(Call<SignUpMaster> call, Response<SignUpMaster> response) {
                // A body is read only for HTTP 200. Its status text then chooses the outcome, and
                // a status that is neither success nor error gets the generic message.
                if (response.code() == 200) {
                    SignUpMaster objSignUp = response.body();
                    if (objSignUp.getStatus().equals("success")) {
                        // LoginActivity opened this screen and is still below it.
                        Util.dialogNavigate(SignupActivity.this, objSignUp.getMsg(), new Util.Navigate() {
                            @Override
                            public void navigate(Activity activity) {
                                activity.finish();
                            }
                        });
                    } else if (objSignUp.getStatus().equals("error")) {
                        Util.dialogForMessage(SignupActivity.this, objSignUp.getMsg());
                    } else {
                        Util.dialogForMessage(SignupActivity.this, getResources().getString(R.string.http_error_msg));
                    }
                } else {
                    // The code is logged before responseHandle shows the user a dialog, which has
                    // its own text for 505.
                    Util.addLog("Signup API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(SignupActivity.this, response.code(), response.errorBody());
                }
                // The isShowing guard avoids dismissing a dialog that is already closed.
                if (progressSignup.isShowing()) {
                    progressSignup.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SignUpMaster> call, Throwable t) {
                if (progressSignup.isShowing()) {
                    progressSignup.dismiss();
                }
                // Retrofit reports network errors and unparseable replies here. Both show the same
                // generic message as an unknown status.
                Util.dialogForMessage(SignupActivity.this, getResources().getString(R.string.http_error_msg));
            }
        });
    }
}
