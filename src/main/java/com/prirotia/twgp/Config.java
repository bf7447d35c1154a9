package com.prirotia.twgp;

/**
 * appId is passed to QuatetiaSDK.init; the platform, partner and package values are sent with init
 * and login results.
 */
public class Config {
    public static final String apiAddress = "api.game.example";          //游戏的主机地址.
    public static final String partner_id = "1";
    public static final String platform_id = "46";
    public static final String packageName = "com.prirotia.twgp";
    public static final String appId = "YOUR_QUATETIA_APP_ID";
    
    public static final String gamePkg = "com.prirotia.twgp";
}
