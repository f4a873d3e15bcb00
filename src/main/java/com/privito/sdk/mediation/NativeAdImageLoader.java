/*
 * Fills in the drawables of an AdData by downloading the URLs of its icon, main image and AdChoice
 * icon through a shared image dispatcher, then passes a finished copy to the listener. Each
 * successful download rebuilds the pending AdData with the decoded bitmap and its pixel size, and
 * the download that makes hasAllImages() true delivers the result and clears the pending state.
 * Any failed download clears the pending state, cancels the dispatcher's other requests and
 * reports failure. Each load takes a new loadCount value, and a callback whose value is no longer
 * current returns without touching shared state.
 */
package com.privito.sdk.mediation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.NativeAdData.AdData;
import com.privito.sdk.mediation.NativeAdData.AdData.AdChoice;
import com.privito.sdk.mediation.NativeAdData.AdData.Image;
import com.privito.sdk.mediation.NativeAdData.Setter;
import com.privito.sdk.network.ImageLoaderDispatcher;

@SuppressWarnings("WeakerAccess")
public class NativeAdImageLoader {

    @NonNull
    private final Resources resources;
    @NonNull
    private final ImageLoaderDispatcher imageLoader;
    /**
     * The ad being filled for the current load, or null when no load is in progress, after
     * delivery, after a failure or after cancel().
     */
    @Nullable
    private AdData pendingAdData;
    /**
     * Counts the loads; a callback whose load is no longer the last one does nothing.
     */
    private int loadCount;

    public NativeAdImageLoader(@NonNull Resources resources, @NonNull ImageLoaderDispatcher imageLoader) {
        this.resources = resources;
        this.imageLoader = imageLoader;
    }

    public void load(@NonNull final AdData adData, @NonNull final Listener listener) {
        // The counter is raised before either branch, so an ad that is already complete still
        // makes callbacks of any older load stale.
        final int load = ++loadCount;
        if (adData.hasAllImages()) {
            // An ad whose images all have drawables is delivered as a copy at once, and nothing is
            // downloaded.
            listener.onAllImageLoaded(adData.newBuilder().build());
        } else {
            // A new load replaces any pending one; callbacks still queued from the old load then
            // do nothing.
            pendingAdData = adData;

            // Image.build() keeps only images with a drawable or a non-empty URL, so every image
            // missing its drawable has a URL and gets a request here.
            if (adData.icon != null && !TextUtils.isEmpty(adData.icon.url)) {
                imageLoader.enqueue(adData.icon.url, new ImageLoaderDispatcher.ImageListener() {

                    @Override
                    public void onSuccess(@NonNull final Bitmap icon) {
                        if (load != loadCount) {
                            return;
                        }
                        // A null pending ad here means cancel() ran or this load already ended,
                        // and the success is reported through onFailure().
                        if (pendingAdData == null) {
                            onFailure();
                        } else {
                            // The bitmap becomes the drawable and its pixel size, so a 120 by 80
                            // bitmap gives an icon sized 120 by 80.
                            pendingAdData = pendingAdData.newBuilder().setIcon(new Setter<Image.Builder>() {
                                @NonNull
                                @Override
                                public Image.Builder set(@NonNull Image.Builder builder) {
                                    return toLoadedImage(builder);
                                }

                                @NonNull
                                private Image.Builder toLoadedImage(@NonNull Image.Builder builder) {
                                    return builder
                                            .setDrawable(new BitmapDrawable(resources, icon))
                                            .setSizePixels(
                                                    new Image.SizePixels.Builder()
                                                            .setWidth(icon.getWidth())
                                                            .setHeight(icon.getHeight())
                                            );
                                }
                            }).build();

                            // Each download checks the rebuilt ad, so only the last of the
                            // requested images to arrive delivers it.
                            if (pendingAdData.hasAllImages()) {
                                listener.onAllImageLoaded(pendingAdData.newBuilder().build());
                                pendingAdData = null;
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (load != loadCount) {
                            return;
                        }
                        pendingAdData = null;
                        // Cancelling the dispatcher drops the other queued requests of this load,
                        // so the listener hears the failure only once from them.
                        imageLoader.cancel();
                        listener.onFailedToLoad();
                    }
                });
            }

            if (adData.image != null && !TextUtils.isEmpty(adData.image.url)) {
                imageLoader.enqueue(adData.image.url, new ImageLoaderDispatcher.ImageListener() {

                    @Override
                    public void onSuccess(@NonNull final Bitmap image) {
                        if (load != loadCount) {
                            return;
                        }
                        if (pendingAdData == null) {
                            onFailure();
                        } else {
                            pendingAdData = pendingAdData.newBuilder().setImage(new Setter<Image.Builder>() {
                                @NonNull
                                @Override
                                public Image.Builder set(@NonNull Image.Builder builder) {
                                    return toLoadedImage(builder);
                                }

                                @NonNull
                                private Image.Builder toLoadedImage(@NonNull Image.Builder builder) {
                                    return builder
                                            .setDrawable(new BitmapDrawable(resources, image))
                                            .setSizePixels(
                                                    new Image.SizePixels.Builder()
                                                            .setWidth(image.getWidth())
                                                            .setHeight(image.getHeight())
                                            );
                                }
                            }).build();

                            if (pendingAdData.hasAllImages()) {
                                listener.onAllImageLoaded(pendingAdData.newBuilder().build());
                                pendingAdData = null;
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (load != loadCount) {
                            return;
                        }
                        pendingAdData = null;
                        imageLoader.cancel();
                        listener.onFailedToLoad();
                    }
                });
            }

            if (adData.adChoice != null && !TextUtils.isEmpty(adData.adChoice.icon.url)) {
                imageLoader.enqueue(adData.adChoice.icon.url, new ImageLoaderDispatcher.ImageListener() {

                    @Override
                    public void onSuccess(@NonNull final Bitmap icon) {
                        if (load != loadCount) {
                            return;
                        }
                        if (pendingAdData == null) {
                            onFailure();
                        } else {
                            // The AdChoice icon sits two builders deep, so the AdChoice setter
                            // hands its builder to a nested icon setter that applies the bitmap.
                            pendingAdData = pendingAdData.newBuilder().setAdChoice(new Setter<AdChoice.Builder>() {
                                @NonNull
                                @Override
                                public AdChoice.Builder set(@NonNull AdChoice.Builder builder) {
                                    return toLoadedAdChoice(builder);
                                }

                                private AdChoice.Builder toLoadedAdChoice(@NonNull AdChoice.Builder builder) {
                                    return builder.setIcon(new Setter<Image.Builder>() {
                                        @NonNull
                                        @Override
                                        public Image.Builder set(@NonNull Image.Builder builder) {
                                            return toLoadedImage(builder);
                                        }

                                        @NonNull
                                        private Image.Builder toLoadedImage(@NonNull Image.Builder builder) {
                                            return builder
                                                    .setDrawable(new BitmapDrawable(resources, icon))
                                                    .setSizePixels(
                                                            new Image.SizePixels.Builder()
                                                                    .setWidth(icon.getWidth())
                                                                    .setHeight(icon.getHeight())
                                                    );
                                        }
                                    });
                                }
                            }).build();

                            if (pendingAdData.hasAllImages()) {
                                listener.onAllImageLoaded(pendingAdData.newBuilder().build());
                                pendingAdData = null;
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (load != loadCount) {
                            return;
                        }
                        pendingAdData = null;
                        imageLoader.cancel();
                        listener.onFailedToLoad();
                    }
                });
            }
        }
    }

    /**
     * Stops the current load without raising loadCount; callbacks of that load that still arrive
     * find no pending ad.
     */
    public void cancel() {
        pendingAdData = null;
        imageLoader.cancel();
    }

    /**
     * Gets either a complete AdData whose images all have drawables, or a failure.
     */
    public interface Listener {

        void onAllImageLoaded(@NonNull AdData adData);

        void onFailedToLoad();
    }
}
