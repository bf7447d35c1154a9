/*
 * Keeps the logged-in user and the selected server and role, and sends tracking and config
 * requests. The single instance comes from InstanceHolder and also acts as the HttpRequestCallback
 * for its install-tracking, ipc and open-server requests; onResponse chooses what to do from
 * request.getEvent(). The ipc request flows into handleIpcResult, which stores the returned
 * config, schedules ModuleManager's onCreate hooks, configures AppsFlyerTracker and notifies the
 * initialize listener. logEvent sends each event to AppsFlyerTracker, to the server, to the
 * analytics tracker and to every registered module listener. The selection setters also copy their
 * values into DeviceInfo's static fields.
 */
package app.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager implements HttpRequestCallback {

    /**
     * Written only through setSessionToken, which also copies the value into DeviceInfo.accountId.
     */
    private String sessionToken = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private SdkUser user;

    /**
     * False until an ipc response sets it from "isTrackingReport" == 1; while false, trackEvent
     * sends nothing.
     */
    private boolean trackingReport = false;
    /**
     * One random id per instance, attached as "trackReportExtra" to every step report.
     */
    private final String trackUuid = UUID.randomUUID().toString();

    /**
     * Set by requestIpc and cleared when an ipc response or error arrives, so only one ipc request
     * is in flight at a time.
     */
    private boolean ipcPending = false;

    /**
     * Private, so InstanceHolder.INSTANCE is the only instance; the JVM creates it lazily when
     * getInstance first touches the holder class.
     */
    private DataManager() {}

    public static DataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SdkUser getUser() {
        return user;
    }

    /**
     * A non-null user is stored as JSON under "lastLoginUser" so getLastLoginUser can restore it
     * later; null wipes the stored value.
     */
    public void setUser(SdkUser user) {
        this.user = user;

        if (user != null) {
            ConfigStore.save("lastLoginUser", user.toJSONString());
            DeviceInfo.loginAccountId = user.getAccountId();
        } else {
            this.clearLastUser();
        }
    }

    /**
     * Stores an empty string instead of removing the key; getLastLoginUser treats empty as "no
     * user".
     */
    public void clearLastUser() {
        ConfigStore.save("lastLoginUser", "");
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        DeviceInfo.accountId = sessionToken;
    }

    /**
     * Returns "" rather than null when nobody is logged in.
     */
    public String getAccountId() {
        SdkUser user = this.getUser();
        if (user == null) {
            return "";
        }
        return user.getAccountId();
    }

    /**
     * The user is set before polling starts, the listener is called and the resume hooks run, so
     * all of them already see getUser() as non-null.
     */
    public void handleLoginSuccess(JSONObject userInfo) {
        LogUtil.logLong("DataManager handleLoginSuccess");

        SdkUser user = new SdkUser(userInfo);
        this.setUser(user);
        MessagePoller.getInstance().startPolling();
        SdkFacade.getInstance().getAccountListener().didLoginSuccess(user);
        ModuleManager.getInstance().runOnResume();
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Prefers the in-memory user, then the stored JSON; stored JSON that fails to parse is logged
     * and yields null, the same as no stored user.
     */
    public SdkUser getLastLoginUser() {
        SdkUser user = getUser();

        if (user != null) {
            return user;
        }

        String userInfo = ConfigStore.read("lastLoginUser", null);

        LogUtil.logLong("last user info " + userInfo);

        if(!TextUtils.isEmpty(userInfo)) {
            try {
                return new SdkUser(new JSONObject(userInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The flag is set to true in onResponse after a 200 for "tracking-install", so the first-open
     * branch and its event repeat on every call until one install request succeeds; after that
     * only the installed-tracking request is sent.
     */
    public void checkFirstOpen() {
        // flag stored once the install tracking request has succeeded
        String spName = "kksdalsdjfqlwerwqerqrw";

        if(ConfigStore.read(spName, false)) {
            this.trackInstall();
        } else {
            HttpRequest request = RequestFactory.installTrackingRequest();
            request.setListener(this);
            request.start();

            Map<String, Object> eventData = new HashMap<>(1);
            eventData.put("event_first_open", "event_first_open");
            this.logEvent("event_first_open", eventData);
        }
    }

    public void trackInstall() {
        HttpRequest request = RequestFactory.installedTrackingRequest();
        request.setListener(this);
        request.start();
    }

    /**
     * Event parameters are built from the user's account id and email.
     */
    public void trackLogin(SdkUser user) {
        this.logEvent("event_login", AppsFlyerTracker.buildParams(
                user.getAccountId(),
                user.getEmail()
        ));
    }

    public void trackRegister(SdkUser user) {
        this.logEvent("event_register", AppsFlyerTracker.buildParams(
                user.getAccountId(),
                user.getEmail()
        ));
    }

    /**
     * Returns at once while an earlier ipc request is still pending.
     */
    public void requestIpc() {
        if (ipcPending) {
            return;
        }

        ipcPending = true;

        HttpRequest request = RequestFactory.ipcRequest();
        request.setListener(this);
        request.start();
    }

    /**
     * On null data this reports an init failure and returns before anything is saved or any hook
     * runs. Otherwise it stores the config, schedules the onCreate hooks, reports the conversion,
     * sets up the tracker and then reports init success.
     */
    private void handleIpcResult(JSONObject data) {
        if (data == null) {
            Log.e("GamesdkLog", "IPC return null json");

            if (SdkFacade.getInstance().getInitializeListener() != null) {
                SdkFacade.getInstance().getInitializeListener().onInitializeFailure("IPC return null json");
            }

            return;
        }
        // Saved before the onCreate hooks are scheduled.
        ConfigStore.save("agqrasldfserwe", data.toString());

        try {
            ThreadUtil.runOnMainThread(new Runnable() {
                public void run() {
                    ModuleManager.getInstance().runOnCreate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        String adwId = data.optString("adwid");
        String adwLabel = data.optString("adwlabel");

        // The conversion report is sent only when both the id and the label are non-empty.
        if (!TextUtils.isEmpty(adwId) && !TextUtils.isEmpty(adwLabel)) {
            AdWordsConversionReporter.reportWithConversionId(
                ActivityHolder.getApplication().getApplicationContext(),
                adwId,
                adwLabel,
                "0",
                true
            );
        }

        // The tracker type falls back to "af" when the response has none.
        String trType = data.optString("trType", "af");
        String trAppId = data.optString("trAppId");

        AppsFlyerTracker.setApplication(
            ActivityHolder.getApplication(),
            trType,
            trAppId
        );

        if (SdkFacade.getInstance().getInitializeListener() != null) {
            SdkFacade.getInstance().getInitializeListener().onInitializeSuccess();
        }
    }

    /**
     * The server request has no listener, so its response is ignored.
     */
    public void selectServer(String serverId, String serverName) {
        this.serverId = serverId;
        this.serverName = serverName;

        DeviceInfo.selectedServerId = this.serverId;
        DeviceInfo.selectedServerName = this.serverName;

        this.logEvent(
            "event_selectServer",
            AppsFlyerTracker.buildParams(
                serverId,
                serverName
            )
        );

        HttpRequest request = RequestFactory.selectServerRequest();
        request.start();
    }

    /**
     * The event carries the server fields already stored, so selectServer needs to have run first
     * for them to be filled.
     */
    public void createRole(String roleId, String roleName) {
        this.roleId = roleId;
        this.roleName = roleName;

        DeviceInfo.selectedRoleId = this.roleId;
        DeviceInfo.selectedRoleName = this.roleName;

        this.logEvent("event_createRole", AppsFlyerTracker.buildParams(
                this.serverId,
                this.serverName,
                roleId,
                roleName
        ));

        HttpRequest request = RequestFactory.createRoleRequest();
        request.start();

        SdkFacade.getInstance().consumePurchase();
    }

    /**
     * Has a listener; the "tracking-open-server" response sets PaymentManager's payment mode.
     */
    public void openServer(String roleId, String roleName, int lockStatus) {
        this.roleId = roleId;
        this.roleName = roleName;

        DeviceInfo.selectedRoleId = this.roleId;
        DeviceInfo.selectedRoleName = this.roleName;

        HttpRequest request = RequestFactory.openServerRequest(lockStatus);
        request.setListener(this);
        request.start();
    }

    /**
     * properties must not be null, because its keys are iterated. Each value is turned into a
     * string with String.valueOf, so a level of 42 becomes "42" and null becomes "null"; the same
     * Bundle goes to the tracker and to every non-null module listener.
     */
    public void logEvent(String eventName, Map<String, Object> properties) {
        AppsFlyerTracker.trackEvent(eventName, properties);

        HttpRequest request = RequestFactory.eventRequest(eventName, properties);
        request.start();

        AnalyticsTracker tracker = ModuleManager.getInstance().getAnalyticsTracker();
        Bundle propBundle = new Bundle();

        for(String key: properties.keySet()) {
            propBundle.putString(key, String.valueOf(properties.get(key)));
        }

        if (tracker != null) {
            tracker.logEvent(eventName, propBundle);
        }

        Map<String, ModuleListener> listeners = ModuleManager.getInstance().getModuleListeners();

        if (listeners != null) {
            for(String key: listeners.keySet()) {
                if (listeners.get(key) != null) {
                    listeners.get(key).onEvent(eventName, propBundle);
                }
            }
        }
    }

    /**
     * Sends the step only while trackingReport is on.
     */
    public void trackEvent(String event) {
        this.reportStep(event, this.trackingReport, "");
    }

    /**
     * The step name is used as both key and value, and the time is the epoch milliseconds as a
     * string. Callers that pass true, such as the ipc outcome reports, are sent whatever
     * trackingReport says.
     */
    private void reportStep(String step, boolean doReport, String message) {
        if (!doReport) {
            return;
        }

        Map<String, Object> report = new HashMap<>();
        report.put(step, step);
        report.put("trackReportExtra", this.trackUuid);
        report.put("time", System.currentTimeMillis() + "");
        report.put("message", message);

        RequestFactory
            .eventRequest(step, report)
            .start();
    }

    /**
     * Only the analytics-tracker call is inside the try; the AppsFlyerTracker call runs before it.
     */
    public void trackPurchase(double price, String currency) {
        AppsFlyerTracker.trackRevenue(price, currency);

        try {
            AnalyticsTracker tracker = ModuleManager.getInstance().getAnalyticsTracker();

            if (tracker != null) {
                tracker.logRevenue(price, currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always logs "event_roleLevelUpgrade"; milestone levels also log a second, per-level event
     * with the same parameters.
     */
    public void trackRoleLevelUp(int level) {
        String event = "event_roleLevelUpgrade";
        Map<String, Object> params = AppsFlyerTracker.buildParams(
                this.serverId,
                this.serverName,
                this.roleId,
                this.roleName,
                level
        );

        this.logEvent(event, params);

        Bundle propBundle = new Bundle();
        propBundle.putString("serverId", serverId);
        propBundle.putString("serverName", serverName);
        propBundle.putString("roleId", roleId);
        propBundle.putString("roleName", roleName);
        propBundle.putInt("level", level);

        // The leading "L" and trailing "/" stop partial matches: level 42 gives "L42/", which is
        // in the list, so "event_roleLevel42" is logged; level 1 gives "L1/", which is not part of
        // "L10/" or "L110/".
        String levelEvent = String.format("L%s/", level);
        String emitLevelEvents = "L10/L25/L30/L40/L42/L70/L80/L90/L100/L110/L130/L135/L140/L150/";

        if (emitLevelEvents.contains(levelEvent)) {
            this.logEvent("event_roleLevel" + level, params);
        }
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject response) {
        // A missing resultCode reads as 0 and takes the failure branch.
        int resultCode = response.optInt("resultCode");

        if (resultCode == 200) {
            if (request.getEvent().equals("tracking-install")) {
                // From now on checkFirstOpen takes the installed-tracking branch.
                ConfigStore.save("kksdalsdjfqlwerwqerqrw", true);
            } else if (request.getEvent().equals("ipc")) {
                JSONObject data = response.optJSONObject("data");

                if (data != null) {
                    // The three stored fields are saved even when "json" is absent, and in that
                    // case handleIpcResult reports an init failure.
                    JSONObject appData = data.optJSONObject("json");
                    ConfigStore.save("uploadUrl", data.optString("upload_url"));
                    ConfigStore.save("adsadas123123", data.optString("net_analysis"));
                    ConfigStore.save("sadhakjdhaskjdh1232143", data.optString("waitCheckIps"));
                    this.handleIpcResult(appData);

                    // Worked out after handleIpcResult has finished.
                    this.trackingReport = appData != null && appData.optInt("isTrackingReport", 0) == 1;
                }

                // Cleared on any 200, even without data; the success step is reported whatever
                // trackingReport says.
                ipcPending = false;
                this.reportStep("step_ipc_success", true, "");
            } else if (request.getEvent().equals("tracking-open-server")) {
                // A response without "data" throws here; the exception is caught and the payment
                // mode stays unchanged.
                try {
                    JSONObject dataJson = response.optJSONObject("data");
                    int type = dataJson.optInt("type");

                    PaymentManager.getInstance().setPaymentMode(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Non-200 responses are handled only for ipc. Example: resultCode 500 reports the step
            // "step_ipc_failure_error_500" with the server message.
            if (request.getEvent().equals("ipc")) {
                ipcPending = false;

                if (SdkFacade.getInstance().getInitializeListener() != null) {
                    String message = response.optString("message");
                    SdkFacade.getInstance().getInitializeListener().onInitializeFailure(message);
                }

                this.reportStep("step_ipc_failure_error_" + response.optInt("resultCode"), true, response.optString("message"));
            }
        }
    }

    @Override
    public void onError(HttpRequest request, Exception error) {
        // Network errors are handled only for ipc; errors on any other request are ignored.
        if (request.getEvent().equals("ipc")) {
            ipcPending = false;

            if (SdkFacade.getInstance().getInitializeListener() != null) {
                SdkFacade.getInstance().getInitializeListener().onInitializeFailure(error.getLocalizedMessage());
            }

            this.reportStep("step_ipc_failure_network", true, error.getMessage());
        }
    }

    @Override
    public void onStart(HttpRequest request) {

    }

    /**
     * Holder class that creates the singleton lazily.
     */
    static class InstanceHolder {
        private static final DataManager INSTANCE = new DataManager();
    }
}
