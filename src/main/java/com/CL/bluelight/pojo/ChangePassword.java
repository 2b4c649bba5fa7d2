package com.CL.bluelight.pojo;

/**
 * The answer of logout, change password and forgot password.
 */
public class ChangePassword {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
