package app.core;

/**
 * Single initialization notification held by ModuleManager.
 */
public interface InitCallback {
    void onInit();
}
