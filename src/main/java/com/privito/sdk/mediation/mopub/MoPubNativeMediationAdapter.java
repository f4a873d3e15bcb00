/*
 * Adapts MoPub native ads to the SDK's native mediation contract and registers itself as the MoPub
 * renderer for its own requests. loadAd issues the request and announces a standard timeout.
 * onNativeLoad keeps the returned NativeAd, copies its text fields and image URLs into an AdData,
 * and reports onBannerLoaded only after the image loader has fetched the images. renderAdView
 * prepares the MoPub ad on the supplied NativeAdView and asks it to render, which comes back into
 * this class's renderer method that fills the view from the loaded AdData. Failures, clicks and
 * activity destruction all tear down through invalidateAd, and impressions and clicks are reported
 * once each.
 */
package com.privito.sdk.mediation.mopub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData.AdData;
import com.privito.sdk.mediation.NativeAdData.AdData.AdChoice;
import com.privito.sdk.mediation.NativeAdData.AdData.Image;
import com.privito.sdk.mediation.NativeAdData.AdData.Rating;
import com.privito.sdk.mediation.NativeAdData.Setter;
import com.privito.sdk.mediation.NativeAdImageLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.ImageLoaderDispatcher;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;

public class MoPubNativeMediationAdapter implements NativeMediationAdapter,
        MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener, MoPubAdRenderer<StaticNativeAd> {

    @NonNull
    private final MoPubNative moPubNative;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final MediationLogger mediationLogger;
    @NonNull
    private final NativeAdImageLoader imageLoader;
    /**
     * Null until the image loader finishes. Both renderAdView methods check it before rendering.
     */
    @Nullable
    private AdData adData;
    /**
     * Set by onNativeLoad, and read by renderAdView and invalidateAd.
     */
    @Nullable
    private NativeAd nativeAd;
    /**
     * Bundled MoPub privacy icon, used in place of a remote image when the ad supplies no privacy
     * icon URL.
     */
    @NonNull
    private final Drawable privacyIcon;

    private boolean impressionRecorded;
    private boolean clickRecorded;

    public MoPubNativeMediationAdapter(@NonNull Args args, @NonNull Context context,
                                       @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger
    ) {
        this.moPubNative = new MoPubNative(context, args.adUnitId, this);
        this.moPubNative.registerAdRenderer(this);
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.imageLoader = new NativeAdImageLoader(context.getResources(), new ImageLoaderDispatcher(context));
        this.privacyIcon = Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context);
    }

    @UiThread
    @Override
    public void onActivityResumed() { // NOP
    }

    @UiThread
    @Override
    public void onActivityPaused() { // NOP
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        moPubNative.makeRequest();
        // Tells the listener that loading has begun and which network timeout applies.
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd(AdapterStatus adapterStatus) {
        invalidateAd();
        mediationListener.onFailedToLoad(adapterStatus);
    }

    @UiThread
    @Override
    public void showAd() {
        // Native ads are shown only through renderAdView, so this entry point of the shared
        // contract is unsupported.
        throw new UnsupportedOperationException();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        if (nativeAd == null || adData == null) {
            mediationLogger.error("[MoPub] nativeAd does not available for showing");
            return;
        }
        // The event listener is attached at render time, so impression and click callbacks start
        // only once the ad is on a view.
        nativeAd.setMoPubNativeEventListener(this);
        nativeAd.prepare(adView);
        // MoPub hands rendering to the registered renderer, which is this adapter's
        // renderAdView(View, StaticNativeAd).
        nativeAd.renderAdView(adView);
    }

    @Override
    public void invalidateAd() {
        // Destroys the request object and any loaded ad. The event listener is detached first, so
        // no impression or click arrives after teardown.
        moPubNative.destroy();
        if (nativeAd != null) {
            nativeAd.setMoPubNativeEventListener(null);
            nativeAd.destroy();
        }
    }

    @Override
    public void onNativeLoad(@NonNull NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // The cast expects a static native ad, and supports() tells MoPub that this renderer
        // handles only StaticNativeAd.
        final StaticNativeAd ad = (StaticNativeAd) nativeAd.getBaseNativeAd();
        AdData.Builder builder = new AdData.Builder()
                .setTitle(ad.getTitle())
                .setText(ad.getText())
                .setCallToAction(ad.getCallToAction());

        // Unlike the Facebook adapter, every image and rating setter is added unconditionally,
        // with values passed as MoPub gives them.
        builder.setIcon(new Setter<Image.Builder>() {
            @Override
            public Image.Builder set(@NonNull Image.Builder builder) {
                return builder.setUrl(ad.getIconImageUrl());
            }
        }).setImage(new Setter<Image.Builder>() {
            @Override
            public Image.Builder set(@NonNull Image.Builder builder) {
                return builder.setUrl(ad.getMainImageUrl());
            }
        }).setStarRating(new Setter<Rating.Builder>() {
            @Override
            public Rating.Builder set(@NonNull Rating.Builder builder) {
                return builder.setValue(ad.getStarRating());
            }
        }).setAdChoice(new Setter<AdChoice.Builder>() {
            @Override
            public AdChoice.Builder set(@NonNull AdChoice.Builder builder) {
                return builder.setIcon(new Setter<Image.Builder>() {
                    @Override
                    public Image.Builder set(@NonNull Image.Builder builder) {
                        // An empty or null privacy icon URL falls back to the bundled privacyIcon
                        // drawable.
                        String url = ad.getPrivacyInformationIconImageUrl();
                        if (TextUtils.isEmpty(url)) {
                            builder.setDrawable(privacyIcon);
                        } else {
                            builder.setUrl(url);
                        }
                        return builder.setUrl(url);
                    }
                }).setClickUrl(ad.getPrivacyInformationIconClickThroughUrl());
            }
        });
        // adData is assigned only after all images load, so onBannerLoaded cannot come before
        // rendering is possible; an image failure is reported as ERROR.
        imageLoader.load(builder.build(), new NativeAdImageLoader.Listener() {
            @Override
            public void onAllImageLoaded(@NonNull AdData newAdData) {
                adData = newAdData;
                mediationListener.onBannerLoaded();
            }

            @Override
            public void onFailedToLoad() {
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            }
        });
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        invalidateAd();
        // EMPTY_AD_RESPONSE and NETWORK_NO_FILL are reported as EMPTY, and every other error code
        // as ERROR, after the ad is torn down.
        switch (errorCode) {
            case EMPTY_AD_RESPONSE:
            case NETWORK_NO_FILL:
                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                break;
            default:
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        // Views always come from the caller of renderAdView, so MoPub's own view creation is
        // unsupported.
        throw new UnsupportedOperationException();
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull StaticNativeAd creative) {
        // Expects the NativeAdView that renderAdView passed to MoPub, and renders the AdData
        // loaded earlier rather than the creative argument.
        final NativeAdView adView = (NativeAdView) view;
        if (adData == null) {
            mediationLogger.error("[MoPub] nativeAd does not available for showing");
            return;
        }
        adView.renderAdData(adData);
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd creative) {
        return creative instanceof StaticNativeAd;
    }

    @Override
    public void onImpression(View view) {
        // Only the first impression reaches the listener as onBannerShow.
        if (!impressionRecorded) {
            impressionRecorded = true;
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the first click is forwarded, and the ad is invalidated before onBannerClicked is
        // sent.
        if (!clickRecorded) {
            clickRecorded = true;
            invalidateAd();
            mediationListener.onBannerClicked();
        }
    }
}
