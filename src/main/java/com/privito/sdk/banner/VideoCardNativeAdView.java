/*
 * Supplies a card-style native ad view and a shared builder that inflates it from the video card
 * layout, registers each child slot by resource id, and applies optional attribute overrides. Its
 * constructors only pass their arguments through to NativeAdView.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.privito.sdk.R;

/**
 * Default native ad card.
 */
@Keep
public class VideoCardNativeAdView extends NativeAdView {
    @NonNull
    public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent,
                                         @Nullable Attributes attributes) {
            // Returns the subclass built by createCardView; callers going through the
            // NativeAdView.Builder interface see it as the base type.
            return createCardView(context, parent, attributes);
        }

        @NonNull
        public VideoCardNativeAdView createCardView(@NonNull Context context, @Nullable ViewGroup parent, @Nullable Attributes attrs) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false, so parent only supplies layout params and the caller adds the
            // view itself; the cast fails with ClassCastException unless the layout's root element
            // is this class.
            final VideoCardNativeAdView adView =
                    (VideoCardNativeAdView) inflater.inflate(R.layout.native_ad_video_card, parent, false);
            adView.setIconView(R.id.native_ad_icon);
            adView.setMediaContainerView(R.id.native_ad_media_container);
            adView.setCoverImageView(R.id.native_ad_image);
            adView.setTextView(R.id.native_ad_text);
            adView.setTitleView(R.id.native_ad_title);
            adView.setCallToActionView(R.id.native_ad_call_to_action);
            adView.setStarRatingView(R.id.native_ad_star_rating);
            adView.setAdChoiceContainerView(R.id.native_ad_choices_container);
            adView.setAdChoiceIconView(R.id.native_ad_choices_icon);
            adView.setAdAttributionView(R.id.native_ad_attribution);
            // Overrides are applied last, after every slot id above is set; null attributes leave
            // the view as inflated.
            if (attrs != null) {
                attrs.apply(adView);
            }
            return adView;
        }
    };

    public VideoCardNativeAdView(@NonNull Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument form when it inflates this class from XML.
     */
    public VideoCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCardNativeAdView(@NonNull Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }
}
