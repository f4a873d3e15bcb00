/*
 * Keeps one process-wide record of the credentials the Chartboost SDK was started with.
 * startWithAppId uses double-checked locking on a volatile field, so only the first call starts
 * the SDK. Later calls return that instance unchanged and ignore their arguments, and callers
 * compare its appId and appSignature to detect conflicts.
 */
package com.privito.sdk.mediation.chartboost;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chartboost.sdk.Chartboost;

class ChartboostWrapper {

    @Nullable
    protected static volatile ChartboostWrapper instance;

    @NonNull
    protected final String appId;

    @NonNull
    protected final String appSignature;

    public static ChartboostWrapper startWithAppId(@NonNull Activity activity,
                                                   @NonNull String appId,
                                                   @NonNull final String appSignature) {
        // Reading the volatile field once into a local avoids a second volatile read on the fast
        // path.
        ChartboostWrapper localInstance = instance;
        if (localInstance == null) {
            synchronized (ChartboostWrapper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ChartboostWrapper(activity, appId, appSignature);
                }
            }
        }
        return localInstance;
    }

    private ChartboostWrapper(@NonNull Activity activity,
                              @NonNull String appId,
                              @NonNull String appSignature) {
        Chartboost.startWithAppId(activity, appId, appSignature);

        this.appId = appId;
        this.appSignature = appSignature;
    }

}
