package com.vallanor.impay.volleynetwork;

/**
 * Header of a request: RequestString writes every field below, by reflection, as an attribute of
 * the JFPay element. So only these String fields, none of them null.
 */
public class HeadStringInfo {

    private String application = "";
    private String appUser = "";
    private String clientType = "";
    private String mobileSerialNum = "";
    private String osType = "";
    private String phone = "";
    private String token = "";
    private String userIP = "";
    private String version = "";
    private String channelId = "";

    public void setApplication(String application) {
        this.application = application;
    }

    public void setAppUser(String appUser) {
        this.appUser = appUser;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setMobileSerialNum(String mobileSerialNum) {
        this.mobileSerialNum = mobileSerialNum;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserIP(String userIP) {
        this.userIP = userIP;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
