/*
 * Callback contract for a config request: a string map result, plain success, or a failure
 * message.
 */
package app.core;

import java.util.Map;

public interface ConfigCallback {

	void onResult(Map<String, String> result);

	void onSuccess();

	void onFailure(String result);
}
