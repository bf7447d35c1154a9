package com.quatetia.sdk.interf;

/**
 * Told once the SDK has its server configuration, or why it could not get it.
 */
public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure(String message);
}
