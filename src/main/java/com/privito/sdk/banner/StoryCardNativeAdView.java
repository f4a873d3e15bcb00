/*
 * Native ad view for the story-card layout, whose BUILDER inflates that layout, binds every slot
 * by its id and then applies any attributes.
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

@Keep
public class StoryCardNativeAdView extends NativeAdView {

    @NonNull public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context,
                                         @Nullable ViewGroup parent,
                                         StoryCardNativeAdView.Attributes attrs) {
            return inflate(context, parent, attrs);
        }

        // The cast requires the layout's root element to be this class, otherwise
        // ClassCastException. With attachToRoot false, the parent only supplies layout params and
        // the caller must add the view. Slots are bound before attrs.apply because apply reads
        // them through the getters.
        @NonNull
        public StoryCardNativeAdView inflate(@NonNull Context context,
                                             @Nullable ViewGroup parent,
                                             StoryCardNativeAdView.Attributes attrs) {
            StoryCardNativeAdView adView = (StoryCardNativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.native_ad_story_card, parent, false);

            adView.setIconView(R.id.native_ad_icon);
            adView.setCoverImageView(R.id.native_ad_image);
            adView.setTextView(R.id.native_ad_text);
            adView.setTitleView(R.id.native_ad_title);
            adView.setCallToActionView(R.id.native_ad_call_to_action);
            adView.setStarRatingView(R.id.native_ad_star_rating);
            adView.setAdChoiceContainerView(R.id.native_ad_choices_container);
            adView.setAdChoiceIconView(R.id.native_ad_choices_icon);
            adView.setAdAttributionView(R.id.native_ad_attribution);

            if (attrs != null) {
                attrs.apply(adView);
            }

            return adView;
        }
    };

    public StoryCardNativeAdView(@NonNull Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument constructor when building the view from XML.
     */
    public StoryCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryCardNativeAdView(@NonNull Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
