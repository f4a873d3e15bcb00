/*
 * Picks one identifier for the device and tags it with its source. It uses the advertising ID when
 * non-empty, else the Android secure ID, else a random UUID kept in default shared preferences so
 * it survives restarts. create walks that order, and the two static helpers supply the first and
 * last choices.
 */
package com.privito.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceId {

	@NonNull
	public final String id;

	@NonNull
	public final String type;

    public DeviceId(@NonNull String id, @NonNull String type) {
        this.id = id;
        this.type = type;
    }

	@NonNull
	public static DeviceId create(Context context) {
		// Without a context nothing can be read or stored, so a fresh UUID is returned and each
		// such call yields a different ID.
		if (context == null) {
			return new DeviceId(UUID.randomUUID().toString(), "INTERNAL_ID");
		} else {
			String id = fetchAdvertisingId(context);

			if (!TextUtils.isEmpty(id)) {
				// Google Advertising Id
				return new DeviceId(id, "GAID");
			} else {
				id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID
				);

				if (!TextUtils.isEmpty(id)) {
					return new DeviceId(id, "ANDROID_ID");
				} else {
					return new DeviceId(getInternalId(context), "INTERNAL_ID");
				}
			}
		}
	}

	@Nullable
	static String fetchAdvertisingId(@NonNull Context context) {
		final AdvertisingIdRetriever advertisingIdInfoRetriever
				= new AdvertisingIdRetriever(context);
		return advertisingIdInfoRetriever.getAdvertisingId();
	}

	@NonNull
	static String getInternalId(@NonNull Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String internalIdKey = "com.privito.sdk.android";
		String value = prefs.getString(internalIdKey, null);

		// The first run creates the UUID and stores it with apply, which writes asynchronously.
		// Later calls read the stored value back instead of generating a new one.
		if (null == value) {
			value = UUID.randomUUID().toString();
			prefs.edit().putString(internalIdKey, value).apply();
		}

		return value;
	}

}
