package com.vallanor.impay.volleynetwork;

/**
 * 请求token的判断
 */
public class TokenApprove {

    /**
     * Login and registration are sent before a session exists, so they carry "0000". Every other
     * application gets "-1": use the token saved at login.
     */
    public static String getCheckForToken(String application) {
        if ("UserLogin".equals(application) || "UserRegister".equals(application)) {
            return "0000";
        }
        return "-1";
    }
}
