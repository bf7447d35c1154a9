/*
 * Every field is a String, including the amount and the pending flag. The constructor fills the
 * four request fields, and the rest start null until their setters run. Several fields, such as
 * accountId and roleName, have no getter in this class and only show up through toJSON. Identity
 * rests on orderId alone.
 */
package com.quatetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment: what the game asked for, who pays, and what the store and server said of it. It is
 * stored with Gson, and two params with the same order id are the same order.
 */
public class PaymentParam {
    /**
     * Of the four request fields, only productId and extra have setters, so amount and
     * currencyCode are fixed once the object is built.
     */
    private String productId;
    private String amount;
    private String currencyCode;
    private String extra;
    private String orderId;
    private String accountId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String token;
    private String payload;
    private String transactionId;
    /**
     * This is a string, not a boolean, and toJSON passes it through unchanged.
     */
    private String isPending;

    /**
     * orderId stays null here, so until setOrderId runs this param equals any other param that
     * also has no order id.
     */
    public PaymentParam(String productId, String amount, String currencyCode, String extra) {
        this.productId = productId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.extra = extra;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setIsPending(String isPending) {
        this.isPending = isPending;
    }

    /**
     * Every field that is set, under its own name.
     */
    public JSONObject toJSON() {
        // JSONObject.put with a null value removes the key, so unset fields are left out of the
        // result rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("amount", amount);
            json.put("currencyCode", currencyCode);
            json.put("extra", extra);
            json.put("orderId", orderId);
            json.put("accountId", accountId);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("token", token);
            json.put("payload", payload);
            json.put("transactionId", transactionId);
            json.put("isPending", isPending);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PaymentParam)) {
            return false;
        }
        // Only orderId is compared, so two payments for different products that share an order id
        // are equal.
        String other = ((PaymentParam) o).orderId;
        return orderId == null ? other == null : orderId.equals(other);
    }

    @Override
    public int hashCode() {
        // This matches equals: a null order id hashes to 0, and equal ids hash alike.
        return orderId == null ? 0 : orderId.hashCode();
    }
}
