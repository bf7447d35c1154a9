/*
 * Registry, held as a single instance, where plugins register payment modules, module listeners,
 * lifecycle hooks, context listeners and callbacks. DataManager and PaymentManager look these up
 * later. The map and list collections are created on first registration, so their getters return
 * null until then; lifecycleHooks is created eagerly. The lifecycle hooks run in the order they
 * were added, and a failure in one hook does not stop the others.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleManager {
    private Map<String, PaymentModule> payModules;
    private ActivityModule pluginListener;
    private SdkListener sdkListener;
    private AnalyticsTracker analyticsTracker;
    private ResultHandler resultHandler;
    /**
     * Null until the first addContextListener call.
     */
    private List<ContextListener> contextListeners;

    public List<ContextListener> getContextListeners() {
        return contextListeners;
    }

    public void addContextListener(ContextListener listener) {
        if (this.contextListeners == null) {
            this.contextListeners = new ArrayList<>();
        }

        this.contextListeners.add(listener);
    }

    /**
     * Holder class that creates the singleton lazily.
     */
    static class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();
    }

    public static ModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Keyed by module name; registering the same name again replaces the old listener.
     * DataManager.logEvent sends every event to each non-null entry.
     */
    private Map<String, ModuleListener> moduleListeners;

    public void setAnalyticsTracker(AnalyticsTracker tracker) {
        this.analyticsTracker = tracker;
    }

    /**
     * A plain list: a hook added twice runs twice.
     */
    private final List<LifecycleHook> lifecycleHooks = new ArrayList<>();

    public void addLifecycleHook(LifecycleHook hook) {
        lifecycleHooks.add(hook);
    }

    /**
     * DataManager calls this after a good ipc response; each hook's exception is printed and the
     * loop continues.
     */
    public void runOnCreate() {
        for (LifecycleHook hook : lifecycleHooks) {
            try {
                hook.onCreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DataManager calls this after a login succeeds.
     */
    public void runOnResume() {
        for (LifecycleHook hook : lifecycleHooks) {
            try {
                hook.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private StatusCallback sdkCallback;

    public void setSdkCallback(StatusCallback callback) {
        sdkCallback = callback;
    }

    public StatusCallback getStatusCallback() {
        return sdkCallback;
    }

    private InitCallback initCallback;

    public void setInitCallback(InitCallback callback) {
        initCallback = callback;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    /**
     * Returns null when nothing is registered yet or the name is unknown.
     */
    public ModuleListener getModuleListener(String moduleName) {
        if (moduleListeners != null && moduleListeners.containsKey(moduleName)) {
            return moduleListeners.get(moduleName);
        }
        return null;
    }

    public Map<String, ModuleListener> getModuleListeners() {
        return this.moduleListeners;
    }

    public void registerModuleListener(String moduleName, ModuleListener listener) {
        if (this.moduleListeners == null) {
            this.moduleListeners = new HashMap<>();
        }

        this.moduleListeners.put(moduleName, listener);
    }

    /**
     * PaymentManager looks modules up by StoreType.name(), so the key has to match a constant
     * exactly, for example "HwIap".
     */
    public void registerPayModule(String storeName, PaymentModule listener) {
        if (this.payModules == null) {
            payModules = new HashMap<>();
        }

        payModules.put(storeName, listener);
    }

    public PaymentModule getPaymentModule(String storeName) {
        if (this.payModules != null && this.payModules.containsKey(storeName)) {
            return this.payModules.get(storeName);
        }

        return null;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return this.analyticsTracker;
    }

    public void setSdkListener(SdkListener listener) {
        this.sdkListener = listener;
    }

    public SdkListener getSdkListener() {
        return this.sdkListener;
    }

    public ActivityModule getPluginListener() {
        return this.pluginListener;
    }

    private ActionCallback actionCallback;

    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    private TranslationProvider translationProvider;

    public TranslationProvider getTranslationProvider() {
        return translationProvider;
    }

    private ObjectCallback objectCallback;
    private LoginHandler loginHandler;
    private LifecycleCallback lifecycleCallback;

    public LoginHandler getLoginHandler() {
        return loginHandler;
    }

    public ObjectCallback getObjectCallback() {
        return objectCallback;
    }

    public void setLifecycleCallback(LifecycleCallback callback) {
        lifecycleCallback = callback;
    }

    public LifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }

    public ResultHandler getResultHandler() {
        return resultHandler;
    }
}
