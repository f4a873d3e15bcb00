/*
 * Keeps a process-wide map from lower-cased network name to MediationConfig and turns a mediation
 * chain's commands into adapters. add registers a config under each name it reports, and
 * getAvailableAdapters asks each entry whether its SDK can be used. One AdapterParams subclass per
 * format holds what its adapters need. Its create picks the SDK's own AdapterFactory adapters for
 * server commands or a registered network's builder for client commands, wrapping the chain
 * listener so network events reach the chain tagged with their command. All network adapters log
 * through one shared logger.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.privito.sdk.adapter.AdapterFactory;
import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.ClientAdCommand;
import com.privito.sdk.banner.CommandType;
import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.device.DeviceUtils;
import com.privito.sdk.user.UserData;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.Collections;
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

    /**
     * A concurrent map, so registration and lookups from different threads need no lock; an
     * iteration may or may not see entries added while it runs.
     */
    @NonNull
    private static final Map<String, MediationConfig> configs = new ConcurrentHashMap<>();

    private MediationAdapterRegistry() {
    }

    public static void add(@NonNull MediationConfig config) {
        // Every name becomes a key, so one config can answer to several ids, and a later config
        // overwrites an earlier one under the same name. Locale.US keeps the lower-casing the same
        // on every device locale: "AdMob" and "ADMOB" both give "admob".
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
        // Keys are collected, not config names, so a network registered under two names appears
        // twice, once per lower-cased name. With nothing registered, the set is empty.
        final Set<String> names = new HashSet<>();
        for (Map.Entry<String, MediationConfig> entry : configs.entrySet()) {
            // Called once per key, so a network with several names is asked more than once; each
            // call may block.
            if (entry.getValue().available(context)) {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    /**
     * The owner of a mediation chain: builds the adapter for each command, SHOW_AD and
     * GET_SERVER_AD through the SDK's own adapters, GET_CLIENT_AD through the registered network.
     */
    public abstract static class AdapterParams {
        @NonNull
        final Context context;
        @NonNull
        final BannerConfig bannerConfig;
        @NonNull
        final MediationChain.Listener listener;

        AdapterParams(@NonNull Context context, @NonNull BannerConfig bannerConfig,
                      @NonNull MediationChain.Listener listener) {
            this.context = context;
            this.bannerConfig = bannerConfig;
            this.listener = listener;
        }

        @NonNull
        @UiThread
        public MediationAdapter create(@NonNull MediationCommand command) throws InvalidConfigurationException {
            // Chooses the adapter's source by command type. Any type other than the three, null
            // included, ends in the final throw.
            final CommandType type = command.getType();
            if (type == CommandType.SHOW_AD || type == CommandType.GET_SERVER_AD) {
                return createAdapter(type, command);
            }
            if (type == CommandType.GET_CLIENT_AD) {
                // Lower-cased like the keys in add, so a command id "AdMob" finds a config added
                // under "admob" or "ADMOB"; no match throws InvalidConfigurationException.
                final MediationConfig config = configs.get(command.getAdNetworkId().toLowerCase(Locale.US));
                if (config == null) {
                    throw new InvalidConfigurationException("No mediation adapter for [" + command.getAdNetworkId() + "]");
                }
                final UserData userData = UserDataStorage.getInstance().getUserData();
                // A GET_CLIENT_AD command must be a ClientAdCommand, or the cast throws. The data
                // combines the network's settings from the command, the size from BannerConfig
                // (null when none was given), the stored user's birthday and gender, and the
                // device location.
                final AdRequestData data = new AdRequestData(((ClientAdCommand) command).getAdNetworkSettings(),
                        bannerConfig.getSize(), new AdRequestData.UserProfile(userData.getBirthday(), userData.getGender()),
                        DeviceUtils.getLocation(context));
                // The wrapper binds this command to every event the network adapter reports to the
                // chain.
                return createAdapter(config, command, data, new ListenerBridge(command, listener));
            }
            throw new InvalidConfigurationException("CommandType <" + type + "> not supported");
        }

        /**
         * Builds one of the SDK's own adapters for SHOW_AD or GET_SERVER_AD; each subclass calls
         * its format's AdapterFactory method with its own extra fields.
         */
        @NonNull
        abstract MediationAdapter createAdapter(@NonNull CommandType type, @NonNull MediationCommand command)
                throws InvalidConfigurationException;

        /**
         * Builds a registered network's adapter for GET_CLIENT_AD; each subclass calls its
         * format's builder on the config.
         */
        @NonNull
        abstract MediationAdapter createAdapter(@NonNull MediationConfig config, @NonNull MediationCommand command,
                                                @NonNull AdRequestData data, @NonNull MediationListener listener)
                throws InvalidConfigurationException;
    }

    /**
     * Standard banners are placed in a container, so both paths get the activity and the
     * container.
     */
    public static class StandardAdAdapterParams extends AdapterParams {
        @NonNull
        private final Activity activity;
        @NonNull
        private final ViewGroup container;

        public StandardAdAdapterParams(@NonNull Activity activity, @NonNull BannerConfig bannerConfig,
                                       @NonNull ViewGroup container, @NonNull MediationChain.Listener listener) {
            super(activity, bannerConfig, listener);
            this.activity = activity;
            this.container = container;
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull CommandType type, @NonNull MediationCommand command) throws InvalidConfigurationException {
            return AdapterFactory.createStandardAdapter(activity, container, type, command, bannerConfig, listener);
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull MediationConfig config, @NonNull MediationCommand command,
                                       @NonNull AdRequestData data, @NonNull MediationListener listener) throws InvalidConfigurationException {
            return config.buildStandardAdAdapter(activity, container, data, listener, LOGGER);
        }
    }

    /**
     * Full-screen ads need only the activity, no container.
     */
    public static class FullScreenAdAdapterParams extends AdapterParams {
        @NonNull
        private final Activity activity;

        public FullScreenAdAdapterParams(@NonNull Activity activity, @NonNull BannerConfig bannerConfig,
                                         @NonNull MediationChain.Listener listener) {
            super(activity, bannerConfig, listener);
            this.activity = activity;
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull CommandType type, @NonNull MediationCommand command) throws InvalidConfigurationException {
            return AdapterFactory.createFullscreenAdapter(activity, type, command, bannerConfig, listener);
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull MediationConfig config, @NonNull MediationCommand command,
                                       @NonNull AdRequestData data, @NonNull MediationListener listener) throws InvalidConfigurationException {
            return config.buildFullscreenAdAdapter(activity, data, listener, LOGGER);
        }
    }

    /**
     * closeButtonEnabled goes to both the SDK's video adapter and the network's builder.
     */
    public static class VideoAdAdapterParams extends AdapterParams {
        @NonNull
        private final Activity activity;
        private final boolean closeButtonEnabled;

        public VideoAdAdapterParams(@NonNull Activity activity, @NonNull BannerConfig bannerConfig,
                                    boolean closeButtonEnabled, @NonNull MediationChain.Listener listener) {
            super(activity, bannerConfig, listener);
            this.activity = activity;
            this.closeButtonEnabled = closeButtonEnabled;
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull CommandType type, @NonNull MediationCommand command) throws InvalidConfigurationException {
            return AdapterFactory.createVideoAdapter(activity, type, command, bannerConfig, closeButtonEnabled, listener);
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull MediationConfig config, @NonNull MediationCommand command,
                                       @NonNull AdRequestData data, @NonNull MediationListener listener) throws InvalidConfigurationException {
            return config.buildVideoAdAdapter(activity, data, closeButtonEnabled, listener, LOGGER);
        }
    }

    /**
     * Built from a plain Context rather than an Activity. adChoicesEnabled goes only to the
     * network builder; the SDK's own native adapter gets the shared logger instead.
     */
    public static class NativeAdAdapterParams extends AdapterParams {
        private final boolean adChoicesEnabled;

        public NativeAdAdapterParams(@NonNull Context context, @NonNull BannerConfig bannerConfig,
                                     boolean adChoicesEnabled, @NonNull MediationChain.Listener listener) {
            super(context, bannerConfig, listener);
            this.adChoicesEnabled = adChoicesEnabled;
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull CommandType type, @NonNull MediationCommand command) throws InvalidConfigurationException {
            return AdapterFactory.createNativeAdapter(context, type, command, bannerConfig, listener, LOGGER);
        }

        @NonNull
        @Override
        MediationAdapter createAdapter(@NonNull MediationConfig config, @NonNull MediationCommand command,
                                       @NonNull AdRequestData data, @NonNull MediationListener listener) throws InvalidConfigurationException {
            // The network id is passed as the command carries it, not lower-cased like the
            // registry key.
            return config.buildNativeAdAdapter(context, command.getAdNetworkId(), data, adChoicesEnabled, listener, LOGGER);
        }
    }

    /**
     * Hands a network adapter's calls on to the chain, bound to the adapter's command.
     */
    private static class ListenerBridge implements MediationListener {
        @NonNull
        private final MediationCommand command;
        @NonNull
        private final MediationChain.Listener listener;

        /**
         * Each call maps to one chain-listener call with the bound command added; for example,
         * onBannerLoaded becomes onLoadSucceeded(command).
         */
        ListenerBridge(@NonNull MediationCommand command, @NonNull MediationChain.Listener listener) {
            this.command = command;
            this.listener = listener;
        }

        @Override
        public void onStartLoad(@NonNull NetworkTimeout timeout) {
            listener.onLoadStarted(command, timeout);
        }

        @Override
        public void onBannerLoaded() {
            listener.onLoadSucceeded(command);
        }

        @Override
        public void onFailedToLoad(@NonNull AdapterStatus status) {
            listener.onLoadFailed(command, status);
        }

        @Override
        public void onBannerShow() {
            // The network's show and click calls carry no list, so the chain gets an empty,
            // immutable one.
            listener.onShown(command, Collections.<String>emptyList());
        }

        @Override
        public void onBannerClicked() {
            listener.onClicked(command, Collections.<String>emptyList());
        }

        @Override
        public void onBannerClose() {
            listener.onClosed(command);
        }

        @Override
        public void onVideoComplete() {
            listener.onVideoCompleted(command);
        }
    }

    /**
     * Declared after the nested classes but still set during class initialisation, before any
     * createAdapter can use it. Each call, including the debug-mode check, is forwarded to
     * PrivitoLogger.
     */
    private static final MediationLogger LOGGER = new MediationLogger() {
        @Override
        public void debug(String message) {
            PrivitoLogger.debug(message);
        }

        @Override
        public void info(String message) {
            PrivitoLogger.info(message);
        }

        @Override
        public void error(String message) {
            PrivitoLogger.error(message);
        }

        @Override
        public void error(String message, Throwable throwable) {
            PrivitoLogger.error(message, throwable);
        }

        @Override
        public boolean isDebugMode() {
            return PrivitoLogger.isDebugMode();
        }
    };
}
