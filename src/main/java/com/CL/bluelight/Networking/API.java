/*
 * Declares the Retrofit endpoints for student sign-up, login, logout, password change and
 * forgotten-password requests, each sent as a form-encoded POST. Every method returns a Call that
 * the caller runs. The path is resolved against the base URL of the Retrofit instance that
 * implements this interface. The instance's converter turns the reply into the declared type, so
 * logout, change-password and forgot-password replies all share the ChangePassword shape.
 */
package com.CL.bluelight.Networking;

import com.CL.bluelight.pojo.ChangePassword;
import com.CL.bluelight.pojo.LoginMaster;
import com.CL.bluelight.pojo.SignUpMaster;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface API {

    @FormUrlEncoded
    @POST("Bluelight/api/studentsignup")
    Call<SignUpMaster> SignUpRequest(
            @Field("iClientId") String iClientId,
            @Field("vFirstName") String vFirstName,
            @Field("vLastName") String vLastName,
            @Field("vPhone") String vPhone,
            @Field("vPassword") String vPassword,
            @Field("vConfirmPassword") String vConfirmPassword,
            @Field("vEmail") String vEmail,
            @Field("vSource") String vSource,
            @Field("vAppDeviceToken") String vAppDeviceToken,
            @Field("vAppUniqueId") String vAppUniqueId,
            @Field("OTP") String OTP,
            @Field("AppOTP") String AppOTP,
            @Field("date") String date);

    @FormUrlEncoded
    @POST("Bluelight/api/studentlogin")
    Call<LoginMaster> LoginRequest(@Field("iClientId") String iClientId,
                                   @Field("vPassword") String vPassword,
                                   @Field("vEmail") String vEmail,
                                   @Field("vSource") String vSource,
                                   @Field("vAppDeviceToken") String vAppDeviceToken,
                                   @Field("vAppUniqueId") String vAppUniqueId);


    /**
     * Logout sends the device identifier under the key vUniqueId, while login sends it under
     * vAppUniqueId, so each key has to match its own endpoint.
     */
    @FormUrlEncoded
    @POST("Bluelight/api/studentlogout")
    Call<ChangePassword> LogoutAPI(@Field("vEmail") String vEmail,
                                     @Field("iClientId") String iClientId,
                                     @Field("vAppDeviceToken") String vAppDeviceToken,
                                     @Field("iStudentId") String iStudentId,
                                     @Field("vUniqueId") String vUniqueId);

    /**
     * The first parameter is named source, but its value goes out under the key iClientId.
     */
    @FormUrlEncoded
    @POST("Bluelight/api/changepassword")
    Call<ChangePassword> ChangePassAPI(@Field("iClientId") String source,
                                       @Field("vEmail") String vEmail,
                                       @Field("vOldPassword") String vOldPassword,
                                       @Field("vNewPassword") String vNewPassword,
                                       @Field("vConfirmPassword") String vConfirmPassword,
                                       @Field("vUniqueId") String vUniqueId);

    /**
     * A password reset needs only the email and the client id.
     */
    @FormUrlEncoded
    @POST("Bluelight/api/forgotstudentpassword")
    Call<ChangePassword> ForgotPasswordApi(@Field("vEmail") String vEmail,
                                           @Field("iClientId") String iClientId);

}
