package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's purchase flow parameters: the product, and the obfuscated account id
 * and profile id for the purchase. No flow here is paid, so none of them is kept.
 */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
