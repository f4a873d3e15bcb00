/*
 * A FrameLayout that keeps optional references to its ad slots (icon, cover image, media
 * container, title, text, call-to-action, star rating, ad-choice container and icon, attribution)
 * and fills them from a NativeAdData.AdData. Each slot is bound by id, through findViewById on
 * this view's own subtree, or by direct reference. A slot can stay null, and every render step
 * skips null slots. The nested Attributes holds optional styling and default texts and pushes them
 * onto slots that are already bound. The Builder interface lets a layout-specific subclass create
 * and bind a view, and the two renderAdData overloads fill the slots, with the longer one also
 * filling the ad-choice and media containers.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privito.sdk.R;
import com.privito.sdk.mediation.NativeAdData;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {

    /**
     * Every field stays null or zero until its setter runs, and apply only touches properties that
     * were set, so anything left unset keeps the layout's own styling. Each setter returns this so
     * calls can be chained.
     */
    public static class Attributes {
        @Nullable private Typeface typeface;

        @ColorInt @Nullable private Integer backgroundColor;

        @ColorInt @Nullable private Integer titleTextColor;
        @Nullable private Float titleTextSize;

        @ColorInt @Nullable private Integer textTextColor;
        @Nullable private Float textTextSize;

        @ColorInt @Nullable private Integer callToActionBackgroundColor;
        @ColorInt @Nullable private Integer callToActionTextColor;
        @ColorInt @Nullable private Integer callToActionBorderColor;
        @Nullable private String defaultCallToActionText;
        /**
         * Zero means no resource; apply uses this id only when the String form is null or empty.
         */
        @StringRes private int defaultCallToActionResId;

        @Nullable private String adAttributionText;
        /**
         * Zero means no resource; as with the call-to-action default, a non-empty String form
         * takes precedence over this id in apply.
         */
        @StringRes private int adAttributionResId;

        @Nullable
        public Typeface getTypeface() {
            return typeface;
        }

        /**
         * Set custom typeface for all texts in adView. If null, then use default typeface.
         */
        @NonNull
        public Attributes setTypeface(@Nullable Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /**
         * Set background color for whole adView.
         */
        @NonNull
        public Attributes setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set text color for title text view {@link NativeAdView#getTitleView()}.
         */
        @NonNull
        public Attributes setTitleTextColor(@ColorInt int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        /**
         * Set text size (in sp) for title text view {@link NativeAdView#getTitleView()}.
         */
        @NonNull
        public Attributes setTitleTextSize(float titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        /**
         * Set text color for text view {@link NativeAdView#getTextView()}.
         */
        @NonNull
        public Attributes setTextTextColor(@ColorInt int textTextColor) {
            this.textTextColor = textTextColor;
            return this;
        }

        /**
         * Set text size (in sp) for text view {@link NativeAdView#getTextView()}.
         */
        @NonNull
        public Attributes setTextTextSize(float textTextSize) {
            this.textTextSize = textTextSize;
            return this;
        }

        /**
         * Set background color for call to action text view {@link NativeAdView#getCallToActionView()}.
         */
        @NonNull
        public Attributes setCallToActionBackgroundColor(@ColorInt int callToActionBackgroundColor) {
            this.callToActionBackgroundColor = callToActionBackgroundColor;
            return this;
        }

        /**
         * Set text color for call to action text view {@link NativeAdView#getCallToActionView()}.
         */
        @NonNull
        public Attributes setCallToActionTextColor(@ColorInt int callToActionTextColor) {
            this.callToActionTextColor = callToActionTextColor;
            return this;
        }

        /**
         * Set border color for call to action text view {@link NativeAdView#getCallToActionView()}.
         */
        @NonNull
        public Attributes setCallToActionBorderColor(@ColorInt int callToActionBorderColor) {
            this.callToActionBorderColor = callToActionBorderColor;
            return this;
        }

        /**
         * A null or empty string here counts as unset, so apply falls back to the resource id
         * form, if one was given.
         */
        @NonNull
        public Attributes setDefaultCallToActionText(@Nullable String defaultCallToActionText) {
            this.defaultCallToActionText = defaultCallToActionText;
            return this;
        }

        @NonNull
        public Attributes setDefaultCallToActionText(@StringRes int defaultCallToActionResId) {
            this.defaultCallToActionResId = defaultCallToActionResId;
            return this;
        }

        @NonNull
        public Attributes setAdAttributionText(@StringRes int adAttributionResId) {
            this.adAttributionResId = adAttributionResId;
            return this;
        }

        @NonNull
        public Attributes setAdAttributionText(@Nullable String adAttributionText) {
            this.adAttributionText = adAttributionText;
            return this;
        }

        /**
         * Apply all custom params to adView.
         */
        public void apply(@NonNull NativeAdView adView) {
            if (backgroundColor != null) {
                adView.setBackgroundColor(backgroundColor);
            }

            TextView titleView = adView.getTitleView();

            if (titleView != null) {
                if (titleTextColor != null) {
                    titleView.setTextColor(titleTextColor);
                }
                if (titleTextSize != null) {
                    // TextView.setTextSize(float) interprets the value in sp, matching the
                    // setter's contract.
                    titleView.setTextSize(titleTextSize);
                }
                if (typeface != null) {
                    titleView.setTypeface(typeface);
                }
            }

            TextView textView = adView.getTextView();
            if (textView != null) {
                if (textTextColor != null) {
                    textView.setTextColor(textTextColor);
                }
                if (textTextSize != null) {
                    textView.setTextSize(textTextSize);
                }
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
            }

            TextView callToActionView = adView.getCallToActionView();
            if (callToActionView != null) {
                if (callToActionTextColor != null) {
                    callToActionView.setTextColor(callToActionTextColor);
                }
                if (typeface != null) {
                    callToActionView.setTypeface(typeface);
                }

                // One GradientDrawable carries both the fill and a 1-pixel border, and it replaces
                // whatever background the layout gave the call-to-action view.
                if (callToActionBackgroundColor != null || callToActionBorderColor != null) {
                    GradientDrawable bg = new GradientDrawable();

                    if (callToActionBackgroundColor != null) {
                        bg.setColor(callToActionBackgroundColor);
                    }

                    if (callToActionBorderColor != null) {
                        bg.setStroke(1, callToActionBorderColor);
                    }

                    callToActionView.setBackgroundDrawable(bg);
                }

                // Defaults only fill an empty view, so text that is already there from the layout
                // or an earlier render is kept.
                if (TextUtils.isEmpty(callToActionView.getText())) {
                    if (!TextUtils.isEmpty(defaultCallToActionText)) {
                        callToActionView.setText(defaultCallToActionText);
                    } else if (defaultCallToActionResId != 0) {
                        callToActionView.setText(defaultCallToActionResId);
                    }
                }
            }

            TextView adAttributionView = adView.getAdAttributionView();
            // As with the call-to-action view, the default attribution text is written only when
            // the view is empty, so existing text is never overwritten.
            if (adAttributionView != null && TextUtils.isEmpty(adAttributionView.getText())) {
                if (!TextUtils.isEmpty(adAttributionText)) {
                    adAttributionView.setText(adAttributionText);
                } else if (adAttributionResId != 0) {
                    adAttributionView.setText(adAttributionResId);
                }
            }
        }
    }

    /**
     * Produces a bound and styled NativeAdView; StoryCardNativeAdView.BUILDER is one
     * implementation, which inflates a layout and applies the attributes when they are non-null.
     */
    public interface Builder {
        @NonNull
        NativeAdView createAdView(@NonNull Context context,
                                  @Nullable ViewGroup parent,
                                  @Nullable Attributes attributes);
    }

    /**
     * Each slot is optional; null means the layout has no such view, and the render methods and
     * apply then leave it alone.
     */
    @Nullable private ImageView iconView;
    @Nullable private ImageView coverImageView;
    @Nullable private ViewGroup mediaContainerView;
    @Nullable private TextView titleView;
    @Nullable private TextView textView;
    @Nullable private TextView callToActionView;
    @Nullable private RatingBar starRatingView;
    @Nullable private ViewGroup adChoiceContainerView;
    @Nullable private ImageView adChoiceIconView;
    @Nullable private TextView adAttributionView;

    @Nullable public String adId;

    public NativeAdView(@NonNull Context context) {
        super(context);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(@NonNull Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * findViewById searches this view's subtree, so the layout must already be inside this view.
     * An id that is not found stores null and drops any earlier binding, and a view of another
     * type fails the implicit cast with ClassCastException.
     */
    public void setIconView(@IdRes int viewId) {
        this.iconView = findViewById(viewId);
    }

    public void setIconView(@Nullable ImageView iconView) {
        this.iconView = iconView;
    }

    @Nullable
    public ImageView getCoverImageView() {
        return coverImageView;
    }

    public void setCoverImageView(@IdRes int viewId) {
        this.coverImageView = findViewById(viewId);
    }

    public void setCoverImageView(@Nullable ImageView coverImageView) {
        this.coverImageView = coverImageView;
    }

    @Nullable
    public ViewGroup getMediaContainerView() {
        return mediaContainerView;
    }

    public void setMediaContainerView(@IdRes int viewId) {
        this.mediaContainerView = findViewById(viewId);
    }

    public void setMediaContainerView(@Nullable ViewGroup mediaContainerView) {
        this.mediaContainerView = mediaContainerView;
    }

    @Nullable
    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(@IdRes int viewId) {
        this.titleView = findViewById(viewId);
    }

    public void setTitleView(@Nullable TextView titleView) {
        this.titleView = titleView;
    }

    @Nullable
    public TextView getTextView() {
        return textView;
    }

    public void setTextView(@IdRes int viewId) {
        this.textView = findViewById(viewId);
    }

    public void setTextView(@Nullable TextView textView) {
        this.textView = textView;
    }

    @Nullable
    public RatingBar getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(@IdRes int viewId) {
        this.starRatingView = findViewById(viewId);
    }

    public void setStarRatingView(@Nullable RatingBar starRatingView) {
        this.starRatingView = starRatingView;
    }

    @Nullable
    public TextView getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(@IdRes int viewId) {
        this.callToActionView = findViewById(viewId);
    }

    public void setCallToActionView(@Nullable TextView callToActionView) {
        this.callToActionView = callToActionView;
    }

    @Nullable
    public ViewGroup getAdChoiceContainerView() {
        return adChoiceContainerView;
    }

    public void setAdChoiceContainerView(@Nullable ViewGroup adChoiceContainerView) {
        this.adChoiceContainerView = adChoiceContainerView;
    }

    public void setAdChoiceContainerView(@IdRes int id) {
        this.adChoiceContainerView = findViewById(id);
    }

    @Nullable
    public ImageView getAdChoiceIconView() {
        return adChoiceIconView;
    }

    public void setAdChoiceIconView(@IdRes int id) {
        this.adChoiceIconView = findViewById(id);
    }

    public void setAdChoiceIconView(@Nullable ImageView adChoiceIconView) {
        this.adChoiceIconView = adChoiceIconView;
    }

    @Nullable
    public TextView getAdAttributionView() {
        return adAttributionView;
    }

    public void setAdAttributionView(@Nullable TextView adAttributionView) {
        this.adAttributionView = adAttributionView;
    }

    public void setAdAttributionView(@IdRes int id) {
        this.adAttributionView = findViewById(id);
    }

    /**
     * Null image hides the view and drops its old drawable, so a reused view shows nothing stale.
     * adjustViewBounds is switched on first because the max width and height only take effect with
     * it. For example, sizePixels 1200x628 caps the view at 1200 by 628 pixels while keeping the
     * image's aspect ratio.
     */
    protected static void renderImageView(@Nullable ImageView imageView,
                                          @Nullable NativeAdData.AdData.Image image) {
        if (imageView != null) {
            if (image != null) {
                imageView.setVisibility(VISIBLE);
                imageView.setAdjustViewBounds(true);

                if (image.sizePixels != null) {
                    imageView.setMaxWidth(image.sizePixels.width);
                    imageView.setMaxHeight(image.sizePixels.height);
                }

                imageView.setImageDrawable(image.drawable);
            } else {
                imageView.setImageDrawable(null);
                imageView.setVisibility(GONE);
            }
        }
    }

    /**
     * The text is always set, even to null, which clears stale text. Null or empty text makes the
     * view GONE so the layout collapses around it.
     */
    protected static void renderTextView(@Nullable TextView textView, @Nullable CharSequence text) {
        if (textView != null) {
            textView.setText(text);

            int visibility = TextUtils.isEmpty(text) ? GONE : VISIBLE;
            textView.setVisibility(visibility);
        }
    }

    /**
     * A step of 0.1 lets fractional ratings show, and indicator mode blocks user input. For
     * example, scale 5.0 and value 4.3 give 5 stars with 4.3 of them filled. The scale is
     * truncated by the int cast, so 4.9 would give 4 stars.
     */
    public static void renderRatingBarView(RatingBar starRatingView,
                                           @Nullable NativeAdData.AdData.Rating starRating) {
        if (starRatingView != null) {
            starRatingView.setStepSize(0.1f);
            starRatingView.setIsIndicator(true);
            if (starRating != null) {
                starRatingView.setNumStars((int) starRating.scale);
                starRatingView.setRating((float)starRating.value);
                starRatingView.setVisibility(VISIBLE);
            } else {
                starRatingView.setVisibility(GONE);
            }
        }
    }

    /**
     * Calls the one-argument render first, which hides and empties both containers, and then
     * refills them. The supplied adChoiceView replaces the ad-choice icon, which is hidden so only
     * one marker shows. If the container slot is null, the view is not attached and the icon from
     * the base render stays. Adding a view that already has another parent throws
     * IllegalStateException.
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData,
                             @NonNull View adChoiceView,
                             @Nullable View mediaView) {
        renderAdData(adData);

        if (adChoiceContainerView != null) {
            adChoiceContainerView.setVisibility(VISIBLE);
            adChoiceContainerView.removeAllViews();
            adChoiceContainerView.addView(adChoiceView);

            if (adChoiceIconView != null) {
                adChoiceIconView.setVisibility(GONE);
            }
        }

        if (mediaContainerView != null) {
            // With a media view, the cover image is cleared and hidden so the media replaces it.
            // Without one, the container is hidden and the cover image is rendered again from
            // adData.image.
            if (mediaView != null) {
                mediaContainerView.setVisibility(VISIBLE);
                mediaContainerView.removeAllViews();
                mediaContainerView.addView(mediaView);

                if (coverImageView != null) {
                    coverImageView.setImageDrawable(null);
                    coverImageView.setVisibility(GONE);
                }

            } else {
                mediaContainerView.setVisibility(GONE);
                mediaContainerView.removeAllViews();
                renderImageView(coverImageView, adData.image);
            }
        }
    }

    /**
     * Fills image, text and rating slots, then resets both containers to hidden and empty so views
     * from an earlier ad do not linger. The three-argument overload depends on this reset before
     * it adds its own views.
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData) {
        renderImageView(iconView, adData.icon);
        renderImageView(coverImageView, adData.image);
        renderTextView(textView, adData.text);
        renderTextView(titleView, adData.title);
        renderRatingBarView(starRatingView, adData.starRating);

        if (adChoiceIconView != null) {
            if (adData.adChoice != null) {
                adChoiceIconView.setImageDrawable(adData.adChoice.icon.drawable);
                // The listener opens the ad-choice click URL in whatever activity handles
                // ACTION_VIEW for it.
                adChoiceIconView.setOnClickListener(new UrlClickListener(adData.adChoice.clickUrl));
                adChoiceIconView.setVisibility(VISIBLE);
            } else {
                adChoiceIconView.setImageDrawable(null);
                adChoiceIconView.setOnClickListener(null);
                adChoiceIconView.setVisibility(GONE);
            }
        }

        if (adChoiceContainerView != null) {
            adChoiceContainerView.setVisibility(GONE);
            adChoiceContainerView.removeAllViews();
        }

        if (mediaContainerView != null) {
            mediaContainerView.setVisibility(GONE);
            mediaContainerView.removeAllViews();
        }

        if (callToActionView != null) {
            // The ad's own call-to-action wins. Without one, the view keeps whatever it already
            // shows, including an Attributes default or a previous ad's text, and the library
            // string is used only when the view is empty.
            if (!TextUtils.isEmpty(adData.callToAction)) {
                callToActionView.setText(adData.callToAction);
            } else if (TextUtils.isEmpty(callToActionView.getText())) {
                callToActionView.setText(R.string.default_call_to_action_text);
            }
        }

        // Only an empty attribution view gets the library default, so text set earlier through
        // Attributes survives.
        if (adAttributionView != null && TextUtils.isEmpty(adAttributionView.getText())) {
            adAttributionView.setText(R.string.default_ad_attribution_text);
        }
    }

    /**
     * Builds a new list on each call, in the order icon, cover image, title, call-to-action, with
     * unbound slots left out. The list is empty when none of these are bound. Text, rating, media
     * and ad-choice views are never included.
     */
    @NonNull
    public List<View> getClickableViews() {
        ArrayList<View> clickableViews = new ArrayList<>();
        if (iconView != null) {
            clickableViews.add(iconView);
        }
        if (coverImageView != null) {
            clickableViews.add(coverImageView);
        }

        if (titleView != null) {
            clickableViews.add(titleView);
        }

        if (callToActionView != null) {
            clickableViews.add(callToActionView);
        }

        return clickableViews;
    }

    /**
     * Builds its Intent once in the constructor and reuses it for every click.
     */
    private static class UrlClickListener implements View.OnClickListener {
        @NonNull private final Intent intent;

        public UrlClickListener(@NonNull String url) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not
            // an Activity. If no app handles the URI, startActivity throws
            // ActivityNotFoundException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        @Override
        public void onClick(View v) {
            v.getContext().startActivity(intent);
        }
    }
}
