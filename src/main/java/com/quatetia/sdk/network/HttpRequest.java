/*
 * Builds, signs and posts one API call, and reports progress to an optional callback.
 * RequestBuilder collects URL-encoded parameters, and build() hands its own map to a new
 * HttpRequest. start() runs execute() on this thread; calling execute() directly blocks and
 * returns the raw response. execute() fires onStart, turns the parameters into a signed JSON body
 * through signParams, posts it, then passes the parsed reply to onResponse or any exception to
 * onError. The signature comes from a native encrypt function in a library loaded when the class
 * loads.
 */
package com.quatetia.sdk.network;

import android.content.Context;

import app.core.ActivityHolder;
import app.core.DeviceInfo;
import app.core.HttpRequestCallback;
import app.core.LogUtil;
import app.core.NetworkClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends Thread {

    private HttpRequestCallback listener;
    private String url;
    private HashMap<String, String> params;
    private String event;
    private String tag;

    public void setListener(HttpRequestCallback listener) {
        this.listener = listener;
    }


    public HttpRequest(String url, String event, HashMap<String, String> params) {
        this.url = url;
        this.event = event;
        this.params = params;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEvent() {
        return event;
    }

    @Override
    public void run() {
        execute();
    }

    public String execute() {
        if (listener != null) {
            listener.onStart(this);
        }
        String transferParam = signParams(params, event);
        try {
            // When params is non-null, signParams has already filled this same map, so the log
            // also shows the added device, time and default fields.
            LogUtil.logLong(String.format("Sending request %s %s", url, toJson(params)));
            String response = NetworkClient.getInstance().post(url, transferParam);
            LogUtil.logLong(String.format("Response for %s\n%s", url, response));
            // The reply is parsed only when a listener is set. A non-JSON body, a failed post or
            // an exception thrown inside onResponse is caught below and reported through onError,
            // and execute then returns null.
            if (listener != null) {
                JSONObject json = new JSONObject(response);
                listener.onResponse(this, json);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(this, e);
            }
        }
        return null;
    }

    private String toJson(Map<String, String> params) {
        JSONObject obj = new JSONObject();
        for (String key : params.keySet()) {
            try {
                obj.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }

    /**
     * Fills the caller's map, or a new one when it is null, and returns it as JSON. event, the
     * DeviceInfo fields and the current Unix time in seconds always overwrite. appId, accountId,
     * serverId, serverName, roleId and roleName come from DeviceInfo only when absent, so a caller
     * can set them per request.
     */
    public static String signParams(HashMap<String, String> paramMap, String event) {
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        assert (event != null);
        paramMap.put("event", event);
        paramMap.putAll(DeviceInfo.getDeviceInfo());
        paramMap.put("time", (System.currentTimeMillis() / 1000) + "");

        if (!paramMap.containsKey("appId")) {
            paramMap.put("appId", DeviceInfo.accountId);
        }
        if (!paramMap.containsKey("accountId")) {
            paramMap.put("accountId", DeviceInfo.loginAccountId);
        }
        if (!paramMap.containsKey("serverId")) {
            paramMap.put("serverId", DeviceInfo.selectedServerId);
        }
        if (!paramMap.containsKey("serverName")) {
            paramMap.put("serverName", DeviceInfo.selectedServerName);
        }
        if (!paramMap.containsKey("roleId")) {
            paramMap.put("roleId", DeviceInfo.selectedRoleId);
        }
        if (!paramMap.containsKey("roleName")) {
            paramMap.put("roleName", DeviceInfo.selectedRoleName);
        }

        // sort
        TreeMap<String, String> sortedParams = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return compareKeys(key1, key2);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });

        // The comparator is plain String.compareTo, so keys sort case-sensitively by UTF-16 code
        // unit; "Zone" sorts before "appId". The native signer receives the keys in this order.
        sortedParams.putAll(paramMap);
        // collect keys and values for the native signature
        JSONObject json = new JSONObject();
        StringBuilder sb = new StringBuilder();
        try {

            int size;
            // Drops one slot when an exact "signature" key is present, because the loop below
            // skips that key.
            if (sortedParams.containsKey("signature"))
                size = sortedParams.size()-1;
            else
                size = sortedParams.size();

            String[] keyEncrypt = new String[size];
            String[] valueEncrypt = new String[size];
            int i = 0;
            for (String key : sortedParams.keySet()) {
                if ("signature".equalsIgnoreCase(key)) {
                    continue;
                }
                String value = sortedParams.get(key);
                json.put(key, value);
                keyEncrypt[i] = key;
                valueEncrypt[i] = value;
                i++;
                sb.append(key).append("=").append(value).append("&");
            }

            // The native call receives parallel key and value arrays in sorted order, and its
            // trimmed result replaces any caller-supplied signature. A JSONException is only
            // printed, and the body stays as built so far.
            String encryptedSignature = encrypt(ActivityHolder.getContext(), keyEncrypt, valueEncrypt);
            encryptedSignature = encryptedSignature.trim();
            json.put("signature",encryptedSignature);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }



    /**
     * Implemented in the native library that the static block below loads on first use of the
     * class. If that library is missing, loading the class fails.
     */
    public static native String encrypt(Context context, String[] key, String[] value);

    static {
        System.loadLibrary("quatetia-lib");
    }

    /**
     * Builder for creating {@link HttpRequest}
     */
    public static final class RequestBuilder {

        private final String event;
        private final String url;
        private final HashMap<String, String> params;

        public RequestBuilder(String url, String event) {
            this.url = url;
            this.event = event;
            this.params = new HashMap<>();
        }

        /**
         * A null name throws, and a null value becomes "". Values are URL-encoded as UTF-8 before
         * they are stored, so "a b&c" is kept, and signed, as "a+b%26c". A repeated name replaces
         * the earlier value.
         */
        public RequestBuilder addParam(String name, String value) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }

            try {
                params.put(name, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Passes the builder's own map, not a copy, so the fields added by signing and any later
         * addParam calls show up in both.
         */
        public HttpRequest build() {
            return new HttpRequest(url, event, params);
        }
    }
}
