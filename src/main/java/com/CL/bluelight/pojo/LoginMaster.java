/*
 * Gson fills this from the studentlogin reply, matching each field name to a JSON key. Renaming a
 * field therefore breaks its mapping. Only getters exist, and any key missing from the reply
 * leaves its field null.
 */
package com.CL.bluelight.pojo;

/**
 * The answer of studentlogin, fields named as the server names them.
 */
public class LoginMaster {
    private String status;
    private String msg;
    private String iStudentId;
    private String vUniqueId;
    private String vFirstName;
    private String vLastName;
    private String vPhone;
    private String vEmail;
    /**
     * Some getters rename the server's keys to Java style, such as getHostedServer for
     * hosted_server, while the fields keep the server's spelling.
     */
    private String hosted_server;
    private String port;
    private String ServerClientID;
    private String ClientName;
    private String ChangePassword;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getIStudentId() {
        return iStudentId;
    }

    public String getVUniqueId() {
        return vUniqueId;
    }

    public String getVFirstName() {
        return vFirstName;
    }

    public String getVLastName() {
        return vLastName;
    }

    public String getVPhone() {
        return vPhone;
    }

    public String getVEmail() {
        return vEmail;
    }

    public String getHostedServer() {
        return hosted_server;
    }

    public String getPort() {
        return port;
    }

    public String getServerClientID() {
        return ServerClientID;
    }

    public String getClientName() {
        return ClientName;
    }

    public String getChangePassword() {
        return ChangePassword;
    }
}
