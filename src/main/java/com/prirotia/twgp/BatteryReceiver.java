/*
 * Keeps the last battery level, scale and charging state from battery broadcasts. It forwards
 * every update to the game as a JSON message through MainActivity.SendMessage, and the getters
 * expose the stored values.
 */
package com.prirotia.twgp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {
    private int current = 100;//当前电量
    private int total = 100;//最大电量
    private boolean isCharge = false;//是否插入外部电源中
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to level 0 and scale 100, so a broadcast without them reports 0
        // of 100.
        current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // EXTRA_PLUGGED is the power source, not the charge status; -1 or any unmatched value
        // leaves isCharge false.
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = status == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = status == BatteryManager.BATTERY_PLUGGED_AC;
        // Wireless power is only checked from API 17, where BATTERY_PLUGGED_WIRELESS exists.
        boolean wirelessCharge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && status == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        isCharge = usbCharge || acCharge || wirelessCharge;
        // 电量改变后发送消息.
        SendBatteryChangeMsg();
    }
    public void SendBatteryChangeMsg(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The total is sent under the key "scale", not "total".
            jsonObject.put("current",current);
            jsonObject.put("scale",total);
            jsonObject.put("isCharge",isCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 电量改变后发送消息.
        MainActivity.SendMessage("BATTERY_VALUE_CHANGE_CALLBACK",jsonObject);
    }
    public int GetCurrent(){
        return  current;
    }
    public int GetTotal(){
        return  total;
    }
    public boolean IsCharge(){
        return isCharge;
    }

}
