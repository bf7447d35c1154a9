/*
 * Hooks run by ModuleManager's runOnCreate and runOnResume.
 */
package app.core;

public interface LifecycleHook {
    void onCreate();
    void onResume();
}
