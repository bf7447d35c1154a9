package app.core;

/**
 * Consumes the pre-registration purchase; held by ModuleManager.
 */
public interface InitCallback {
    void consume();
}
