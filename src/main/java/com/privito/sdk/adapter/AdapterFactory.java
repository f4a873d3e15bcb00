/*
 * Chooses the concrete adapter for one mediation command in each ad format: standard, fullscreen,
 * video and native. Every factory method branches on the command type. SHOW_AD builds an adapter
 * from a ShowAdCommand, GET_SERVER_AD builds one from a ServerAdCommand plus the banner config,
 * and any other type throws InvalidConfigurationException. The command must be the subclass that
 * matches its type, because the casts are checked only at run time and a mismatch ends in
 * ClassCastException. Adapter constructors such as MraidFullscreenAdapter's can also throw
 * InvalidConfigurationException when the command data is unusable, and this passes through to the
 * caller.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.CommandType;
import com.privito.sdk.banner.MediationChain;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;

public class AdapterFactory {

    /**
     * Only the standard format takes a container, and both of its adapters receive it along with
     * the activity and listener.
     */
    @NonNull
    public static StandardMediationAdapter createStandardAdapter(@NonNull Activity activity,
                                                                 @NonNull ViewGroup container,
                                                                 @NonNull CommandType commandType,
                                                                 @NonNull MediationCommand command,
                                                                 @NonNull BannerConfig bannerConfig,
                                                                 @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        StandardMediationAdapter adapter;
        // SHOW_AD adapters read their content from the command itself and get no banner config;
        // only the GET_SERVER_AD adapters receive bannerConfig.
        if (commandType == CommandType.SHOW_AD) {
            adapter = new MraidAdapter(activity, container, (ShowAdCommand) command, listener);
        } else if (commandType == CommandType.GET_SERVER_AD) {
            adapter = new MraidServerAdapter(activity, container, (ServerAdCommand) command, bannerConfig, listener);
        } else {
            throw new InvalidConfigurationException(String.format("CommandType <%s> for [StandardAd] not supported on [Privito]", commandType));
        }
        return adapter;
    }


    @NonNull
    public static FullscreenMediationAdapter createFullscreenAdapter(@NonNull Activity activity,
                                                                     @NonNull CommandType commandType,
                                                                     @NonNull MediationCommand command,
                                                                     @NonNull BannerConfig bannerConfig,
                                                                     @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        FullscreenMediationAdapter adapter;
        if (commandType == CommandType.SHOW_AD) {
            // This adapter requires non-empty HTML in the command and throws
            // InvalidConfigurationException from its constructor otherwise.
            adapter = new MraidFullscreenAdapter(activity, (ShowAdCommand) command, listener);
        } else if (commandType == CommandType.GET_SERVER_AD) {
            adapter = new FullscreenServerAdapter(activity, (ServerAdCommand) command, bannerConfig, listener);
        } else {
            throw new InvalidConfigurationException(String.format("CommandType <%s> for [FullscreenAd] not supported on [Privito]", commandType));
        }
        return adapter;
    }

    /**
     * closeButtonEnabled is passed unchanged to whichever video adapter is built.
     */
    @NonNull
    public static VideoMediationAdapter createVideoAdapter(@NonNull Activity activity,
                                                           @NonNull CommandType commandType,
                                                           @NonNull MediationCommand command,
                                                           @NonNull BannerConfig bannerConfig,
                                                           boolean closeButtonEnabled,
                                                           @NonNull MediationChain.Listener listener) throws InvalidConfigurationException {
        VideoMediationAdapter adapter;
        if (commandType == CommandType.SHOW_AD) {
            adapter = new VideoAdapter(activity, (ShowAdCommand) command, closeButtonEnabled, listener);
        } else if (commandType == CommandType.GET_SERVER_AD) {
            adapter = new VideoServerAdapter(activity, (ServerAdCommand) command, bannerConfig, closeButtonEnabled, listener);
        } else {
            throw new InvalidConfigurationException(String.format("CommandType <%s> for [VideoAd] not supported on [Privito]", commandType));
        }
        return adapter;
    }

    /**
     * Native ads take a plain Context instead of an Activity, and both native adapters get the
     * mediation logger; the SHOW_AD one needs native data in the command or its constructor
     * throws.
     */
    @NonNull
    public static NativeMediationAdapter createNativeAdapter(@NonNull Context context,
                                                             @NonNull CommandType commandType,
                                                             @NonNull MediationCommand command,
                                                             @NonNull BannerConfig bannerConfig,
                                                             @NonNull MediationChain.Listener listener,
                                                             @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        NativeMediationAdapter adapter;
        if (commandType == CommandType.SHOW_AD) {
            adapter = new ServerNativeAdapter(context, (ShowAdCommand) command, listener, mediationLogger);
        } else if (commandType == CommandType.GET_SERVER_AD) {
            adapter = new NativeServerAdapter(context, (ServerAdCommand) command, bannerConfig, listener, mediationLogger);
        } else {
            throw new InvalidConfigurationException(String.format("CommandType <%s> for [NativeAd] not supported on [Privito]", commandType));
        }
        return adapter;
    }

}
