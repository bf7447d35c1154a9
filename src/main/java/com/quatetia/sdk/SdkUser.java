package com.quatetia.sdk;

import org.json.JSONObject;

/**
 * The signed-in account as the server describes it in a login reply's "data". The JSON is kept
 * whole so that the user can be stored and rebuilt.
 */
public class SdkUser {

    private final JSONObject json;

    public SdkUser(JSONObject json) {
        this.json = json;
    }

    public String getAccountId() {
        return json.optString("accountId");
    }

    public int getLoginMethod() {
        return json.optInt("loginMethod");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getEmail() {
        return json.optString("email");
    }

    public String getThirdType() {
        return json.optString("thirdType");
    }

    public int getIsRegister() {
        return json.optInt("isRegister");
    }

    public String toJSONString() {
        return json.toString();
    }
}
