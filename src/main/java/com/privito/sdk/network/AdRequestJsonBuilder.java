/*
 * Builds the JSON parts that ad requests send: a size object for a placement and a shared request
 * body describing the user, device, location, SDK and host app. buildRequestJson puts the body
 * together from the private helpers. It reads device data from DeviceUtils, user data from the
 * UserDataStorage singleton and adapter names from MediationAdapterRegistry. Optional parts are
 * left out rather than sent empty, so a missing user profile, location, carrier or package info
 * drops that key.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.Privito;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.AdvertisingIdRetriever;
import com.privito.sdk.device.DeviceId;
import com.privito.sdk.device.DeviceProfile;
import com.privito.sdk.device.DeviceUtils;
import com.privito.sdk.device.DynamicDeviceData;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.user.UserData;
import com.privito.sdk.user.UserDataStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestJsonBuilder {
    /**
     * Returns an empty object when size is null. Interstitials use the screen size converted from
     * pixels to density-independent units, truncated by the int cast: a 1080x1920 screen at
     * density 3.0 gives 360x640. Other sizes use the enum's own width and height.
     */
    @NonNull
    public static JSONObject buildSizeJson(@NonNull Context context,
                                           BannerSize size,
                                           BannerType type)
            throws JSONException {
        JSONObject sizeJson = new JSONObject();
        if (size != null) {
            int width = 0;
            int height = 0;
            switch (size) {
                case BANNER_SIZE_INTERSTITIAL:
                    Point screenSize = DeviceUtils.getScreenSize(context);
                    width = (int) (screenSize.x / context.getResources().getDisplayMetrics().density);
                    height = (int) (screenSize.y / context.getResources().getDisplayMetrics().density);
                    break;
                default:
                    width = size.width;
                    height = size.height;
            }
            // Video sizes are forced to landscape, with the larger side as "w": 360x640 becomes w
            // 640, h 360. Other types keep the order as computed.
            if (type == BannerType.VIDEO) {
                sizeJson.put("w", width < height ? height : width);
                sizeJson.put("h", width < height ? width : height);
            } else {
                sizeJson.put("w", width);
                sizeJson.put("h", height);
            }
        }
        return sizeJson;
    }

    /**
     * Wraps a single value as {"key": key}; a null key leaves the object empty, since org.json
     * removes a key when put is given null.
     */
    @NonNull
    public static JSONObject buildKeyJson(String key) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("key", key);
        return object;
    }

    @NonNull
    @WorkerThread
    public static JSONObject buildRequestJson(@NonNull Context context) throws JSONException {
        DynamicDeviceData dynamicDeviceData = DeviceUtils.getDynamicData(context);
        Coordinates coordinates = dynamicDeviceData.getVisitorLocation();
        JSONObject baseJson = new JSONObject();
        // "user" is written only when stored user data is not empty, so a profile with no fields
        // sends no key.
        if (!UserDataStorage.getInstance().getUserData().isEmpty()) {
            baseJson.put("user", buildUserJson());
        }
        baseJson.put("device", buildDeviceJson(context));
        // Location is sent only when both latitude and longitude are present; a fix with either
        // one missing is dropped whole.
        if (coordinates != null && coordinates.latitude != null && coordinates.longitude != null) {
            baseJson.put("location", buildLocationJson(coordinates));
        }
        baseJson.put("sdk", buildSdkJson(context));
        baseJson.put("app", buildAppJson(context));
        return baseJson;
    }

    @NonNull
    private static JSONObject buildUserJson() throws JSONException {
        final UserData userData = UserDataStorage.getInstance().getUserData();
        final JSONObject userJson = new JSONObject();
        if (userData.hasBirthday()) {
            final Date birthday = userData.getBirthday();
            // Locale.US keeps the digits ASCII whatever the device locale; the pattern yields
            // year-month-day with zero padding.
            userJson.put("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday));
        }
        if (userData.hasGender()) {
            userJson.put("gender", userData.getGender());
        }
        if (userData.hasInterests()) {
            final JSONArray interests = new JSONArray();
            for (String interest : userData.getInterests()) {
                interests.put(interest);
            }
            userJson.put("interests", interests);
        }
        return userJson;
    }

    @NonNull
    private static JSONObject buildDeviceJson(@NonNull Context context) throws JSONException {
        DeviceProfile profile = DeviceUtils.getProfile(context);
        DynamicDeviceData data = DeviceUtils.getDynamicData(context);
        AdvertisingIdRetriever idRetriever = new AdvertisingIdRetriever(context);
        JSONObject deviceJson = new JSONObject();
        DeviceId deviceId = profile.getDeviceId();
        deviceJson.put("id", deviceId.id);
        deviceJson.put("idType", deviceId.type);
        deviceJson.put("platform", "ANDROID");
        deviceJson.put("vendor", DeviceProfile.MANUFACTURER);
        deviceJson.put("model", DeviceProfile.MODEL);
        deviceJson.put("osVersion", DeviceProfile.OS_VERSION);
        deviceJson.put("userAgent", profile.getUserAgent());
        deviceJson.put("screenSize", buildScreenSizeJson(profile));
        deviceJson.put("locale", buildLocaleJson(profile));
        // buildCarrierJson returns null when there is no operator, and put with a null value
        // removes the key, so "carrier" is then absent.
        deviceJson.put("carrier", buildCarrierJson(data.getMobileOperator()));
        deviceJson.put("limitTracking", idRetriever.isLimitAdTrackingEnabled());
        deviceJson.put("screenOrientation", data.getScreenOrientation());
        deviceJson.put("connectionType", data.getInternetAccessType());
        return deviceJson;
    }

    @NonNull
    private static JSONObject buildScreenSizeJson(@NonNull DeviceProfile profile) throws JSONException {
        int width = profile.getDisplaySize().x;
        int height = profile.getDisplaySize().y;
        final JSONObject screenSizeJson = new JSONObject();
        if (width < height) {
            screenSizeJson.put("w", width);
            screenSizeJson.put("h", height);
        } else {
            screenSizeJson.put("w", height);
            screenSizeJson.put("h", width);
        }
        return screenSizeJson;
    }

    @NonNull
    private static JSONObject buildLocaleJson(@NonNull DeviceProfile profile) throws JSONException {
        JSONObject localeJson = new JSONObject();
        localeJson.put("country", profile.getDeviceLocale().country);
        localeJson.put("language", profile.getDeviceLocale().language);
        return localeJson;
    }

    @Nullable
    private static JSONObject buildCarrierJson(@Nullable MccMnc mccMnc) throws JSONException {
        JSONObject carrierJson;
        if (mccMnc == null) {
            carrierJson = null;
        } else {
            carrierJson = new JSONObject();
            // mcc and mnc are sent as strings through String.valueOf, whatever their field type.
            carrierJson.put("mcc", String.valueOf(mccMnc.mcc));
            carrierJson.put("mnc", String.valueOf(mccMnc.mnc));
        }
        return carrierJson;
    }

    @NonNull
    private static JSONObject buildLocationJson(
            @NonNull Coordinates coordinates) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lat", coordinates.latitude);
        json.put("lon", coordinates.longitude);
        return json;
    }

    @NonNull
    @WorkerThread
    private static JSONObject buildSdkJson(@NonNull Context context) throws JSONException {
        Set<String> availableAdapters = MediationAdapterRegistry.getAvailableAdapters(context);
        JSONObject sdkJson = new JSONObject();
        // "clientAdapters" is written only when at least one adapter is available; otherwise the
        // object holds just "version".
        if (!availableAdapters.isEmpty()) {
            JSONArray adapters = new JSONArray();
            for (String adapter : availableAdapters) {
                adapters.put(adapter);
            }
            sdkJson.put("clientAdapters", adapters);
        }
        sdkJson.put("version", Privito.sdkVersion());
        return sdkJson;
    }

    /**
     * Returns null if the package manager cannot find this app's own package; the put in
     * buildRequestJson then leaves "app" out.
     */
    @Nullable
    private static JSONObject buildAppJson(@NonNull Context context) throws JSONException {
        JSONObject json = null;
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return json;
        }
        json = new JSONObject();
        json.put("bundle", pInfo.packageName);
        // versionName can be null, and in that case "version" is left out of the object.
        json.put("version", pInfo.versionName);
        return json;
    }
}
