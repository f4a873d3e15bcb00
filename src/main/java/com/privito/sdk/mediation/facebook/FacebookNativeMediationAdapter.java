/*
 * Adapts a Facebook NativeAd to the SDK's native mediation contract. The constructor creates the
 * ad for the configured placement and registers this adapter as both its ad listener and its
 * impression listener. loadAd starts the request, and onAdLoaded copies the title, body, call to
 * action, icon, cover image and star rating into an AdData; the mediation listener hears
 * onBannerLoaded only after the shared image loader has fetched its images. renderAdView then
 * fills a NativeAdView from that AdData, adds an AdChoices view and, when video is allowed, a
 * media layout, and registers the view's clickable children with Facebook. Errors, clicks and
 * teardown all go through invalidateAd, and impressions and clicks are each reported at most once.
 */
package com.privito.sdk.mediation.facebook;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData.AdData;
import com.privito.sdk.mediation.NativeAdData.AdData.Image;
import com.privito.sdk.mediation.NativeAdData.AdData.Rating;
import com.privito.sdk.mediation.NativeAdData.Setter;
import com.privito.sdk.mediation.NativeAdImageLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.ImageLoaderDispatcher;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public class FacebookNativeMediationAdapter extends FacebookMediationAdapter implements NativeMediationAdapter, ImpressionListener {

    @NonNull
    private final NativeAd nativeAd;
    @NonNull
    private final NativeAdImageLoader imageLoader;

    /**
     * When false, renderAdView passes null in place of a media layout, so the rendered view gets
     * no Facebook MediaView.
     */
    private final boolean videoAllowed;

    /**
     * Stays null until the image loader has delivered the finished AdData, and renderAdView
     * refuses to render while it is null.
     */
    @Nullable
    private AdData adData;

    /**
     * Guard flags, so repeated impression or click callbacks from Facebook reach the mediation
     * listener only once for this adapter.
     */
    private boolean impressionRecorded;
    private boolean clickRecorded;

    public FacebookNativeMediationAdapter(@NonNull Args args, @NonNull Context context, boolean videoAllowed,
                                   @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger
    ) throws InvalidConfigurationException {
        super(args, mediationListener, mediationLogger);
        this.videoAllowed = videoAllowed;
        this.imageLoader = new NativeAdImageLoader(context.getResources(), new ImageLoaderDispatcher(context));
        this.nativeAd = new NativeAd(context, args.placementId);
        // Registering here routes onAdLoaded, onError and onAdClicked to this adapter;
        // invalidateAd clears both registrations again.
        this.nativeAd.setAdListener(this);
        this.nativeAd.setImpressionListener(this);
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        super.loadAd();
        nativeAd.loadAd();
    }

    @Override
    public void interruptLoadAd(AdapterStatus adapterStatus) {
        // The ad is torn down and its listeners dropped before the base class hears of the
        // interruption, so a late load callback for this ad no longer reaches the adapter.
        invalidateAd();
        super.interruptLoadAd(adapterStatus);
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // Rendering needs both a loaded Facebook ad and the AdData from the image loader. If
        // either is missing, only an error is logged and the view is left untouched.
        if (!nativeAd.isAdLoaded() || adData == null) {
            mediationLogger.error("[Facebook] nativeAd does not available for showing");
            return;
        }
        // A new AdChoices view is built for this ad on each render and handed to the NativeAdView
        // to place.
        AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nativeAd, true);
        MediaLayout mediaLayout = null;
        if (videoAllowed) {
            mediaLayout = new MediaLayout(adView.getContext());
            mediaLayout.setNativeAd(nativeAd);
        }
        adView.renderAdData(adData, adChoicesView, mediaLayout);
        // Registration comes after renderAdData, so Facebook gets the clickable views that now
        // show this ad's data; clicks on them come back through onAdClicked.
        nativeAd.registerViewForInteraction(adView, adView.getClickableViews());
    }

    @Override
    public void invalidateAd() {
        // The view is unregistered and both listeners are cleared before destroy, so no further
        // callbacks for this ad reach the adapter.
        nativeAd.unregisterView();
        nativeAd.setAdListener(null);
        nativeAd.setImpressionListener(null);
        nativeAd.destroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Callbacks are matched by identity, so only events for this adapter's own ad are acted
        // on.
        if (ad == nativeAd) {
            invalidateAd();
            super.onError(ad, adError);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad != nativeAd) {
            return;
        }
        // The rating is read once into a final local so the anonymous Setter below can capture it;
        // the null check then decides whether a rating is set at all.
        final com.facebook.ads.NativeAd.Rating adStarRating = nativeAd.getAdStarRating();
        AdData.Builder builder = new AdData.Builder()
                .setTitle(nativeAd.getAdTitle()).setText(nativeAd.getAdBody()).setCallToAction(nativeAd.getAdCallToAction());
        // The icon and the cover image each get a setter only when Facebook supplies them, so the
        // builder receives nothing for an absent image.
        if (nativeAd.getAdIcon() != null) {
            builder.setIcon(new Setter<Image.Builder>() {
                @Override
                public Image.Builder set(@NonNull Image.Builder builder) {
                    return builder.setUrl(nativeAd.getAdIcon().getUrl());
                }
            });
        }
        if (nativeAd.getAdCoverImage() != null) {
            builder.setImage(new Setter<Image.Builder>() {
                @Override
                public Image.Builder set(@NonNull Image.Builder builder) {
                    return builder.setUrl(nativeAd.getAdCoverImage().getUrl());
                }
            });
        }
        if (adStarRating != null) {
            builder.setStarRating(new Setter<Rating.Builder>() {
                @Override
                public Rating.Builder set(@NonNull Rating.Builder builder) {
                    return builder.setScale(adStarRating.getScale()).setValue(adStarRating.getValue());
                }
            });
        }
        // adData is assigned only after all images load, so onBannerLoaded is never sent before
        // renderAdView can succeed. An image failure is reported as ERROR, and adData stays null.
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
    public void onAdClicked(Ad ad) {
        // Only the first click is forwarded. The ad is invalidated before the base class is told,
        // which also detaches the listener.
        if (ad == nativeAd && !clickRecorded) {
            clickRecorded = true;
            invalidateAd();
            super.onAdClicked(ad);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Facebook's impression callback is what triggers onBannerShow here, while the standard
        // banner adapter reports show when it attaches its view.
        if (ad == nativeAd && !impressionRecorded) {
            impressionRecorded = true;
            mediationListener.onBannerShow();
        }
    }

    /**
     * Holds a Facebook MediaView at a fixed height of 180 dp inside a transparent container, and
     * keeps the whole layout at least 280 dp wide.
     */
    private static class MediaLayout extends RelativeLayout {
        private static final float MEDIA_VIEW_MIN_WIDTH_DP = 280.0F;
        private static final float MEDIA_VIEW_HEIGHT_DP = 180.0F;

        @NonNull
        private final MediaView mediaView;
        @NonNull
        private final DisplayMetrics displayMetrics;
        private final int minWidth;

        public MediaLayout(@NonNull Context context) {
            this(context, null);
        }

        public MediaLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MediaLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setBackgroundColor(Color.TRANSPARENT);

            displayMetrics = context.getResources().getDisplayMetrics();
            // Dp values become pixels by multiplying by density and rounding. At density 2.0 the
            // minimum width is 560 px and the media height is 360 px; at 1.5 they are 420 px and
            // 270 px.
            this.minWidth = Math.round(MEDIA_VIEW_MIN_WIDTH_DP * displayMetrics.density);
            int mediaViewHeight = Math.round(MEDIA_VIEW_HEIGHT_DP * displayMetrics.density);

            RelativeLayout containerView = new RelativeLayout(context);
            containerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediaViewHeight));
            containerView.setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediaViewHeight);
            // The media view fills the container's width at the fixed height and is centred in it.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.mediaView = new MediaView(context);
            containerView.addView(mediaView);
            mediaView.setLayoutParams(layoutParams);
            mediaView.setBackgroundColor(Color.TRANSPARENT);

            addView(containerView);
        }

        public void setNativeAd(@NonNull NativeAd nativeAd) {
            mediaView.setNativeAd(nativeAd);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // After normal measuring, a width below the minimum is raised to it and the measured
            // height is kept. For example, a 300 px measure at density 2.0 becomes 560 px. The
            // minWidth > 0 test skips this when the rounded minimum is zero.
            if (minWidth > 0 && getMeasuredWidth() < minWidth) {
                setMeasuredDimension(minWidth, getMeasuredHeight());
            }
        }
    }
}
