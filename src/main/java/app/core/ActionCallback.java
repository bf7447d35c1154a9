/*
 * Callback with no arguments, invoked when an action happens.
 */
package app.core;

public interface ActionCallback {
    void onAction();
}
