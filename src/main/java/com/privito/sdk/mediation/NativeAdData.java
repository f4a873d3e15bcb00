/*
 * Holds one native ad as three immutable parts: the content to show (text, images, rating,
 * AdChoice), the click and impression tracking URLs, and an optional click destination. Each part
 * is built from JSON, either a JSONObject or a map of JSON strings keyed "native", "callbacks",
 * "url" and "adChoice", or copied from an existing value through newBuilder(). A builder holds
 * nested builders, and the Setter callbacks let a caller edit one nested builder in place,
 * creating an empty one first if there is none. Every build() drops a part that lacks its required
 * fields by returning null instead of a half-filled object.
 */
package com.privito.sdk.mediation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from Builder.build(), which returns null unless both the ad data and the
 * callbacks are present, so the two non-null fields always hold.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class NativeAdData {

    /**
     * The basic Native Ad Data. Contains the main controls and visuals to display.
     */
    @NonNull
    public final AdData adData;

    /**
     * Collection of click and impression urls.
     */
    @NonNull
    public final Callbacks callbacks;

    /**
     * URL to open on ad click.
     * Can be null if onClick should not do anything.
     */
    @Nullable
    public final ClickUrl clickUrl;

    private NativeAdData(
            @NonNull AdData adData,
            @NonNull Callbacks callbacks,
            @Nullable ClickUrl clickUrl
    ) {
        this.adData = adData;
        this.callbacks = callbacks;
        this.clickUrl = clickUrl;
    }

    @NonNull
    public Builder newBuilder() {
        // The builder starts from copies of the parts, so editing and rebuilding it leaves this
        // instance unchanged.
        return new Builder(this);
    }

    // With no click URL the click does nothing; ClickUrl.Builder yields null when both of its URLs
    // are empty.
    public void openDestinationUrl(@NonNull Context context) {
        if (clickUrl != null) {
            clickUrl.openDestinationUrl(context);
        }
    }

    // Tracking URLs reported on click and on impression; both lists are never null and may be
    // empty.
    public static class Callbacks {

        @NonNull
        public final List<String> clickUrls;
        @NonNull
        public final List<String> impressionUrls;

        private Callbacks(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
            // Wrapped read-only so callers holding this object cannot add or remove URLs.
            this.clickUrls = Collections.unmodifiableList(clickUrls);
            this.impressionUrls = Collections.unmodifiableList(impressionUrls);
        }

        @NonNull
        public Builder newBuilder() {
            return new Builder(this);
        }

        /**
         * Collects one URL list; a builder that never received a list builds an empty one.
         */
        public static class ListBuilder {

            @Nullable
            private List<String> urls;

            public ListBuilder() {
            }

            public ListBuilder(@NonNull List<String> urls) {
                // Copied into a new ArrayList because the origin lists are read-only views.
                this.urls = new ArrayList<>(urls);
            }

            /**
             * Only non-empty entries are kept, so ["a", "", "b"] builds [a, b]; the capacity is
             * the full array length even when entries are dropped.
             */
            public ListBuilder(@NonNull JSONArray jsonArray) {
                final int length = jsonArray.length();
                urls = new ArrayList<>(length);

                for (int i = 0; i < length; i++) {
                    String url = jsonArray.optString(i, null);
                    if (!TextUtils.isEmpty(url)) {
                        this.urls.add(url);
                    }
                }
            }

            @NonNull
            public List<String> build() {
                // Falls back to a shared empty list rather than null so Callbacks can wrap the
                // result directly.
                return urls == null ? Collections.<String>emptyList() : urls;
            }
        }

        public static class Builder {

            @Nullable
            private ListBuilder clickUrlsBuilder;
            @Nullable
            private ListBuilder impressionUrlsBuilder;

            public Builder(
                    @NonNull Callbacks origin
            ) {
                clickUrlsBuilder = new ListBuilder(origin.clickUrls);
                impressionUrlsBuilder = new ListBuilder(origin.impressionUrls);
            }

            /**
             * Reads the arrays under "click" and "impression"; a missing or non-array key leaves
             * that builder null, which build() turns into an empty list.
             */
            public Builder(@NonNull JSONObject json) {
                if (json.optJSONArray("click") != null) {
                    clickUrlsBuilder = new ListBuilder(json.optJSONArray("click"));
                }
                if (json.optJSONArray("impression") != null) {
                    impressionUrlsBuilder = new ListBuilder(json.optJSONArray("impression"));
                }
            }

            @NonNull
            public Callbacks build() {
                // Missing list builders are filled in here, so a Callbacks built from JSON without
                // either key still has two empty lists.
                if (clickUrlsBuilder == null) {
                    clickUrlsBuilder = new ListBuilder();
                }
                if (impressionUrlsBuilder == null) {
                    impressionUrlsBuilder = new ListBuilder();
                }
                return new Callbacks(
                        clickUrlsBuilder.build(),
                        impressionUrlsBuilder.build()
                );
            }
        }
    }

    // Click destination with a primary URL and a second URL tried when the first cannot be used.
    public static class ClickUrl {

        @Nullable
        private final String directUrl;
        @Nullable
        private final String fallbackUrl;

        @VisibleForTesting
        ClickUrl(
                @Nullable String directUrl,
                @Nullable String fallbackUrl
        ) {
            this.directUrl = directUrl;
            this.fallbackUrl = fallbackUrl;
        }

        @Nullable
        private static Intent buildViewIntent(@NonNull String url) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
            // Activity, such as the application context.
            return new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        public void openDestinationUrl(@NonNull Context context) {
            // The direct URL wins when non-empty; with direct "" and fallback "f" the intent opens
            // "f".
            final String url = TextUtils.isEmpty(directUrl) ? fallbackUrl : directUrl;
            // With both URLs empty no intent is started.
            if (!TextUtils.isEmpty(url))
                try {
                    // ActivityNotFoundException means no installed app can view this URI, and the
                    // catch below then tries the fallback URL.
                    context.startActivity(buildViewIntent(url));
                } catch (ActivityNotFoundException e) {
                    //try for fallback; with no app for it either the click opens nothing
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        try {
                            context.startActivity(buildViewIntent(fallbackUrl));
                        } catch (ActivityNotFoundException ignore) { }
                    }
                }
        }

        @NonNull
        public Builder newBuilder() {
            return new Builder(this);
        }

        public static class Builder {

            @Nullable
            private final String directUrl;
            @Nullable
            private final String fallbackUrl;

            public Builder(@NonNull ClickUrl origin) {
                directUrl = origin.directUrl;
                fallbackUrl = origin.fallbackUrl;
            }

            public Builder(@NonNull JSONObject json) {
                // Reads the "direct" and "fallback" keys; a missing key stays null.
                directUrl = json.optString("direct", null);
                fallbackUrl = json.optString("fallback", null);
            }

            @Nullable
            public ClickUrl build() {
                // Returns null when neither URL is usable, so NativeAdData.clickUrl is null
                // exactly when a click has nowhere to go.
                return TextUtils.isEmpty(directUrl) && TextUtils.isEmpty(fallbackUrl) ? null : new ClickUrl(directUrl, fallbackUrl);
            }
        }
    }

    // Display content of the ad; every field is optional and is null when its builder produced
    // nothing.
    public static class AdData {

        @Nullable
        public final Image image;
        @Nullable
        public final Image icon;
        @Nullable
        public final String text;
        @Nullable
        public final String title;
        @Nullable
        public final String callToAction;
        @Nullable
        public final Rating starRating;
        @Nullable
        public final AdChoice adChoice;

        private AdData(
                @Nullable Image image,
                @Nullable Image icon,
                @Nullable String text,
                @Nullable String title,
                @Nullable String callToAction,
                @Nullable Rating starRating,
                @Nullable AdChoice adChoice
        ) {
            this.image = image;
            this.icon = icon;
            this.text = text;
            this.title = title;
            this.callToAction = callToAction;
            this.starRating = starRating;
            this.adChoice = adChoice;
        }

        @NonNull
        public Builder newBuilder() {
            return new Builder(this);
        }

        /**
         * True when every image that is present already has a drawable; an absent image counts as
         * loaded. An icon with a URL but no drawable makes this false, and an ad with no images at
         * all makes it true.
         */
        public boolean hasAllImages() {
            return (icon == null || icon.drawable != null)
                    && (image == null || image.drawable != null)
                    && (adChoice == null || adChoice.icon.drawable != null);
        }

        /**
         * One image, known by its URL, by a decoded drawable, or by both, with an optional pixel
         * size.
         */
        public static class Image {

            @Nullable
            public final String url;
            @Nullable
            public final Drawable drawable;
            @Nullable
            public final SizePixels sizePixels;

            private Image(
                    @Nullable String url,
                    @Nullable Drawable drawable,
                    @Nullable SizePixels sizePixels
            ) {
                this.url = url;
                this.drawable = drawable;
                this.sizePixels = sizePixels;
            }

            @NonNull
            public Builder newBuilder() {
                return new Builder(this);
            }

            public static class Builder {

                @Nullable
                private String url;
                @Nullable
                private Drawable drawable;
                @Nullable
                private SizePixels.Builder sizePixelsBuilder;

                public Builder() {
                }

                public Builder(@NonNull Image origin) {
                    this.url = origin.url;
                    this.drawable = origin.drawable;
                    // The size is copied through its own builder so the new Image does not depend
                    // on the builder of the old one.
                    this.sizePixelsBuilder = origin.sizePixels == null ? null : origin.sizePixels.newBuilder();
                }

                @NonNull
                public Builder setUrl(@Nullable String url) {
                    this.url = url;
                    return this;
                }


                @NonNull
                public Builder setDrawable(@Nullable Drawable drawable) {
                    this.drawable = drawable;
                    return this;
                }

                @NonNull
                public Builder setSizePixels(@Nullable SizePixels.Builder builder) {
                    this.sizePixelsBuilder = builder;
                    return this;
                }

                @Nullable
                public Image build() {
                    // An image needs a drawable or a non-empty URL; otherwise build() yields null
                    // and the enclosing field is null.
                    return drawable != null || !TextUtils.isEmpty(url)
                            ? new Image(url, drawable, sizePixelsBuilder != null ? sizePixelsBuilder.build() : null)
                            : null;
                }
            }

            public static final class SizePixels {

                public final int width;
                public final int height;

                public SizePixels(int width, int height) {
                    this.width = width;
                    this.height = height;
                }

                @SuppressWarnings({"NumericCastThatLosesPrecision", "FloatCastThatLosesPrecision"})
                public float getAspectRatio() {
                    // Width divided by height, with 1 when the height is zero; 300 by 250 gives
                    // 1.2.
                    return height != 0 ? (float) width / height : 1f;
                }

                @NonNull
                public Builder newBuilder() {
                    return new Builder(this);
                }

                public static class Builder {

                    @Nullable
                    private Integer width;
                    @Nullable
                    private Integer height;

                    public Builder() {
                    }

                    private Builder(@NonNull SizePixels origin) {
                        width = origin.width;
                        height = origin.height;
                    }

                    @NonNull
                    public Builder setWidth(@Nullable Integer width) {
                        this.width = width;
                        return this;
                    }

                    @NonNull
                    public Builder setHeight(@Nullable Integer height) {
                        this.height = height;
                        return this;
                    }

                    @Nullable
                    public SizePixels build() {
                        // A size exists only when both sides were set; one missing side yields
                        // null.
                        return width == null || height == null ? null : new SizePixels(width, height);
                    }
                }
            }
        }

        /**
         * Star rating as a value on a scale.
         */
        public static class Rating {

            public final double value;
            public final double scale;

            private Rating(double value, double scale) {
                this.value = value;
                this.scale = scale;
            }

            public Builder newBuilder() {
                return new Builder(this);
            }

            public static class Builder {

                @Nullable
                private Double value;
                @Nullable
                private Double scale;

                private Builder(@NonNull Rating origin) {
                    this.value = origin.value;
                    this.scale = origin.scale;
                }

                public Builder() {
                }

                @NonNull
                public Builder setValue(@Nullable Double value) {
                    this.value = value;
                    return this;
                }

                @NonNull
                public Builder setScale(@Nullable Double scale) {
                    this.scale = scale;
                    return this;
                }

                @Nullable
                public Rating build() {
                    // The value is required; a missing scale defaults to 5, so a value of 4.2 with
                    // no scale builds 4.2 out of 5.
                    return value != null ? new Rating(value, scale == null ? 5d : scale) : null;
                }
            }
        }

        /**
         * AdChoices badge: an icon, an optional caption and the URL its tap leads to.
         */
        public static class AdChoice {

            @NonNull
            public final Image icon;
            @Nullable
            public final String iconCaption;
            @NonNull
            public final String clickUrl;

            private AdChoice(@NonNull Image icon, @Nullable String iconCaption, @NonNull String clickUrl) {
                this.icon = icon;
                this.iconCaption = iconCaption;
                this.clickUrl = clickUrl;
            }

            @NonNull
            public Builder newBuilder() {
                return new Builder(this);
            }

            public static class Builder {

                @Nullable
                private Image.Builder iconBuilder;
                @Nullable
                private String iconCaption;
                @Nullable
                private String clickUrl;

                public Builder() {
                }

                public Builder(@NonNull AdChoice origin) {
                    iconBuilder = origin.icon.newBuilder();
                    iconCaption = origin.iconCaption;
                    clickUrl = origin.clickUrl;
                }

                /**
                 * Reads "icon", "iconCaption" and "clickUrl"; the icon key becomes an Image
                 * builder holding only the URL.
                 */
                public Builder(@NonNull JSONObject json) {
                    if (json.optString("icon", null) != null) {
                        iconBuilder = new Image.Builder().setUrl(json.optString("icon", null));
                    }
                    iconCaption = json.optString("iconCaption", null);
                    clickUrl = json.optString("clickUrl", null);
                }

                @NonNull
                public Builder setIcon(@NonNull Setter<Image.Builder> setter) {
                    // Creates an empty icon builder when there is none, hands it to the setter and
                    // keeps whatever builder the setter returns.
                    this.iconBuilder = this.iconBuilder == null ? new Image.Builder() : this.iconBuilder;
                    this.iconBuilder = setter.set(this.iconBuilder);
                    return this;
                }

                @NonNull
                public Builder setIconCaption(@Nullable String iconCaption) {
                    this.iconCaption = iconCaption;
                    return this;
                }

                @NonNull
                public Builder setClickUrl(@Nullable String clickUrl) {
                    this.clickUrl = clickUrl;
                    return this;
                }

                @Nullable
                public AdChoice build() {
                    // An AdChoice needs both a usable icon and a non-empty click URL; if either is
                    // missing build() yields null and AdData.adChoice is null.
                    final Image image = iconBuilder == null ? null : iconBuilder.build();
                    return image != null && !TextUtils.isEmpty(clickUrl)
                            ? new AdChoice(image, iconCaption, clickUrl)
                            : null;
                }
            }
        }

        public static class Builder {

            @Nullable
            private Image.Builder imageBuilder;
            @Nullable
            private Image.Builder iconBuilder;
            @Nullable
            private String text;
            @Nullable
            private String title;
            @Nullable
            private String callToAction;
            @Nullable
            private Rating.Builder ratingBuilder;
            @Nullable
            private AdChoice.Builder adChoiceBuilder;

            public Builder() {
            }

            public Builder(@NonNull AdData origin) {
                imageBuilder = origin.image == null ? null : origin.image.newBuilder();
                iconBuilder = origin.icon == null ? null : origin.icon.newBuilder();
                text = origin.text;
                title = origin.title;
                callToAction = origin.callToAction;
                ratingBuilder = origin.starRating == null ? null : origin.starRating.newBuilder();
                adChoiceBuilder = origin.adChoice != null ? origin.adChoice.newBuilder() : null;
            }

            /**
             * Reads "image", "icon", "text", "title", "callToActionTitle" and "starRating"; the
             * image and icon keys become Image builders holding only the URL.
             */
            public Builder(@NonNull JSONObject json) {
                if (json.optString("image", null) != null) {
                    imageBuilder = new Image.Builder().setUrl(json.optString("image", null));
                }
                if (json.optString("icon", null) != null) {
                    iconBuilder = new Image.Builder().setUrl(json.optString("icon", null));
                }
                text = json.optString("text", null);
                title = json.optString("title", null);
                callToAction = json.optString("callToActionTitle", null);
                // -1 marks a missing or non-numeric rating, so a stored rating of exactly -1 is
                // also treated as absent; the scale is left to its default of 5.
                if (json.optDouble("starRating", -1) != -1) {
                    ratingBuilder = new Rating.Builder().setValue(json.optDouble("starRating"));
                }
            }

            @NonNull
            public Builder setImage(@NonNull Setter<Image.Builder> setter) {
                this.imageBuilder = this.imageBuilder == null ? new Image.Builder() : this.imageBuilder;
                this.imageBuilder = setter.set(this.imageBuilder);
                return this;
            }

            @NonNull
            public Builder setIcon(@NonNull Setter<Image.Builder> setter) {
                this.iconBuilder = this.iconBuilder == null ? new Image.Builder() : this.iconBuilder;
                this.iconBuilder = setter.set(this.iconBuilder);
                return this;
            }

            @NonNull
            public Builder setText(@Nullable String text) {
                this.text = text;
                return this;
            }

            @NonNull
            public Builder setTitle(@Nullable String title) {
                this.title = title;
                return this;
            }

            @NonNull
            public Builder setCallToAction(@Nullable String callToAction) {
                this.callToAction = callToAction;
                return this;
            }

            @NonNull
            public Builder setStarRating(@NonNull Setter<Rating.Builder> setter) {
                this.ratingBuilder = this.ratingBuilder == null ? new Rating.Builder() : this.ratingBuilder;
                this.ratingBuilder = setter.set(this.ratingBuilder);
                return this;
            }

            /**
             * Replaces the whole AdChoice builder; passing null removes the AdChoice from the next
             * build.
             */
            @NonNull
            public Builder setAdChoice(@Nullable AdChoice.Builder adChoiceBuilder) {
                this.adChoiceBuilder = adChoiceBuilder;
                return this;
            }

            /**
             * Edits the current AdChoice builder, starting from an empty one when none is set.
             */
            @NonNull
            public Builder setAdChoice(@NonNull Setter<AdChoice.Builder> setter) {
                this.adChoiceBuilder = this.adChoiceBuilder == null ? new AdChoice.Builder() : this.adChoiceBuilder;
                this.adChoiceBuilder = setter.set(this.adChoiceBuilder);
                return this;
            }

            @NonNull
            public AdData build() {
                // AdData itself is always built; each nested part is null when its builder is
                // absent or its own build() rejects it.
                return new AdData(
                        imageBuilder == null ? null : imageBuilder.build(),
                        iconBuilder == null ? null : iconBuilder.build(),
                        text,
                        title,
                        callToAction,
                        ratingBuilder == null ? null : ratingBuilder.build(),
                        adChoiceBuilder == null ? null : adChoiceBuilder.build()
                );
            }
        }
    }

    // Assembles a NativeAdData from JSON, from string extras or from a copy of an existing
    // instance.
    public static class Builder {

        @Nullable
        private AdData.Builder adDataBuilder;
        @Nullable
        private Callbacks.Builder callbacksBuilder;
        @Nullable
        private ClickUrl.Builder clickUrlBuilder;

        private Builder(
                @NonNull NativeAdData origin
        ) {
            adDataBuilder = origin.adData.newBuilder();
            callbacksBuilder = origin.callbacks.newBuilder();
            clickUrlBuilder = origin.clickUrl == null ? null : origin.clickUrl.newBuilder();
        }

        /**
         * Each of "native", "callbacks" and "url" must be a JSON object; a missing key leaves its
         * builder null.
         */
        public Builder(@NonNull JSONObject json) {
            if (json.optJSONObject("native") != null) {
                adDataBuilder = new AdData.Builder(json.optJSONObject("native"));
            }
            if (json.optJSONObject("callbacks") != null) {
                callbacksBuilder = new Callbacks.Builder(json.optJSONObject("callbacks"));
            }
            if (json.optJSONObject("url") != null) {
                clickUrlBuilder = new ClickUrl.Builder(json.optJSONObject("url"));
            }

            // adChoice comes as a separate object; place it into adData, if there is one.
            if (adDataBuilder != null && json.optJSONObject("adChoice") != null) {
                adDataBuilder.setAdChoice(new AdData.AdChoice.Builder(json.optJSONObject("adChoice")));
            }
        }

        /**
         * Each map value is a JSON string parsed in the order shown. A parse error stops the
         * remaining steps but keeps the parts already read: a valid "native" with malformed
         * "callbacks" leaves callbacks null, so build() returns null.
         */
        public Builder(@NonNull Map<String, String> extras) {
            try {
                if (extras.get("native") != null) {
                    adDataBuilder = new AdData.Builder(new JSONObject(extras.get("native")));
                }
                if (extras.get("callbacks") != null) {
                    callbacksBuilder = new Callbacks.Builder(new JSONObject(extras.get("callbacks")));
                }
                if (extras.get("url") != null) {
                    clickUrlBuilder = new ClickUrl.Builder(new JSONObject(extras.get("url")));
                }

                // adChoice comes as a separate object; place it into adData, if there is one.
                if (adDataBuilder != null && extras.get("adChoice") != null) {
                    adDataBuilder.setAdChoice(new AdData.AdChoice.Builder(new JSONObject(extras.get("adChoice"))));
                }
            } catch (JSONException ignore) { }
        }

        @NonNull
        public Builder setAdData(@NonNull AdData adData) {
            // Stores a builder copy, so later edits through this builder do not touch the passed
            // instance.
            this.adDataBuilder = adData.newBuilder();
            return this;
        }

        @NonNull
        public Builder setAdData(@NonNull Setter<AdData.Builder> setter) {
            // Starts from an empty ad data builder when none is set, then keeps the builder the
            // setter returns.
            this.adDataBuilder = this.adDataBuilder == null ? new AdData.Builder() : this.adDataBuilder;
            this.adDataBuilder = setter.set(this.adDataBuilder);
            return this;
        }

        @Nullable
        public NativeAdData build() {
            // Ad data and callbacks are both required; the click URL is optional and may still
            // build to null.
            return adDataBuilder == null || callbacksBuilder == null ? null : new NativeAdData(
                    adDataBuilder.build(),
                    callbacksBuilder.build(),
                    clickUrlBuilder == null ? null : clickUrlBuilder.build()
            );
        }
    }

    // Receives the current or a new empty nested builder and returns the builder to store, which
    // is usually the same one after its setters have run.
    public interface Setter<T> {

        T set(@NonNull T value);
    }
}
