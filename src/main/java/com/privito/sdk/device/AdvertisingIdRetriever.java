/*
 * Looks up the Google Play services advertising ID and limit-ad-tracking flag by reflection, so no
 * compile-time reference to that library is needed. Both public getters go through
 * fetchAdvertisingInfo. It fills one process-wide AdvertisingInfo on first use and returns that
 * same object afterwards. The lookup blocks, so calls belong on a worker thread.
 */
package com.privito.sdk.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import org.joor.Reflect;

public class AdvertisingIdRetriever {

	@NonNull
	private final Context appContext;

	public AdvertisingIdRetriever(@NonNull Context context) {
		// Keeps the application context, not the caller's, so holding it does not pin an activity.
		appContext = context.getApplicationContext();
	}

	@Nullable
	@WorkerThread
	public String getAdvertisingId() {
		return fetchAdvertisingInfo().advertisingId;
	}

	@WorkerThread
	public boolean isLimitAdTrackingEnabled() {
		final AdvertisingInfo info = fetchAdvertisingInfo();
		// A null flag is read as false, never as true.
		return (info.limitAdTracking != null) ? info.limitAdTracking : false;
	}

    @NonNull
    @WorkerThread
	private AdvertisingInfo fetchAdvertisingInfo() {
		final AdvertisingInfo info = AdvertisingInfoHolder.info;

		// A null flag marks the shared holder as not yet filled. Both success and failure set it,
		// so later calls skip the reflective lookup.
		if (info.limitAdTracking == null) {
			try {
				final Object adInfo = Reflect.on("com.google.android.gms.ads.identifier.AdvertisingIdClient")
						.call("getAdvertisingIdInfo", appContext).get();

				info.limitAdTracking = Reflect.on(adInfo).call("isLimitAdTrackingEnabled").get();
				info.advertisingId = Reflect.on(adInfo).call("getId").get();
			} catch (Exception e) {
				info.limitAdTracking = false;
				info.advertisingId = null;
			}
		}

		return info;
	}

	private static final class AdvertisingInfo {

		@Nullable
		public Boolean limitAdTracking;

		@Nullable
		public String advertisingId;

	}

	/**
	 * Lazy holder: the shared AdvertisingInfo is created when this class is first touched, and
	 * every retriever instance reads and writes that same object.
	 */
	private static final class AdvertisingInfoHolder {
        @NonNull
		public static AdvertisingInfo info = new AdvertisingInfo();
	}


}
