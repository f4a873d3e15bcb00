package com.privito.sdk.vast.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.privito.sdk.device.DeviceUtils;

public final class NetworkTools {

    private NetworkTools() {
        //do nothing
    }

    /**
     * True when the active network is connected. Without ACCESS_NETWORK_STATE the state can't be
     * read, so the caller is not held back and true is returned.
     */
    public static boolean connectedToInternet(@NonNull Context context) {
        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return true;
        }
        final NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

}
