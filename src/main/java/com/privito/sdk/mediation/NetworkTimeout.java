package com.privito.sdk.mediation;

/**
 * How long one adapter may take to load; video uses the longer timeout.
 */
public enum NetworkTimeout {
    /**
     * Values in milliseconds: 15000 is 15 seconds, 60000 is one minute.
     */
    STANDARD(15000), VIDEO(60000);

    public final int delayMillis;

    NetworkTimeout(int delayMillis) {
        this.delayMillis = delayMillis;
    }
}
