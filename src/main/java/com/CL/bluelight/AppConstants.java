/*
 * Holds app-wide preference and intent keys, UI messages and web-service endpoints. The absolute
 * endpoint URLs are joined once, in the static block, from BASE_URL and the fixed BASE_URL_2 path.
 * BASE_URL comes from the bluelight.base_url system property when it is set.
 */
package com.CL.bluelight;

public class AppConstants {
    /**
     * These are not final, but the REQUEST_ URLs are built from BASE_URL and BASE_URL_2 only once,
     * at class initialization, so reassigning either one later leaves those URLs unchanged.
     */
    public static String BASE_URL, BASE_URL_2, WEB_SERVICE_REQUEST_FAILURE;
    /**
     * Blank final, so it must be assigned exactly once, which the static block does.
     */
    public static final String REQUEST_CHECK_UNIQUE_CODE2;

    public static final String TAG = "BlueLight";
    public static final String SOURCE = "Android";
    public static final String LOCATION_TRACKING = "location_tracking";

    public static final String IS_LOGIN = "isLogin";
    public static final String IS_REMMEBER = "isRemember";
    public static String MESSAGE_REQUEST_NOT_GRANTED = "Location and Network permissions are requires to send your panic request to our system"+
            "please allow permission go to Setting - permission";
    public static final String ACTION_FOREGROUND_ONLY_LOCATION_BROADCAST = "foreground_only_location_broadcast";
    public static final String CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION = "cancel_location_tracking_from_notification";
    public static final String KEY_FOREGROUND_ENABLED = "key_foreground_enabled";
    public static final String ClientName = "ClientName";
    public static final String LOCATION = "location";
    public static final String SPF = "spf";
    public static final String SPF_LOGIN = "spf_login";
    public static final String EMAIL = "email";
    public static final String vUniqueId ="vUniqueId";
    public static final String DEVICE_ID ="device_id";


    public static final String ServerClientID = "ServerClientID";
    /**
     * In SimpleDateFormat, kk is the hour of day from 1 to 24, so midnight formats as 24 rather
     * than 00.
     */
    public static final String DATE_FORMATE = "yyyy-MM-dd kk:mm:ss";
    public static final String SECURITY_CODE = "security_code";
    public static final String OTP_DIALOG = "otp_dialog";
    public static final String isFromLogin ="isFromLogin";
    //GPS Tracker
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    //USer Profile

    public static final String vPhone ="vPhone";
    public static final String vFirstName ="vFirstName";
    public static final String vLastName ="vLastName";
    public static final String vEmail ="vEmail";
    public static final String iStudentId ="iStudentId";
    public static final String iClientId ="iClientId";

    public static final String port = "port";
    public static final String hosted_server = "hosted_server";

    //URL
    public static final String REQUEST_LOGOUT = "Bluelight/api/studentlogout";
    public static final String REQUEST_LOGIN_API = "Bluelight/api/studentlogin";
    public static final String REQUEST_SIGNUP_API = "Bluelight/api/studentsignup";
    public static final String REQUEST_FORGOT_PASS = "Bluelight/api/forgotstudentpassword";
    public static final String REQUEST_CHANGE_PASS_API= "Bluelight/api/changepassword";
    public static boolean isDebugable = true;


    public static String REQUEST_SAVE_RESPONSE,REQUEST_GET_CLIENT,REQUEST_STUDENT_SIGNUP,REQUEST_STUDENT_PUSH,
            REQUEST_UDP_RESPONCE,REQUEST_CHECK_UNIQUE_CODE,REQUEST_UPDATE_CLIENT_INFO;

    static {
        // Uses the bluelight.base_url system property and falls back to the default when it is
        // unset. The value must end with a slash because it is joined to BASE_URL_2 with no
        // separator.
        BASE_URL = System.getProperty("bluelight.base_url", "http://api.example/");
        BASE_URL_2 = "Bluelight/api/";
        REQUEST_SAVE_RESPONSE = BASE_URL + BASE_URL_2 +"saveResponse";
        REQUEST_GET_CLIENT = BASE_URL + BASE_URL_2 +"GetClients";
        REQUEST_STUDENT_SIGNUP = BASE_URL + BASE_URL_2 +"studentsignup";
        REQUEST_STUDENT_PUSH = BASE_URL + BASE_URL_2 +"studentpush";
        REQUEST_UDP_RESPONCE = BASE_URL + BASE_URL_2 +"udpresponse";
        REQUEST_CHECK_UNIQUE_CODE =BASE_URL + BASE_URL_2 +"checkuniquecode";
        REQUEST_CHECK_UNIQUE_CODE2 =BASE_URL + BASE_URL_2 +"checkUniqueCodeNew";
        // The only endpoint built here that ends in a slash.
        REQUEST_UPDATE_CLIENT_INFO = BASE_URL + BASE_URL_2 +"getclientinformation/";


        WEB_SERVICE_REQUEST_FAILURE = "Internet Issue!";
    }

    /**
     * Declared after the static block, so it is assigned only after that block has run during
     * class initialization.
     */
    public static String WEB_SERVICE_REQUEST_FAILURE_505 = "Service Issue!";
}
