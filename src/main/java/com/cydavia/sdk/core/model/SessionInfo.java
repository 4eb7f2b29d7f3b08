package com.cydavia.sdk.core.model;

import com.cydavia.sdk.core.EASEWebserviceMethod;

import java.io.Serializable;

/**
 * Information about a session returned from the Cydavia servers authentication function.
 *
 */
public class SessionInfo implements Serializable {

    private String sessionToken;
    private EASEWebserviceMethod callID;
    private SessionData sessionData;
    private String supportEmail;
    private String loginName;
    private String sessionRandom;

    private String p13info;
    /**
     * Defaults to false when never set.
     */
    private boolean is_p13_user;
    private String corpcode;


    public String getCorpcode() {
        return corpcode;
    }

    public void setCorpcode(String corpcode) {
        this.corpcode = corpcode;
    }

    public boolean isIs_p13_user() {
        return is_p13_user;
    }

    public void setIs_p13_user(boolean is_p13_user) {
        this.is_p13_user = is_p13_user;
    }

    public String getP13info() {
        return p13info;
    }

    public void setP13info(String p13info) {
        this.p13info = p13info;
    }

    public String getSessionRandom() {
        return sessionRandom;
    }

    public void setSessionRandom(String sessionRandom) {
        this.sessionRandom = sessionRandom;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public EASEWebserviceMethod getCallID() {
        return callID;
    }

    public void setCallID(EASEWebserviceMethod callID) {
        this.callID = callID;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        // Maps null to "", so after this setter getSupportEmail() never returns null. Before it is
        // called, the field is still null.
        this.supportEmail = supportEmail == null ? "" : supportEmail;
    }

    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Session info: ");
        sb.append("token=").append(this.sessionToken).append("; ");
        sb.append("callID=").append(this.callID).append("; ");
        sb.append("supportEmail=").append(this.supportEmail).append("; ");
        return sb.toString();
    }

}
