/*
 * Walks an ordered list of mediation commands one adapter at a time. Each node holds the shared
 * list, its own index and the adapter built for the command at that index, and build and next step
 * forward past commands whose adapter cannot be created. The other methods forward load, show,
 * render, invalidate and lifecycle calls to that adapter. Listener is the set of events a banner
 * receives back.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.List;

public class MediationChain {
    @NonNull
    private final MediationAdapterRegistry.AdapterParams adapterParams;
    /**
     * Shared by the nodes of one chain and read by index; nothing in this class changes it.
     */
    @NonNull
    private final List<MediationCommand> commands;
    private final int index;
    @NonNull
    private final MediationAdapter adapter;

    @UiThread
    public MediationChain(
            @NonNull MediationAdapterRegistry.AdapterParams params,
            @NonNull List<MediationCommand> commands,
            int index) throws InvalidConfigurationException {
        this.adapterParams = params;
        this.commands = commands;
        this.index = index;
        // Adapter creation may throw InvalidConfigurationException, which build catches to try the
        // next index.
        adapter = params.create(getCommand(commands, index));
    }

    /**
     * Rejects an index past the end, or a null entry, with InvalidConfigurationException, so an
     * empty list fails at index 0.
     */
    @NonNull
    private static MediationCommand getCommand(@NonNull List<MediationCommand> commands, int index) throws InvalidConfigurationException {
        if (index >= commands.size()) {
            throw new InvalidConfigurationException("Command index [" + index + "] out of bounds, total [" + commands.size() + "]");
        }
        MediationCommand command = commands.get(index);
        if (command == null) {
            throw new InvalidConfigurationException("Empty command at [" + index + "], total [" + commands.size() + "]");
        }
        return command;
    }

    @NonNull
    @UiThread
    public MediationChain next() throws InvalidConfigurationException {
        return build(adapterParams, commands, index + 1);
    }

    /**
     * The chain from the first command at or after index whose adapter can be built; a refused
     * command moves on to the next one.
     */
    @NonNull
    @UiThread
    public static MediationChain build(@NonNull MediationAdapterRegistry.AdapterParams params,
                                       @NonNull List<MediationCommand> commands,
                                       int index) throws InvalidConfigurationException {
        try {
            return new MediationChain(params, commands, index);
        } catch (InvalidConfigurationException ex) {
            // With three commands starting at 0, if 0 and 1 are refused it returns the chain at 2;
            // if 2 is refused too, the exception for 2 is thrown.
            if (index + 1 < commands.size()) {
                PrivitoLogger.error("Command [" + index + "] refused, moving on", ex);
                return build(params, commands, index + 1);
            }
            throw ex;
        }
    }

    /**
     * True when any command follows this index, whether or not its adapter can be built.
     */
    public boolean hasNext() {
        return index + 1 < commands.size();
    }

    @UiThread
    public void startLoad() {
        adapter.loadAd();
    }

    @UiThread
    public void show() {
        adapter.showAd();
    }

    public void invalidate() {
        adapter.invalidateAd();
    }

    @UiThread
    public void interruptLoad() {
        // Interrupts with ERROR status; BaseBanner's timeout calls this.
        adapter.interruptLoadAd(AdapterStatus.ERROR);
    }

    @UiThread
    public void resume() {
        adapter.onActivityResumed();
    }

    @UiThread
    public void pause() {
        adapter.onActivityPaused();
    }

    @UiThread
    public void destroy() {
        adapter.onActivityDestroyed();
    }

    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        adapter.renderAdView(adView, visibilityChecker, impressionOptions);
    }

    public interface Listener {
        void onLoadStarted(@NonNull MediationCommand mediationCommand, @NonNull NetworkTimeout networkTimeout);
        void onLoadSucceeded(@NonNull MediationCommand mediationCommand);
        void onLoadFailed(@NonNull MediationCommand mediationCommand, @NonNull AdapterStatus adapterStatus);
        void onShown(@NonNull MediationCommand mediationCommand, @NonNull List<String> callbackUrls);
        void onClicked(@NonNull MediationCommand mediationCommand, @NonNull List<String> callbackUrls);
        void onClosed(@NonNull MediationCommand mediationCommand);
        void onVideoCompleted(@NonNull MediationCommand mediationCommand);
    }
}
