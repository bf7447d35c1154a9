package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's account identifiers of a purchase: the obfuscated profile id that
 * the purchase flow was given.
 */
public class AccountIdentifiers {
    private final String profileId;

    AccountIdentifiers(String profileId) {
        this.profileId = profileId;
    }

    public String getObfuscatedProfileId() {
        return profileId;
    }
}
