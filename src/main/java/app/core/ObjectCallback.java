package app.core;

/**
 * Receives an untyped object; the implementation decides how to cast it.
 */
public interface ObjectCallback {
    void onObject(Object object);
}
