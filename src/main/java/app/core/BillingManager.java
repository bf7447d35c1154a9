package app.core;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.EncryptUtil;
import com.quatetia.sdk.util.UtilActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingManager {
    public final static String googleIabName = UtilActivity.ActivityAction.GoogleIab.name();
    // 本地订单状态缓存
    private HashMap<String, Boolean> paymentStates = new HashMap<>();
    private BillingClient billingClient;
    private PaymentParam paymentParam;
    private PaymentListener paymentListener;
    /**
     * Holds a restored purchase that has no order id and no stored record matching its token,
     * until handlePreRegistration() turns it into a gift order and validates it.
     */
    private Purchase pendingPurchase;
    /**
     * Keyed by SKU string; filled by querySkuDetails() after setup and read by launchBillingFlow()
     * and by the consume callback for price tracking.
     */
    private Map<String, SkuDetails> skuDetailsCache = new HashMap<>();
    /**
     * Last setup failure message that was reported remotely, used to skip reporting the same
     * message again on consecutive failures.
     */
    private String lastInitError = null;

    /**
     * Holder idiom: INSTANCE is created when getInstance() first touches this class, and JVM class
     * initialization makes that happen once even across threads.
     */
    static class SingletonHolder {
        public static final BillingManager INSTANCE = new BillingManager();
    }

    public static BillingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BillingManager() {
    }

    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtil.logLong("Setup Google IAB success");
                // Both calls need a connected client, so they start only here; each runs
                // asynchronously, and both run again after every successful reconnect.
                queryUnconsumedPurchases();
                querySkuDetails();
            } else {
                LogUtil.logLong("Setup Google IAB failure " + billingResult.getDebugMessage());
                if (paymentListener != null) {
                    paymentListener.setupHelperFailed(billingResult.getDebugMessage());
                }
                // The listener hears every failure, but the remote report is deduplicated: two
                // failures in a row with the same debug message are reported once, while a
                // different message is reported and replaces lastInitError.
                if (lastInitError != null && lastInitError.equals(billingResult.getDebugMessage())) {
                    return;
                }
                RequestFactory.reportEvent(PaymentManager.trackId, "billing_client_init_failure: " + billingResult.getDebugMessage(), "google-play").start();
                lastInitError = billingResult.getDebugMessage();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Goolgle IAB 连接丢失，尝试重新连接
            LogUtil.logLong("Google IAB connection cut down, tried to reconnect");
            // Reconnects with the same listener after ThreadUtil's delay of 10, so a successful
            // reconnect goes back through onBillingSetupFinished().
            ThreadUtil.runDelayed(new Runnable() {
                @Override
                public void run() {
                    billingClient.startConnection(billingStateListener);
                }
            }, 10);
        }
    };
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Any non-OK code, including user cancel and ITEM_ALREADY_OWNED, first clears the
            // in-progress flag of the current product and sends a failure to the listener, before
            // the code-specific handling below.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (paymentParam != null) {
                    paymentStates.put(paymentParam.getProductId(), Boolean.FALSE);
                }
                if (paymentListener != null) {
                    paymentListener.paymentFailed(billingResult.getDebugMessage());
                }
            }

            // OK with a list hands each purchase to handlePurchase(); OK with a null list falls
            // through to the last branch and only logs, reporting too if a payment is current.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && paymentParam != null) {
                RequestFactory.reportError(paymentParam.getOrderId(), billingResult.getDebugMessage(), "google-play").start();
                queryUnconsumedPurchases();
            } else {
                // Handle any other error codes.
                if (paymentParam != null) {
                    RequestFactory.reportError(paymentParam.getOrderId(), billingResult.getDebugMessage(), "google-play").start();
                }
                LogUtil.logLong(String.format("Purchase update error code : %d, msg: %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        }
    };
    private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // Finds the stored order by the purchase token that handlePurchase() or
            // restoreUnconsumed() saved into it; null when no stored order holds this token.
            PaymentParam param = findOrderByToken(purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (param != null) {
                    LogUtil.logLong("Successfully consumed " + param.getOrderId());
                    // Dropping the stored order after consumption stops a later restore from
                    // matching it again.
                    removeOrder(param.getOrderId());
                    SkuDetails skuDetails = skuDetailsCache.get(param.getProductId());
                    // An empty order id marks the gift record built by handlePreRegistration(), so
                    // it is logged as a gift event and no revenue is tracked.
                    if (TextUtils.isEmpty(param.getOrderId())) {
                        HashMap<String, Object> gift = new HashMap<>();
                        gift.put("gift", "pre-register");
                        DataManager.getInstance().logEvent("gift", gift);
                        return;
                    } else if (skuDetails != null) {
                        // Micros to currency units, e.g. 1990000 micros / 1000 / 1000 = 1.99.
                        DataManager.getInstance().trackPurchase(skuDetails.getPriceAmountMicros() / 1000d / 1000, skuDetails.getPriceCurrencyCode());
                    } else {
                        // Without cached details the order's own amount string is parsed; a
                        // non-numeric amount throws, only the stack trace is printed, and nothing
                        // is tracked.
                        try {
                            DataManager.getInstance().trackPurchase(
                                    Double.parseDouble(param.getAmount()),
                                    param.getCurrencyCode());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                if (paymentListener != null) {
                    paymentListener.paymentFailed(billingResult.getDebugMessage());
                }
                if (param != null) {
                    RequestFactory.reportError(param.getOrderId(), "Consuming failed, " + billingResult.getDebugMessage(), "google-play").start();
                }
            }
            // The current payment's in-progress flag is cleared whether consumption succeeded or
            // not, which lets the next startPayment() proceed.
            if (paymentParam != null) {
                paymentStates.put(paymentParam.getProductId(), Boolean.FALSE);
            }
        }
    };

    public boolean isClientReady() {
        // False before connect() has been called and while the connection is not established.
        return billingClient != null && billingClient.isReady();
    }

    public void connect() {
        // Each call builds a new client and replaces the previous one; enablePendingPurchases() is
        // what lets PENDING purchases reach the purchases listener.
        billingClient = BillingClient.newBuilder(ActivityHolder.getContext())
                .enablePendingPurchases()
                .setListener(purchasesListener)
                .build();
        billingClient.startConnection(billingStateListener);
    }

    public void setPaymentListener(PaymentListener listener) {
        this.paymentListener = listener;
    }

    private void querySkuDetails() {
        // Until PaymentManager has a product list, re-schedules itself after ThreadUtil's delay of
        // 10; then all products are queried as in-app SKUs in one request.
        if (PaymentManager.getInstance().getProducts().isEmpty()) {
            ThreadUtil.runDelayed(new Runnable() {
                @Override
                public void run() {
                    querySkuDetails();
                }
            }, 10);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(PaymentManager.getInstance().getProducts())
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // 0 is the OK response code; a returned SKU overwrites any cached entry with the
                // same id.
                if (result.getResponseCode() == 0) {
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        for (SkuDetails skuDetail :
                                skuDetailsList) {
                            skuDetailsCache.put(skuDetail.getSku(), skuDetail);
                        }
                    } else {
                        LogUtil.logLong("Querying product detail info list is empty");
                        RequestFactory.reportEvent(PaymentManager.trackId, "Querying product detail info list is empty" + result.getDebugMessage(), "google-play").start();
                    }
                } else {
                    LogUtil.logLong("Querying product detail info failure");
                    RequestFactory.reportEvent(PaymentManager.trackId, "Querying product detail info failure_" + result.getDebugMessage(), "google-play").start();
                }
            }
        });
    }

    private void handlePurchase(final Purchase purchase) {
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        PaymentParam param = findOrderById(orderId);
        // With no stored order the purchase is still taken when its SKU equals the current
        // payment's product; otherwise the listener gets a failure and it is neither validated nor
        // consumed here.
        if (param == null) {
            LogUtil.logLong("Cached order " + orderId + " is not found");
            RequestFactory.reportError(purchase.getAccountIdentifiers().getObfuscatedProfileId(), "Cached order is not found", "google-play").start();
            if (paymentParam != null && paymentParam.getProductId().equals(purchase.getSku())) {
                param = paymentParam;
            } else {
                if (paymentListener != null) {
                    paymentListener.paymentFailed("Cached order " + orderId + " is not found");
                }
                return;
            }
        }
        // A PENDING purchase is still saved with its token, but validatePurchase() will refuse it
        // because only the PURCHASED state is validated.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // pending
            param.setIsPending("true");
        }
        param.setToken(purchase.getPurchaseToken());
        param.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        param.setTransactionId(purchase.getOrderId());
        // The token is persisted before validation so the consume callback can later find this
        // order by token.
        saveOrder(param);
        // "true" is passed as isRealOrder for purchases from a live billing flow, whereas the
        // restore path passes "false".
        validatePurchase(purchase, param, "true");
        RequestFactory.reportSuccess(orderId, param.toJSON().toString(), "google-play").start();
    }

    private void saveOrder(PaymentParam param) {
        // Starts from an empty list when nothing is stored, removes the entry that findOrderById()
        // returns for the same order id, appends the given order and writes the list back as JSON
        // under "gOrders".
        List<PaymentParam> params = loadOrders();
        if (null == params) {
            params = new ArrayList<>();
        }
        PaymentParam temp = findOrderById(param.getOrderId());
        if (!params.isEmpty() && temp != null) {
            params.remove(temp);
        }
        params.add(param);
        String json = JsonUtil.toJson(params);
        ConfigStore.save("gOrders", json);
    }

    /**
     * Linear scan of the persisted list; a null or empty id returns null, and with repeated ids
     * the first match wins.
     */
    private PaymentParam findOrderById(String orderId) {
        List<PaymentParam> params = loadOrders();
        if (null == params || TextUtils.isEmpty(orderId)) {
            return null;
        }
        for (PaymentParam param :
                params) {
            if (orderId.equals(param.getOrderId())) {
                return param;
            }
        }
        return null;
    }

    /**
     * Same scan as findOrderById() but on the purchase token; a null or empty token returns null.
     */
    private PaymentParam findOrderByToken(String token) {
        List<PaymentParam> params = loadOrders();
        if (null == params || TextUtils.isEmpty(token)) {
            return null;
        }
        for (PaymentParam param :
                params) {
            if (token.equals(param.getToken())) {
                return param;
            }
        }
        return null;
    }

    private List<PaymentParam> loadOrders() {
        // Every lookup re-reads and deserializes the stored JSON, so it sees the latest
        // saveOrder() or removeOrder(); callers treat a null result as no stored orders.
        String json = ConfigStore.read("gOrders", null);
        // The anonymous TypeToken subclass keeps the generic List<PaymentParam> type that a plain
        // class literal would erase.
        Type type = new TypeToken<List<PaymentParam>>() {}.getType();
        return JsonUtil.fromJson(json, type);
    }

    private void removeOrder(String orderId) {
        List<PaymentParam> params = loadOrders();
        if (null == params) {
            return;
        }
        boolean found = false;
        // Removes only the first order with this id, and writes the list back only when one was
        // removed.
        for (int i = 0; i < params.size(); i++) {
            PaymentParam param = params.get(i);
            if (orderId.equals(param.getOrderId())) {
                found = true;
                params.remove(i);
                break;
            }
        }
        if (found) {
            String json = JsonUtil.toJson(params);
            ConfigStore.save("gOrders", json);
        }
    }

    private void validatePurchase(final Purchase purchase,
                                  final PaymentParam param, String isRealOrder) {
        // Only PURCHASED purchases are sent to the server; any other state clears the product's
        // in-progress flag and returns, showing the pending toast only while a payment and a
        // listener are set.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (paymentParam != null && paymentListener != null) {
                ThreadUtil.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityHolder.getContext(),
                                ResourceIds.getStringId(ActivityHolder.getContext(), "quatetia_payment_pending"),
                                Toast.LENGTH_SHORT).show();
                    }
                }, 1);
            }
            paymentStates.put(param.getProductId(), Boolean.FALSE);
            LogUtil.logLong(String.format("Can not validate purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }
        // The request is tagged with the order id; isRealOrder is forwarded to RequestFactory
        // unchanged.
        HttpRequest request = RequestFactory.createValidateRequest(param, isRealOrder);
        request.setTag(param.getOrderId());
        request.setListener(new HttpRequestCallback() {
            @Override
            public void onStart(HttpRequest httpRequest) {
                LogUtil.logLong("start validating purchase " + param.getOrderId());
            }

            @Override
            public void onResponse(HttpRequest httpRequest, JSONObject rsp) {
                final int code = rsp.optInt("resultCode");
                // Both 200 and 40006 are accepted: consumption is started and the listener is told
                // of success before the consume result arrives.
                if (code == 200 || code == 40006) {
                    LogUtil.logLong("Order " + param.getOrderId() + ", payment validate successs");
                    consumePurchase(purchase);
                    if (paymentListener != null) {
                        paymentListener.paymentSuccess(param.getProductId());
                    }
                } else {
                    LogUtil.logLong("Order " + param.getOrderId() + ", payment validate failure");
                    if (paymentListener != null) {
                        paymentListener.paymentFailed("Validation error code " + code);
                    }
                    markFailed("Validation error code " + code);
                }
            }

            @Override
            public void onError(HttpRequest httpRequest, Exception e) {
                LogUtil.logLong("Order " + param.getOrderId() + ", payment validate failure");
                if (paymentListener != null) {
                    paymentListener.paymentFailed(e.getLocalizedMessage());
                }
                markFailed(e.getLocalizedMessage());
            }

            // Shared by both failure paths: clears the product's in-progress flag and reports the
            // order JSON with the error. The stored order and the unconsumed purchase remain, so a
            // later queryUnconsumedPurchases() validates it again.
            private void markFailed(String error) {
                paymentStates.put(param.getProductId(), Boolean.FALSE);
                RequestFactory.reportError(param.getOrderId(), param.toJSON().toString() + ", validation failed, " + error, "google-play").start();
            }
        });
        request.start();
    }


    private void consumePurchase(final Purchase purchase) {
        // The state check is repeated because restoreUnconsumed() calls this directly for
        // purchases without a stored order; the consume result arrives in consumeListener.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (paymentParam != null) {
                paymentStates.put(paymentParam.getProductId(), Boolean.FALSE);
            }
            if (paymentListener != null && paymentParam != null) {
                paymentListener.paymentFailed("Can not consumed purchase which is not in right state");
            }
            LogUtil.logLong(String.format("Can not consumed purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }
        ThreadUtil.runBackground(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(params, consumeListener);
            }
        });
    }

    private void querySkuAndLaunch(Activity activity, final String productId) {
        // Fallback when the cache lacks details: queries only this SKU, then launches the flow as
        // launchBillingFlow() does; every failure here clears the in-progress flag for productId.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (result.getResponseCode() != 0) {
                    LogUtil.logLong("Querying product detail info failure before launching billing flow again");
                    if (paymentParam != null) {
                        RequestFactory.reportEvent(paymentParam.getOrderId(), "Querying product detail info failure again before launching billing flow_" + result.getDebugMessage(), "google-play").start();
                    }
                    if (paymentListener != null) {
                        paymentListener.paymentFailed("Querying product detail info failure before launching billing flow again");
                    }
                    paymentStates.put(productId, Boolean.FALSE);
                } else {
                    SkuDetails skuFound = null;
                    for (SkuDetails skuDetails :
                            skuDetailsList) {
                        // Matches against the current paymentParam's product instead of the
                        // productId argument; both are equal when called from launchBillingFlow(),
                        // which passes that product.
                        if (paymentParam.getProductId().equals(skuDetails.getSku())) {
                            skuFound = skuDetails;
                            break;
                        }
                    }
                    if (null == skuFound) {
                        LogUtil.logLong("Not found target SKU detail before starting billing flow");
                        RequestFactory.reportEvent(paymentParam.getOrderId(), "Not found target SKU detail before starting billing flow", "google-play").start();
                        if (paymentListener != null) {
                            paymentListener.paymentFailed("Not found target SKU detail before starting billing flow");
                        }
                        paymentStates.put(productId, Boolean.FALSE);
                        return;
                    }
                    BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuFound)
                            .setObfuscatedAccountId(DataManager.getInstance().getAccountId())
                            .setObfuscatedProfileId(paymentParam.getOrderId())
                            .build();
                    BillingResult responseCode = billingClient.launchBillingFlow(activity, billingParams);
                    if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        LogUtil.logLong("Error occurred when starting billing flow, " + responseCode.getDebugMessage());
                        if (paymentListener != null) {
                            paymentListener.paymentFailed("Error occurred when starting billing flow, " + responseCode.getDebugMessage());
                        }
                        paymentStates.put(productId, Boolean.FALSE);
                    }
                }
            }
        });
    }

    private void restoreUnconsumed(final List<Purchase> purchases) {
        for (final Purchase purchase :
                purchases) {
            // A purchase with both a profile id and a Play order id is treated as a normal order:
            // revalidated with "false" when a stored order exists, consumed directly without
            // validation when none does. Any other purchase is taken as a pre-registration reward.
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(purchase.getOrderId())) {
                PaymentParam orderFound = findOrderById(orderId);
                if (orderFound == null) {
                    LogUtil.logLong("Cached order " + orderId + " is not found");
                    consumePurchase(purchase);
                    continue;
                }
                orderFound.setToken(purchase.getPurchaseToken());
                orderFound.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                orderFound.setTransactionId(purchase.getOrderId());
                saveOrder(orderFound);
                validatePurchase(purchase, orderFound, "false");
            } else {
                // 预注册奖励
                LogUtil.logLong("Got Pre-registration reward");
                final PaymentParam misPayment = findOrderByToken(purchase.getPurchaseToken());
                if (misPayment != null) {
                    LogUtil.logLong("Start validate Pre-registration reward");
                    validatePurchase(purchase, misPayment, "false");
                } else {
                    LogUtil.logLong("do not validate Pre-registration reward, wait util role created");
                    // Only the last such purchase is kept, since each later one overwrites
                    // pendingPurchase.
                    pendingPurchase = purchase;
                }
            }
        }
    }

    private Boolean hasPendingPayment(String productId) {
        if (paymentStates != null) {
            // Returns true while any product is flagged in progress, whatever productId is passed;
            // e.g. with {A=TRUE} both hasPendingPayment("B") and hasPendingPayment("") return
            // true.
            return paymentStates.values().contains(Boolean.TRUE);
        }
        return false;
    }

    public void startPayment(PaymentParam param) {
        // Ignored while any payment is in progress. Otherwise the flag is set, the param becomes
        // the current payment and is persisted before the flow starts, so the purchase callback
        // can find it by order id.
        if (hasPendingPayment(param.getProductId())) {
            return;
        }
        paymentStates.put(param.getProductId(), Boolean.TRUE);
        paymentParam = param;
        Activity activity = ActivityHolder.getActivity();
        saveOrder(param);
        launchBillingFlow(activity);
        RequestFactory.reportEvent(param.getOrderId(), "czStart", "google-play").start();
    }

    public void launchBillingFlow(Activity activity) {
        // Needs paymentParam set by startPayment(); on a cache miss the single-SKU query takes
        // over asynchronously and this call only logs and reports.
        SkuDetails details = skuDetailsCache.get(paymentParam.getProductId());
        if (details == null) {
            querySkuAndLaunch(activity, paymentParam.getProductId());
            LogUtil.logLong("Not found target SKU detail before starting billing flow");
            if (paymentParam != null) {
                RequestFactory.reportEvent(paymentParam.getOrderId(), "Not found target SKU detail before starting billing flow", "google-play").start();
            }
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(DataManager.getInstance().getAccountId())
                .setObfuscatedProfileId(paymentParam.getOrderId())
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogUtil.logLong("Error occurred when starting billing flow, " + result.getDebugMessage());
            if (paymentListener != null) {
                paymentListener.paymentFailed("Error occurred when starting billing flow, " + result.getDebugMessage());
            }
            paymentStates.put(details.getSku(), Boolean.FALSE);
            RequestFactory.reportEvent(paymentParam.getOrderId(), "Error occurred when starting billing flow, " + result.getDebugMessage(), "google-play").start();
        }
    }

    /**
     * Stops overlapping restore runs: set before the background query and cleared when it
     * finishes.
     */
    private boolean checkingPurchases = false;

    public void queryUnconsumedPurchases() {
        // Skipped while the client is not ready, a restore is already running, or any payment is
        // flagged in progress.
        if (billingClient == null || !billingClient.isReady()
                || checkingPurchases || hasPendingPayment("")) {
            return;
        }
        checkingPurchases = true;
        LogUtil.logLong("Checking unconsumed purchases");
        ThreadUtil.runBackground(new Runnable() {
            @Override
            public void run() {
                // Synchronous query of owned in-app purchases, which includes ones not yet
                // consumed.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchases = result.getPurchasesList();
                    if (purchases != null && purchases.size() > 0) {
                        restoreUnconsumed(purchases);
                    }
                }
                // Cleared after a failed or empty query too, so the next call can check again.
                checkingPurchases = false;
            }
        });
    }

    public void handlePreRegistration() {
        // Runs after role creation. Returns early when the parked purchase already has a record
        // found by its token, because restoreUnconsumed() then validates it itself.
        if (pendingPurchase != null && findOrderByToken(pendingPurchase.getPurchaseToken()) != null) {
            LogUtil.logLong("有缓存补单信息，不允许主动调用验证消费");
            return;
        }
        PaymentParam orderFound = findOrderById("pre-registration_order");
        if (orderFound == null) {
            // 第一次创角色
            orderFound = PaymentManager.attachUserInfo(new PaymentParam("", "0", "USD", ""));
            orderFound.setOrderId("pre-registration_order");
            // Saved under the fixed id first, so later calls take the else branch even when no
            // reward is pending.
            saveOrder(orderFound);
            LogUtil.logLong("第一次创角色，缓存首位创角色信息");
            if (pendingPurchase != null) {
                orderFound.setProductId(pendingPurchase.getSku());
                orderFound.setExtra(pendingPurchase.getSku());
                // Clearing the order id makes the consume callback log a gift event rather than
                // revenue.
                orderFound.setOrderId("");
                orderFound.setToken(pendingPurchase.getPurchaseToken());
                orderFound.setPayload("");
                orderFound.setTransactionId("gift" + EncryptUtil.md5(pendingPurchase.getPurchaseToken()));
                validatePurchase(pendingPurchase, orderFound, "true");
                // saveOrder() looks up the now empty order id and finds nothing, so this gift
                // record is appended next to the "pre-registration_order" entry saved above.
                saveOrder(orderFound);
                LogUtil.logLong("第一次创角色并验证消费奖励， 缓存补单信息");
            } else {
                LogUtil.logLong("第一次创角色，没有订单消费奖励， 已缓存补单信息");
            }
        } else {
            LogUtil.logLong("第n次创角色，根据是否有订单来验证消费奖励");
            if (pendingPurchase != null) {
                // 有库存
                orderFound.setProductId(pendingPurchase.getSku());
                orderFound.setExtra(pendingPurchase.getSku());
                orderFound.setOrderId("");
                orderFound.setToken(pendingPurchase.getPurchaseToken());
                orderFound.setPayload("");
                orderFound.setTransactionId("gift" + EncryptUtil.md5(pendingPurchase.getPurchaseToken()));
                validatePurchase(pendingPurchase, orderFound, "true");
                saveOrder(orderFound);
                LogUtil.logLong("第n次创角色，收到奖励订单。验证消费奖励，缓存补单信息");
            }
            LogUtil.logLong("第n次创角色，验证消费奖励finish");
        }
    }
}
