/*
 * Forwards pause and resume to a WebView, calling them directly on Honeycomb and above and through
 * jOOR reflection on older versions.
 */
package com.privito.sdk.mraid;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import org.joor.Reflect;

/**
 * Basis for {@link WebView} manipulation.
 * Used to support methods that available only on
 * {@link android.os.Build.VERSION_CODES#HONEYCOMB} and above
 * without Android API checks
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void onResume(@NonNull WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        } else {
            // Any reflection failure is swallowed, so on older versions the call may do nothing
            // and leave no sign.
            try {
                Reflect.on(webView).call("onResume");
            } catch (Exception ignored) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void onPause(@NonNull WebView webView, boolean isFinishing) {
        // When the host is finishing, loading is stopped and loadUrl is called before the pause;
        // otherwise only the pause runs.
        if (isFinishing) {
            webView.stopLoading();
            webView.loadUrl("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        } else {
            try {
                Reflect.on(webView).call("onPause");
            } catch (Exception ignored) {
            }
        }
    }
}
