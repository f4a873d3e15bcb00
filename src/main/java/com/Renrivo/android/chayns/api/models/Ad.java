package com.Renrivo.android.chayns.api.models;

/**
 * An ad placement: its kind and the SDK's ad unit id.
 */
public class Ad {

    /**
     * BANNER ads go through showBanner with a container, INTERSTITIAL ones through showInterstial.
     */
    public enum TYPE {
        BANNER, INTERSTITIAL
    }

    private final TYPE type;
    private final String unitId;

    public Ad(TYPE type, String unitId) {
        this.type = type;
        this.unitId = unitId;
    }

    public TYPE getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }
}
