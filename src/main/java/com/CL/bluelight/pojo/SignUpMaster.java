package com.CL.bluelight.pojo;

/**
 * The answer of the sign-up form: a status and a message, as ChangePassword holds them.
 */
public class SignUpMaster extends ChangePassword {
}
