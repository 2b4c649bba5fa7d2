package com.CL.bluelight;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

import okhttp3.ResponseBody;

/**
 * Dialogs, connectivity, input checks and the log shared by the screens.
 */
public class Util {

    /**
     * Set when the user is sent to the settings screen; the screen restarts once on its return.
     */
    public static boolean isFromSetting = false;

    /**
     * The rule that R.string.enter_valid_password states: 8 to 20 characters, a letter and a digit.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9]).{8,20}$");
    /**
     * The rule that R.string.enter_valid_symbols states: a character that is not a letter or digit.
     */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^A-Za-z0-9]");

    private Context context;

    public interface Navigate {
        void navigate(Activity activity);
    }

    public Util(Context context) {
        this.context = context;
    }

    public static void addLog(String msg) {
        Log.d(AppConstants.TAG, msg);
    }

    public static void dialogForMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * OK hands the activity to navigate, which leads to the next screen.
     */
    public static void dialogNavigate(final Activity activity, String message, final Navigate navigate) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> navigate.navigate(activity))
                .show();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnectingToInternet() {
        return isInternetAvailable(context);
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return MyEventService.hasPermissions(context, permissions);
    }

    public boolean validate(String password) {
        return PASSWORD.matcher(password).matches();
    }

    public boolean validateSpecialChar(String password) {
        return SPECIAL_CHAR.matcher(password).find();
    }

    /**
     * Tells the user about an answer other than 200.
     */
    public void responseHandle(Activity activity, int code, ResponseBody errorBody) {
        dialogForMessage(activity, code == 505 ? AppConstants.WEB_SERVICE_REQUEST_FAILURE_505
                : activity.getString(R.string.http_error_msg));
    }
}
