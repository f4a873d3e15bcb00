package com.privito.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Opens ad click URLs outside the app.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    /**
     * Opens the URL with {@link Intent#ACTION_VIEW}. When no app handles it, the fallback URL is
     * tried instead, and when that fails too, onFailure runs.
     */
    public static void openUrl(@NonNull Context context, @NonNull String url, @Nullable String fallbackUrl,
                               @Nullable Runnable onFailure) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            PrivitoLogger.warn("No activity opens " + url);
            if (fallbackUrl != null) {
                openUrl(context, fallbackUrl, null, onFailure);
            } else if (onFailure != null) {
                onFailure.run();
            }
        }
    }

    /**
     * Releases what openUrl holds; it keeps nothing between calls, so there is nothing to free.
     */
    public static void release() {
        // EMPTY
    }
}
