/*
 * Mutable holder for the per-call readings that getDynamicData fills: location, network type,
 * screen orientation and mobile operator. It has plain getters and setters and no other logic.
 */
package com.privito.sdk.device;

import com.privito.sdk.network.Coordinates;
import com.privito.sdk.network.MccMnc;

public class DynamicDeviceData {
    /**
     * Null until set; getDynamicData always sets a non-null Coordinates.
     */
    private Coordinates visitorLocation;
    /**
     * These defaults apply only when a setter is never called. getDynamicData sets all four
     * fields, so there the orientation comes from the configuration, not from PORTRAIT.
     */
    private DeviceUtils.InternetAccessType internetAccessType = DeviceUtils.InternetAccessType.UNKNOWN;
    private DeviceUtils.ScreenOrientation screenOrientation = DeviceUtils.ScreenOrientation.PORTRAIT;
    /**
     * May be null when getDynamicData found no network operator or the operator string was
     * rejected.
     */
    private MccMnc mobileOperator;

    public Coordinates getVisitorLocation() {
        return visitorLocation;
    }

    public void setVisitorLocation(Coordinates visitorDetectedLocation) {
        this.visitorLocation = visitorDetectedLocation;
    }

    public DeviceUtils.InternetAccessType getInternetAccessType() {
        return internetAccessType;
    }

    public void setInternetAccessType(DeviceUtils.InternetAccessType internetAccessType) {
        this.internetAccessType = internetAccessType;
    }

    public DeviceUtils.ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(DeviceUtils.ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public MccMnc getMobileOperator() {
        return mobileOperator;
    }

    public void setMobileOperator(MccMnc mobileNetworkOperatorParams) {
        this.mobileOperator = mobileNetworkOperatorParams;
    }
}
