/*
 * Loads a native ad through BaseBanner and renders it into a NativeAdView, either one attached at
 * construction or one passed in. Rendering requires the ad to be ready. The no-argument show paths
 * also require that the host was resumed, which the resumed flag tracks. The nested Builder
 * gathers an ad unit ID, a view or view builder with attributes, and a callback, then creates the
 * view and the NativeAd in build; newBuilder seeds a Builder from an existing ad.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.StandaloneVisibilityChecker;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.UUID;

public class NativeAd extends BaseBanner {
    /** @hide */
    @NonNull
    public final String id;
    private boolean resumed;
    @NonNull
    private final StandaloneVisibilityChecker visibilityChecker;

    private boolean adChoicesEnabled;
    @Nullable
    private final NativeAdView adView;

    /** @hide */
    public NativeAd(@NonNull final Context context,
                    @NonNull final String adUnitId,
                    @Nullable final NativeAdView adView,
                    @Nullable final AdEventCallback adEventCallback) {
        super(context, new BannerConfig(adUnitId, BannerType.NATIVE), adEventCallback);
        // Each instance gets a random UUID string as its id, independent of the ad unit ID, so two
        // ads for the same unit are still distinct.
        id = UUID.randomUUID().toString();
        this.adView = adView;
        // Default visibility checker used by showAd and by the one-argument renderAdView.
        visibilityChecker = new StandaloneVisibilityChecker();
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // A CLICK state returns to INITIAL on resume, before resumed is set and the base resume
        // logic runs.
        if (state == AdState.CLICK) {
            setState(AdState.INITIAL);
        }
        resumed = true;
        super.onActivityResumed();
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        super.onActivityPaused();
        resumed = false;
    }

    /**
     * Shows ad in the attached NativeAdView
     */
    @UiThread
    @Override
    public void showAd() {
        // All three conditions must hold: the host is resumed, a view was attached at
        // construction, and that view is VISIBLE. Otherwise only a log line is written.
        if (resumed && adView != null && adView.getVisibility() == View.VISIBLE) {
            renderAdView(adView, visibilityChecker);
        } else {
            PrivitoLogger.info("Can't show ad ID: " + bannerConfig.getAdUnitId() + ". Cause it's not visible.");
        }
    }

    /**
     * Override visibility checker with your custom implementation
     * @param adView NativeAdView
     * @param visibilityChecker VisibilityChecker
     */
    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker) {
        // When isReady is false nothing is rendered, and the current state is logged instead.
        if (isReady()) {
            super.renderAdView(adView, visibilityChecker, ImpressionOptions.getImpressionOptions());
        } else {
            PrivitoLogger.info("Can't show ad ID: " + bannerConfig.getAdUnitId() + ". Cause it's not ready. State is " + state);
        }
    }

    /**
     * Renders ad into the given view using the default visibility checker
     * @param adView NativeAdView
     */
    @UiThread
    public void renderAdView(@NonNull NativeAdView adView) {
        renderAdView(adView, visibilityChecker);
    }

    /**
     * Shows ad in return NativeAdView
     * @return NativeAdView
     */
    @Nullable
    @UiThread
    public NativeAdView renderAdView() {
        NativeAdView nativeAdView = null;
        // Unlike showAd, this does not check view visibility. It also returns the attached view
        // even when renderAdView declines because the ad is not ready.
        if (resumed && adView != null) {
            renderAdView(adView);
            nativeAdView = adView;
        } else {
            PrivitoLogger.info("Can't show ad ID: " + bannerConfig.getAdUnitId() + ". Cause it's not visible.");
        }
        return nativeAdView;
    }

    /**
     * Creates builder from this NativeAd
     * @return Builder for NativeAd
     */
    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    @NonNull
    @Override
    protected MediationAdapterRegistry.AdapterParams createAdapterParams() {
        // adChoicesEnabled comes from the last applied response, so it is false until
        // applyResponse has run.
        return new MediationAdapterRegistry.NativeAdAdapterParams(context, bannerConfig, adChoicesEnabled, new NativeCallback());
    }

    @Override
    protected void applyResponse(@NonNull final MediationResponse response) {
        // Captured before delegating to the base, so it is current for any adapter params built
        // afterwards.
        this.adChoicesEnabled = response.isAdChoicesEnabled();
        super.applyResponse(response);
    }

    private class NativeCallback extends BaseBanner.BannerMediationListener {
        private NativeCallback() {
        }
    }

    public static class Builder {
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView adView;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        private NativeAdView.Attributes adViewAttributes;
        @Nullable
        private AdEventCallback callback;

        public Builder() {
        }

        /**
         * Copies the ad unit ID, attached view and callback. The view builder and attributes stay
         * null, so build reuses the copied view unchanged.
         */
        public Builder(@NonNull NativeAd ad) {
            adUnitId = ad.bannerConfig.getAdUnitId();
            adView = ad.adView;
            callback = ad.eventCallback;
        }

        /** @hide */
        @NonNull
        public Builder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /** @hide */
        @NonNull
        public Builder setAdView(@NonNull final NativeAdView adView) {
            // Wraps the fixed view in a builder that ignores context, root and attributes, so
            // build returns this same view instance every time.
            adViewBuilder = new NativeAdView.Builder() {
                @NonNull
                @Override
                public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup root, NativeAdView.Attributes attributes) {
                    return adView;
                }
            };
            return this;
        }

        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder builder) {
            this.adViewBuilder = builder;
            return this;
        }

        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder builder, @Nullable NativeAdView.Attributes attributes) {
            this.adViewBuilder = builder;
            this.adViewAttributes = attributes;
            return this;
        }

        @NonNull
        public Builder setAdViewAttributes(@Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        @NonNull
        public Builder setCallback(@Nullable final AdEventCallback callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public NativeAd build(@NonNull Context context) {
            // A null or empty ID fails fast, before any view is created.
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            // A set builder replaces any view copied from an existing ad. The builder is called
            // with a null root, so the new view has no parent.
            if (adViewBuilder != null) {
                adView = adViewBuilder.createAdView(context, null, adViewAttributes);
            }
            return new NativeAd(context, adUnitId, adView, callback);
        }
    }
}
