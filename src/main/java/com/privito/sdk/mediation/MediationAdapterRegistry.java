package com.privito.sdk.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the ad networks the app added, keyed by each of their names in lower
 * case.
 */
public final class MediationAdapterRegistry {

    @NonNull
    private static final Map<String, MediationConfig> configs = new ConcurrentHashMap<>();

    private MediationAdapterRegistry() {
    }

    public static void add(@NonNull MediationConfig config) {
        for (String name : config.names()) {
            configs.put(name.toLowerCase(Locale.US), config);
        }
    }

    /**
     * The names of the registered networks whose SDK is available; asking may block.
     */
    @WorkerThread
    @NonNull
    public static Set<String> getAvailableAdapters(@NonNull Context context) {
        final Set<String> names = new HashSet<>();
        for (Map.Entry<String, MediationConfig> entry : configs.entrySet()) {
            if (entry.getValue().available(context)) {
                names.add(entry.getKey());
            }
        }
        return names;
    }
}
