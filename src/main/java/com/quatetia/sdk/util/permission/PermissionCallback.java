package com.quatetia.sdk.util.permission;

/**
 * The answer to one runtime permission request.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
