/*
 * Chooses the store payment module, loads product ids and sends each payment to the store, a
 * choice dialog or another payment handler. selectStore needs to run before setPaymentListener and
 * pay, since it assigns payModule. A store payment first creates an order on the server; only when
 * the returned product id matches is the purchase handed to the module. Failures go to the
 * listener and also to the server through paymentErrorRequest.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentManager {

    /**
     * Each constant's name is the key used to find its module in ModuleManager.
     */
    public enum StoreType{
        GoogleIab, OneStoreIab, HwIap, Oppo, Samsung;
    }

    private StoreType storeType;
    private PaymentModule payModule;
    private PaymentListener paymentListener;
    private List<String> products;
    private boolean fetchingProducts = false;
    private boolean paymentModeEnabled;
    private int paymentMode; // 1: pay in store, 2: let the user choose, other values: other payment (when enabled)

    /**
     * One random id per process, sent with every payment error report.
     */
    public static final String trackId = UUID.randomUUID().toString();

    /**
     * Stays "google-play" until selectStore picks a store; every error report carries it.
     */
    private String channelName = "google-play";

    public static PaymentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Store priority is OneStore, Huawei, Oppo, Samsung, and otherwise Google. For example, with
     * both HwIap and Samsung registered, HwIap is chosen. Google is chosen even when no module is
     * registered for it, and that case sends an error report.
     */
    public void selectStore() {
        loadProducts();

        if (ModuleManager.getInstance().getPaymentModule(StoreType.OneStoreIab.name()) != null) {
            this.storeType = StoreType.OneStoreIab;
            channelName = "onestore";
        } else if (ModuleManager.getInstance().getPaymentModule(StoreType.HwIap.name()) != null) {
            this.storeType = StoreType.HwIap;
            channelName = "huawei";
        } else if (ModuleManager.getInstance().getPaymentModule(StoreType.Oppo.name()) != null) {
            this.storeType = StoreType.Oppo;
            channelName = "oppo";
        } else if (ModuleManager.getInstance().getPaymentModule(StoreType.Samsung.name()) != null) {
            this.storeType = StoreType.Samsung;
            channelName = "samsung";
        } else {
            this.storeType = StoreType.GoogleIab;
            channelName = "google-play";
        }

        Log.e("Gamesdk", "Pay with " + this.storeType.name());

        payModule = ModuleManager.getInstance().getPaymentModule(this.storeType.name());

        if (payModule != null) {
            payModule.initialize();
        } else {
            String message = "Pay module: " + this.storeType.name() + " is not initialized";

            RequestFactory.paymentErrorRequest(
                trackId,
                message,
                channelName
            ).start();
        }
    }

    /**
     * A new list is created only when there is none or the current one has entries; an existing
     * empty list is reused, so callers holding it see it fill when the response arrives.
     */
    private void loadProducts() {
        if (this.products == null || !this.products.isEmpty()) {
            this.products = new ArrayList<>();
        }

        HttpRequest request = RequestFactory.productsRequest();
        request.setListener(new HttpRequestCallback() {
            @Override
            public void onStart(HttpRequest request) {
                fetchingProducts = true;
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject response) {
                fetchingProducts = false;
                int resultCode = response.optInt("resultCode");

                if (resultCode == 200) {
                    JSONArray data = response.optJSONArray("data");
                    // Rows with an empty product_id are skipped.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject productRow = data.optJSONObject(i);
                        String productId = productRow.optString("product_id");

                        if (!TextUtils.isEmpty(productId)) {
                            products.add(productId);
                        }
                    }
                }
            }

            @Override
            public void onError(HttpRequest request, Exception error) {
                error.printStackTrace();
                fetchingProducts = false;
            }
        });
        request.start();
    }

    /**
     * Starts a reload when the list is empty and no fetch is running; the returned list can fill
     * in later.
     */
    public List<String> getProducts() {
        if (products.isEmpty() && !fetchingProducts) {
            LogUtil.logLong("products is empty");
            loadProducts();
        }

        return products;
    }

    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
        this.payModule.setListener(this.paymentListener);
    }

    /**
     * The "isOpenTPayment" flag is read each time the mode is set, so its value at that moment
     * decides whether the mode is used at all.
     */
    public void setPaymentMode(int mode) {
        paymentModeEnabled = "1".equals(ConfigStore.getValue("isOpenTPayment"));
        paymentMode = mode;
    }

    /**
     * attachUserInfo changes param in place, then the route is chosen on the main thread. Example:
     * enabled with mode 3 goes to payWithOther; disabled goes to the store whatever the mode.
     */
    public void pay(final PaymentParam param) {
        final PaymentParam prepared = attachUserInfo(param);

        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                if (!paymentModeEnabled || paymentMode == 1) {
                    payWithStore(prepared);
                } else if (paymentMode == 2) {
                    showPaymentDialog(prepared);
                } else {
                    payWithOther(prepared);
                }
            }
        });
    }

    /**
     * Does nothing before selectStore has found a module.
     */
    public void initPayModule(Activity activity) {
        if (payModule != null) {
            payModule.attachActivity(activity);
        }
    }

    /**
     * With no current activity it returns without any listener callback. Cancel reports "Payment
     * Canceled"; the other two buttons go to the store or the other payment handler.
     */
    private void showPaymentDialog(final PaymentParam param) {
        Activity activity = ActivityHolder.getActivity();

        if (activity == null) {
            LogUtil.logLong("Failure showing PayDialog with null activity");
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, 0);
        dialog.setMessage(ResourceIds.getStringId(
            activity.getApplicationContext(),
            "quatetia_payment_select_msg"
        ));
        dialog.setNeutralButton(ResourceIds.getStringId(
            activity.getApplicationContext(),
            "quatetia_payment_option_cancel"
        ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed("Payment Canceled");
                }
            }
        });
        dialog.setNegativeButton(ResourceIds.getStringId(
            activity.getApplicationContext(),
            "quatetia_payment_option_store"
        ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                payWithStore(param);
            }
        });
        dialog.setPositiveButton(ResourceIds.getStringId(
            activity.getApplicationContext(),
            "quatetia_payment_option_other"
        ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                payWithOther(param);
            }
        });
        dialog.show();
    }

    /**
     * Checks in order: the param exists, the product id is non-empty, and the module exists and is
     * ready. Each failed check notifies the listener and sends an error report; only when all pass
     * does paymentStart fire and the order get requested.
     */
    private void payWithStore(PaymentParam param) {
        if (param == null) {
            LogUtil.logLong("Payment failed without payment param");
            String message = "Payment param is null";

            RequestFactory.paymentErrorRequest(
                trackId,
                message,
                channelName
            ).start();

            if (paymentListener != null) {
                paymentListener.paymentFailed(message);
            }

            return;
        }

        if (TextUtils.isEmpty(param.getProductId())) {
            LogUtil.logLong("Payment product id is empty");

            String message = "Payment product id is empty";

            RequestFactory.paymentErrorRequest(
                trackId,
                message,
                channelName
            ).start();

            if (paymentListener != null) {
                paymentListener.paymentFailed(message);
            }

            return;
        }

        if (payModule == null || !payModule.isReady()) {
            LogUtil.logLong("Failure paying with IAB");
            String message = "Payment modular is setup properly";

            if (paymentListener != null) {
                if (payModule == null) {
                    message = "Payment modular is setup properly";
                } else {
                    message = "Payment service is initialized unsuccessfully";
                }
                paymentListener.paymentFailed(message);
            }

            if (payModule != null) {
                message = "Payment service is initialized unsuccessfully";
            }

            RequestFactory.paymentErrorRequest(
                trackId,
                message,
                channelName
            ).start();

            return;
        }

        if (paymentListener != null) {
            paymentListener.paymentStart(param.getProductId());
        }

        requestOrder(param);
    }

    /**
     * The result comes back through the callback: success calls otherPaymentFinish and failure
     * calls paymentFailed.
     */
    private void payWithOther(PaymentParam param) {
        OtherPaymentHandler.pay(
            ActivityHolder.getActivity(),
            param,
            new OtherPaymentHandler.Callback() {
                @Override
                public void onSuccess() {
                    if (paymentListener != null) {
                        paymentListener.otherPaymentFinish();
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (paymentListener != null) {
                        paymentListener.paymentFailed(message);
                    }
                }
            }
        );
    }

    /**
     * Returns the same object it was given, with account, server and role filled in from
     * DataManager; each is "" when unset.
     */
    public static PaymentParam attachUserInfo(PaymentParam param) {
        DataManager dataManager = DataManager.getInstance();

        param.setAccountId(dataManager.getAccountId());
        param.setServerId(dataManager.getServerId());
        param.setServerName(dataManager.getServerName());
        param.setRoleId(dataManager.getRoleId());
        param.setRoleName(dataManager.getRoleName());

        return param;
    }

    /**
     * The server order has to echo the requested product id; on a mismatch the payment fails, and
     * on a match the tradeId becomes the order id before startPurchase.
     */
    private void requestOrder(final PaymentParam param) {
        HttpRequest request = RequestFactory.createOrderRequest(
            param.getProductId(),
            param.getExtra(),
            payModule.getStoreName()
        );

        request.setListener(new HttpRequestCallback() {
            @Override
            public void onStart(HttpRequest request) {
                LogUtil.logLong("Start getting order id");
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject response) {
                if (response.optInt("resultCode") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    String orderId = data.optString("tradeId");
                    String productId = data.optString("productId");

                    if (!param.getProductId().equals(productId)) {
                        String message = String.format("正在进行交易的商品id不一致 Pending Id %s and Received id %s", param.getProductId(), productId);
                        LogUtil.logLong(message);

                        if (paymentListener != null) {
                            paymentListener.paymentFailed(message);

                            RequestFactory.paymentErrorRequest(
                                trackId,
                                message,
                                channelName
                            ).start();
                        }
                    } else {
                        param.setOrderId(orderId);
                        payModule.startPurchase(param);
                    }
                } else {
                    if (paymentListener != null) {
                        paymentListener.paymentFailed(response.optString("message"));

                        RequestFactory.paymentErrorRequest(
                            trackId,
                            response.optString("message"),
                            channelName
                        ).start();
                    }
                }
            }

            @Override
            public void onError(HttpRequest request, Exception error) {
                if (paymentListener != null) {
                    paymentListener.paymentFailed(error.getLocalizedMessage());
                }

                error.printStackTrace();

                RequestFactory.paymentErrorRequest(
                    trackId,
                    "Failed to get order id_" + error.getLocalizedMessage(),
                    channelName
                ).start();
            }
        });
        request.start();
    }

    static class InstanceHolder {
        private static final PaymentManager INSTANCE = new PaymentManager();
    }

    /**
     * Ignored until selectStore has found a module.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payModule != null) {
            payModule.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
