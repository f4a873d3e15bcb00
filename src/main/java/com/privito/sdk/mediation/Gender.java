package com.privito.sdk.mediation;

/**
 * The user's gender, as the host may tell it to the SDK.
 */
public enum Gender {
    /**
     * Reaches adapters through UserProfile, where a null gender means none was given.
     */
    MALE, FEMALE
}
