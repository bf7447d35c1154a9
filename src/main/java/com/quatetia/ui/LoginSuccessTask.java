/*
 * Runnable that hands the login response data to DataManager, then records a registration event
 * when the user's register flag equals 1, or a login event otherwise.
 */
package com.quatetia.ui;

import com.quatetia.sdk.SdkUser;

import app.core.DataManager;

import org.json.JSONObject;

class LoginSuccessTask implements Runnable {
    final LoginResponseHandler outer;
    final JSONObject object;
    final SdkUser user;

    LoginSuccessTask(LoginResponseHandler outer, JSONObject object,  SdkUser user){
        this.outer = outer;
        this.object = object;
        this.user = user;
    }

    public void run() {
        DataManager.getInstance().handleLoginSuccess(object);
        if (user.getIsRegister() == 1) {
            DataManager.getInstance().trackRegister(user);
        } else {
            DataManager.getInstance().trackLogin(user);
        }
    }
}
