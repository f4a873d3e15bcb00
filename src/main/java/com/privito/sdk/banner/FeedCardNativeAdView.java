/*
 * Supplies a feed-card style native ad view. The shared BUILDER inflates the list card layout,
 * binds each ad element to its child view ID, then applies any optional attributes. The three
 * constructors pass straight through to NativeAdView, which lets the layout inflater construct
 * this class from XML.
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
public class FeedCardNativeAdView extends NativeAdView {
    /** @hide */
    @NonNull
    public static final Builder BUILDER = new Builder() {

        @Override
        @NonNull
        public NativeAdView createAdView(@NonNull final Context context, @Nullable final ViewGroup root,
                                         Attributes attributes) {
            return inflateAdView(context, root, attributes);
        }

        @NonNull
        public FeedCardNativeAdView inflateAdView(@NonNull final Context context,
                                                  @Nullable final ViewGroup root,
                                                  Attributes attributes) {
            // The cast assumes the layout's root element is this class. Inflating with
            // attachToRoot false means root only supplies layout parameters, so the caller must
            // add the returned view to a parent itself.
            FeedCardNativeAdView adView = (FeedCardNativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.native_ad_list_card, root, false);
            adView.setIconView(R.id.native_ad_icon);
            adView.setTextView(R.id.native_ad_text);
            adView.setTitleView(R.id.native_ad_title);
            adView.setCallToActionView(R.id.native_ad_call_to_action);
            adView.setStarRatingView(R.id.native_ad_star_rating);
            adView.setAdChoiceContainerView(R.id.native_ad_choices_container);
            adView.setAdChoiceIconView(R.id.native_ad_choices_icon);
            adView.setAdAttributionView(R.id.native_ad_attribution);
            // Attributes are applied only after every child view has been bound; a null value
            // leaves the inflated defaults untouched.
            if (attributes != null) {
                attributes.apply(adView);
            }
            return adView;
        }
    };

    public FeedCardNativeAdView(@NonNull Context context) {
        super(context);
    }

    public FeedCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
