/*
 * Immutable snapshot of device facts: display size, locale, optional user agent and device ID,
 * plus static build strings. Instances come only from Builder, whose build checks the required
 * fields before calling the private constructor.
 */
package com.privito.sdk.device;

import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DeviceProfile {

	/**
	 * Read from Build once, when the class loads. They are not part of the builder and are the
	 * same for every profile.
	 */
	public static final String OS_VERSION = Build.VERSION.RELEASE;
	public static final String MANUFACTURER = Build.MANUFACTURER;
	public static final String MODEL = Build.MODEL;

	private final Point displaySize;

	@NonNull
	private final DeviceLocale deviceLocale;

	@Nullable
	private final String userAgent;

	@NonNull
	private final DeviceId deviceId;

	private DeviceProfile(@NonNull Point displaySize,
						  @NonNull DeviceLocale deviceLocale,
						  @Nullable final String userAgent,
						  @NonNull DeviceId deviceId) {
		this.displaySize = displaySize;
		this.deviceLocale = deviceLocale;
		this.userAgent = userAgent;
		this.deviceId = deviceId;
	}

	@NonNull
	public DeviceId getDeviceId() {
		return deviceId;
	}

	@Nullable
	public String getUserAgent() {
		return userAgent;
	}

	@NonNull
	public Point getDisplaySize() {
		return displaySize;
	}

	@NonNull
	public DeviceLocale getDeviceLocale() {
		return deviceLocale;
	}

	public static class Builder {
        @Nullable
		private Point displaySize;

        @Nullable
		private DeviceLocale deviceLocale;

        @Nullable
		private String userAgent;

        @Nullable
		private DeviceId deviceId;

		public Builder setDisplaySize(@NonNull Point displaySize) {
			this.displaySize = displaySize;
			return this;
		}

		public Builder setDeviceLocale(@NonNull DeviceLocale deviceLocale) {
			this.deviceLocale = deviceLocale;
			return this;
		}

		public Builder setUserAgent(@Nullable String userAgent) {
			this.userAgent = userAgent;
			return this;
		}

		public Builder setDeviceId(@NonNull DeviceId deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		/**
		 * Display size, locale and device ID are required, and an unset one fails with
		 * IllegalStateException. The user agent may stay null. Each build uses the builder's
		 * current values, so one builder can produce several profiles that share the same objects.
		 */
		public DeviceProfile build() {
			if (displaySize == null) {
				throw new IllegalStateException("displaySize cannot be null");
			}

			if (deviceLocale == null) {
				throw new IllegalStateException("deviceLocale cannot be null");
			}

			if (deviceId == null) {
				throw new IllegalStateException("deviceId cannot be null");
			}

			return new DeviceProfile(
					displaySize, deviceLocale, userAgent, deviceId
			);
		}

	}

}
