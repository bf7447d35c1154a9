package com.quatetia.sdk.interf;

/**
 * Stages and outcomes of a payment.
 */
public interface PaymentListener {
    void setupHelperFailed(String msg);

    void paymentStart(String msg);

    void paymentFailed(String errorMsg);

    void paymentSuccess(String msg);

    void otherPaymentFinish();
}
