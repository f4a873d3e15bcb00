/*
 * Gathers device information in two groups. getProfile builds a DeviceProfile once per process
 * from screen size, locale, WebView user agent and DeviceId, then caches it in a volatile field.
 * getDynamicData builds a new DynamicDeviceData on every call from location, network type,
 * orientation and carrier. Helpers that depend on a permission check it through hasPermission and
 * return UNKNOWN or null when it is missing. Building the profile waits on the main thread and on
 * Play services, so the first getProfile call belongs on a worker thread.
 */
package com.privito.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.privito.sdk.network.Coordinates;
import com.privito.sdk.network.MccMnc;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {


	public static enum InternetAccessType {
		WIFI,
		MOBILE_2G,
		MOBILE_3G,
		MOBILE_4G,
		UNKNOWN
	}

	public static enum ScreenOrientation {
		LANDSCAPE,
		PORTRAIT,
		UNKNOWN
	}

	public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
		final int has = context.checkCallingOrSelfPermission(permission);
		// Anything other than PERMISSION_GRANTED, including an unknown permission name, yields
		// false.
		return has == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Shared between fetchUserAgent's caller and the runnable on the main thread. It starts empty,
	 * so a timed-out first wait returns an empty string.
	 */
	@Nullable
	private static String userAgent = "";

	@Nullable
	private static String fetchUserAgent(final Context context) {
		// The WebView has to be created on the main thread; wait up to 3 seconds for it
		final CountDownLatch latch = new CountDownLatch(1);
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					WebView webView = new WebView(context);
					userAgent = webView.getSettings().getUserAgentString();
					webView.destroy();
				} catch (Exception e) {
					PrivitoLogger.error(e.getMessage(), e);
				} finally {
					// Counting down in finally releases the waiting thread even when WebView
					// creation throws.
					latch.countDown();
				}
			}
		});

		try {
			// The result of await is ignored: after a timeout the method returns whatever
			// userAgent holds, and the runnable may still set it later. On the main thread the
			// posted runnable cannot start until the caller returns, so there the wait lasts the
			// full 3 seconds.
			latch.await(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			PrivitoLogger.error(e.getMessage(), e);
		}

		return userAgent;
	}

	@NonNull
	private static InternetAccessType getInternetAccessType(@NonNull Context context) {
		if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
			return InternetAccessType.UNKNOWN;
		}

		ConnectivityManager connectivity =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		if (null == network) {
			return InternetAccessType.UNKNOWN;
		}

		// Wi-Fi maps directly and mobile is refined by radio type. Any other transport, such as
		// Ethernet or Bluetooth, is UNKNOWN.
		return (network.getType() == ConnectivityManager.TYPE_WIFI) ? InternetAccessType.WIFI
				: (network.getType() == ConnectivityManager.TYPE_MOBILE) ?
                getMobileAccessType(context) : InternetAccessType.UNKNOWN;
	}

	@NonNull
	private static InternetAccessType getMobileAccessType(@NonNull Context context) {
		TelephonyManager telephonyManager =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		final InternetAccessType result;
		// Maps radio technology to a generation: EDGE and below are 2G, EVDO and HSPA variants are
		// 3G, LTE is 4G. EHRPD is counted as 3G and iDEN as UNKNOWN.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			result = InternetAccessType.MOBILE_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			result = InternetAccessType.MOBILE_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = InternetAccessType.MOBILE_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			result = InternetAccessType.MOBILE_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = InternetAccessType.MOBILE_4G;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			result = InternetAccessType.UNKNOWN;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			result = InternetAccessType.MOBILE_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			result = InternetAccessType.UNKNOWN;
			break;
        // Radio types not listed here fall back to UNKNOWN.
        default:
            result = InternetAccessType.UNKNOWN;
            break;
		}
		return result;
	}

	@NonNull
	private static ScreenOrientation getScreenOrientation(@NonNull Context context) {
		final Configuration configuration = context.getResources().getConfiguration();
		// Any value other than landscape or portrait, such as undefined, maps to UNKNOWN.
		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenOrientation.LANDSCAPE
				: configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenOrientation.PORTRAIT
				: ScreenOrientation.UNKNOWN;
	}

	@Nullable
	private static MccMnc getCarrierParams(@NonNull Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telephonyManager.getNetworkOperator();

		// getNetworkOperator gives the MCC followed by the MNC, so "310260" splits into "310" and
		// "260". An empty string, meaning no registered operator, yields null.
		if (!TextUtils.isEmpty(networkOperator)) {
			try {
				return new MccMnc(
						networkOperator.substring(0, 3),
						networkOperator.substring(3)
				);
			} catch (IllegalArgumentException e) {
				// If MccMnc rejects the parts with IllegalArgumentException, the error is logged
				// and null is returned.
				PrivitoLogger.error("In carrier field got wrong params", e);
			}
		}

		return null;
	}

	@NonNull
	private static Coordinates getVisitorLocation(@NonNull Context context) {
		// Returned even without a location, holding whatever values a new Coordinates starts with,
		// so callers never get null.
		Coordinates visitorDetectedLocation = new Coordinates();

		Location location = getLocation(context);
		if (location != null) {
			visitorDetectedLocation.latitude = location.getLatitude();
			visitorDetectedLocation.longitude = location.getLongitude();
		}

		return visitorDetectedLocation;
	}

	@SuppressLint("MissingPermission")
    @Nullable
	public static Location getLocation(@NonNull Context context) {
		final boolean isAccessFineLocation =
                hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		final boolean isAccessCoarseLocation =
                hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

		Location location = null;

		// GPS is used only with fine permission and the GPS provider enabled; otherwise the
		// network provider is tried with coarse permission. Only the last cached fix is read, so
		// the result may be stale or null, and no location request is started.
		if (isAccessFineLocation || isAccessCoarseLocation) {
			LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			if (locationManager != null) {
				if (isAccessFineLocation
						&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				} else if (isAccessCoarseLocation
						&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		}

		return location;
	}

	@NonNull
	public static Point getScreenSize(@NonNull Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

        // API 17 and up report the full physical size including system bars. API 13 to 16 use
        // getSize, which leaves out system decorations. Older releases use the deprecated width
        // and height getters.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? getRealDisplaySize(display)
				: (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) ? getDisplaySize(display)
                : getDisplaySizeLegacy(display);
	}

	@SuppressWarnings("deprecation")
	private static Point getDisplaySizeLegacy(@NonNull Display display) {
		return new Point(display.getWidth(), display.getHeight());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static Point getDisplaySize(@NonNull Display display) {
		final Point point = new Point();
		display.getSize(point);
		return point;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static Point getRealDisplaySize(@NonNull Display display) {
		final Point point = new Point();
		display.getRealSize(point);
		return point;
	}

	@NonNull
	static DeviceLocale getDeviceLocale(@NonNull Context context) {
		final Configuration config = context.getResources().getConfiguration();
		String country = null;
		String language = null;

		// getCountry or getLanguage may return an empty string, which DeviceLocale turns into
		// null.
		if ((config != null) && (config.locale != null)) {
			country = config.locale.getCountry();
			language = config.locale.getLanguage();
		}

		return new DeviceLocale(country, language);
	}

	@Nullable
	private static volatile DeviceProfile cachedProfile;

	@NonNull
	public static DeviceProfile getProfile(@NonNull Context context) {
		// Double-checked locking: the volatile read skips the lock once the profile is built, and
		// the second check keeps two threads that both saw null from building twice. Only the
		// first caller's context is used, and later contexts are ignored.
		if (cachedProfile == null) {
			synchronized (DeviceUtils.class) {
				if (cachedProfile == null) {
					cachedProfile = buildProfile(context);
				}
			}
		}
		return cachedProfile;
	}

	@NonNull
	private static DeviceProfile buildProfile(@NonNull Context context) {
		// An exception thrown while building leaves cachedProfile null, so the next getProfile
		// call tries again.
		return new DeviceProfile.Builder()
				.setDisplaySize(getScreenSize(context))
				.setDeviceLocale(getDeviceLocale(context))
				.setUserAgent(fetchUserAgent(context))
				.setDeviceId(DeviceId.create(context))
				.build();
	}

	@NonNull
	public static DynamicDeviceData getDynamicData(@NonNull Context context) {
		// Unlike the profile, nothing here is cached, and each call queries the system services
		// again.
		DynamicDeviceData dynamicData = new DynamicDeviceData();

		dynamicData.setVisitorLocation(getVisitorLocation(context));
		dynamicData.setInternetAccessType(getInternetAccessType(context));
		dynamicData.setScreenOrientation(getScreenOrientation(context));
		dynamicData.setMobileOperator(getCarrierParams(context));

		return dynamicData;
	}
}
