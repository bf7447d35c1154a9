/*
 * Contract for callbacks on login success, which receive the user, and on logout.
 */
package com.quatetia.sdk.interf;

import com.quatetia.sdk.SdkUser;

public interface AccountListener {
    void didLoginSuccess(SdkUser result);

    void didLogout();
}
