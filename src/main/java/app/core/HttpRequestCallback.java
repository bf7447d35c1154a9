/*
 * Callbacks an HttpRequest reports to: when it starts, on failure, and with the parsed response.
 */
package app.core;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public interface HttpRequestCallback {
    void onStart(HttpRequest request);
    void onError(HttpRequest request, Exception error);
    void onResponse(HttpRequest request, JSONObject response);
}
