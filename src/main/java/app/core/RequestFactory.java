/*
 * Each factory method starts a RequestBuilder with a fixed event name, adds its own string
 * parameters and builds the request. The caller then sets a listener and starts it; nothing is
 * sent here. The four payment reports share one helper, and order validation copies every field of
 * the order.
 */
package app.core;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.EncryptUtil;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * One builder a server call. Every request goes to ServerConfig's URL; its event names the call.
 * Passwords leave the device only as their MD5.
 */
public class RequestFactory {

    private static HttpRequest.RequestBuilder builder(String event) {
        // The server URL is fetched on every build, not kept in this class.
        return new HttpRequest.RequestBuilder(ServerConfig.getServerUrl(), event);
    }

    public static HttpRequest installTrackingRequest() {
        return builder("tracking-install").build();
    }

    public static HttpRequest installedTrackingRequest() {
        return builder("tracking-installed").build();
    }

    public static HttpRequest ipcRequest() {
        return builder("ipc").build();
    }

    public static HttpRequest productsRequest() {
        return builder("products").build();
    }

    public static HttpRequest selectServerRequest() {
        return builder("tracking-select-server").build();
    }

    public static HttpRequest createRoleRequest() {
        return builder("tracking-create-role").build();
    }

    public static HttpRequest openServerRequest(int roleLevel) {
        // The level is sent as text, so 12 becomes "12".
        return builder("tracking-open-server").addParam("roleLevel", String.valueOf(roleLevel)).build();
    }

    public static HttpRequest eventRequest(String eventName, Map<String, Object> values) {
        return builder("tracking-event")
                .addParam("eventName", eventName)
                .addParam("eventValues", new JSONObject(values).toString())
                .build();
    }

    /**
     * Shared by the four payment report calls, which differ only in event name; the channel goes
     * out as storeName.
     */
    private static HttpRequest paymentReport(String event, String id, String message, String channel) {
        return builder(event).addParam("id", id).addParam("message", message).addParam("storeName", channel).build();
    }

    /**
     * The track id goes into the same id field that the other reports fill with an order id.
     */
    public static HttpRequest paymentErrorRequest(String trackId, String message, String channel) {
        return paymentReport("payment-error", trackId, message, channel);
    }

    public static HttpRequest reportEvent(String id, String message, String channel) {
        return paymentReport("payment-report-event", id, message, channel);
    }

    public static HttpRequest reportError(String orderId, String message, String channel) {
        return paymentReport("payment-report-error", orderId, message, channel);
    }

    public static HttpRequest reportSuccess(String orderId, String message, String channel) {
        return paymentReport("payment-report-success", orderId, message, channel);
    }

    public static HttpRequest createOrderRequest(String productId, String extra, String storeName) {
        return builder("create-order")
                .addParam("productId", productId)
                .addParam("extra", extra)
                .addParam("storeName", storeName)
                .build();
    }

    /**
     * Sends every field of the order, with isRealOrder "true" for a live purchase.
     */
    public static HttpRequest createValidateRequest(PaymentParam param, String isRealOrder) {
        HttpRequest.RequestBuilder builder = builder("validate-order").addParam("isRealOrder", isRealOrder);
        JSONObject json = param.toJSON();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value is sent as text through optString, so numbers and booleans arrive in
            // string form; 4.99 becomes "4.99".
            builder.addParam(key, json.optString(key));
        }
        return builder.build();
    }

    /**
     * The other-payment page for an order.
     */
    public static HttpRequest otherPaymentRequest(PaymentParam param) {
        // Only four of the order's fields are sent here, whereas validation sends them all.
        return builder("other-payment")
                .addParam("productId", param.getProductId())
                .addParam("amount", param.getAmount())
                .addParam("currencyCode", param.getCurrencyCode())
                .addParam("extra", param.getExtra())
                .build();
    }

    /**
     * The account-center page.
     */
    public static HttpRequest create() {
        return builder("account-center").build();
    }

    public static HttpRequest messagesRequest() {
        return builder("messages").build();
    }

    /**
     * The email goes out as given; no trimming or checks are done here.
     */
    public static HttpRequest passwordLogin(String email, String password) {
        return builder("login-password")
                .addParam("email", email)
                .addParam("password", EncryptUtil.md5(password))
                .build();
    }

    public static HttpRequest registerRequest(String email, String password) {
        // Hashed with the same md5 as passwordLogin, so one password gives the same value in both.
        return builder("register")
                .addParam("email", email)
                .addParam("password", EncryptUtil.md5(password))
                .build();
    }

    public static HttpRequest passwordResetRequest(String email) {
        return builder("password-reset-request").addParam("email", email).build();
    }

    public static HttpRequest autoLogin() {
        // Only the event is sent; no parameters are added here.
        return builder("login-guest").build();
    }

    public static HttpRequest loginWithToken(String accountId, String token) {
        // Signs in with an account id and token instead of a password.
        return builder("login-token").addParam("accountId", accountId).addParam("token", token).build();
    }

    public static HttpRequest loginWithTicket(String ticket) {
        return builder("login-ticket").addParam("ticket", ticket).build();
    }

    /**
     * Binds an email and password to the signed-in account, which proves itself with its token.
     */
    public static HttpRequest loginWithAccountToken(String accountId, String token, String email, String password) {
        // Hashed with the same md5 as passwordLogin and registerRequest.
        return builder("login-account-token")
                .addParam("accountId", accountId)
                .addParam("token", token)
                .addParam("email", email)
                .addParam("password", EncryptUtil.md5(password))
                .build();
    }

    public static HttpRequest thirdPartyLogin(String provider, String token, String refreshToken, String id, String idToken, String last) {
        // Every provider shares this one event and is told apart by provider; token, refreshToken,
        // id, idToken and last pass through unchanged.
        return builder("login-third-party")
                .addParam("provider", provider)
                .addParam("token", token)
                .addParam("refreshToken", refreshToken)
                .addParam("id", id)
                .addParam("idToken", idToken)
                .addParam("last", last)
                .build();
    }
}
