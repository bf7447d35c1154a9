package com.prirotia.twgp;

import org.json.JSONObject;

/**
 * Result of an SDK call, as a code and its data; MainActivity turns codes into game messages.
 */
public interface SDKResult {
    void onResult(int result, JSONObject data);
}
