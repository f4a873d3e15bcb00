package com.privito.sdk.banner;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mediation.StandaloneVisibilityChecker;
import com.privito.sdk.mediation.VisibilityOptions;
import com.privito.sdk.mediation.VisibilityTracker;
import com.privito.sdk.network.AdLoader;
import com.privito.sdk.network.HandshakeLoader;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Banner adapter for providing native ads mixed within some list
 * of different items.
 * <p>
 * Usage does not differ from the other adapters. Simplest approach is
 * to create adapter by using {@link StreamAdAdapter.Builder}.
 * <pre>
 * {@code
 *  StreamAdAdapter adsAdapter = new StreamAdAdapter.Builder()
 *      .setAdapter(contentAdapter)
 *      .setAdUnitId("YOUR_AD_UNIT_ID")
 *      .setViewBuilder(MyView.BUILDER)
 *      .build(context);
 * }
 * </pre>
 * When you have instance of the adapter you should do same calls to the adapter
 * as you do for the original adapter you had.
 *
 * @see com.privito.sdk.banner.NativeAdView for information about custom layout
 */
public class StreamAdAdapter extends PlacementAdapter implements AdLoader.LoadCallback {
    @NonNull
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    @NonNull
    private final NativeAdView.Builder adViewBuilder;
    @Nullable
    private final NativeAdView.Attributes adViewAttributes;
    @Nullable
    private final AdEventCallback eventCallback;
    @NonNull
    private final Context context;
    @NonNull
    private final PlacementManager placementManager;
    @NonNull
    private final VisibilityTracker visibilityTracker;
    @NonNull
    private final WeakHashMap<View, Integer> viewPositions;
    @NonNull
    private final WeakHashMap<String, Integer> idPositions;
    @NonNull
    private final BannerConfig bannerConfig;
    @NonNull
    private final AdLoader.Loadable loadable;
    @NonNull
    private static final VisibilityOptions visibilityOptions = new VisibilityOptions(1);
    @NonNull
    private static final StandaloneVisibilityChecker visibilityChecker = new StandaloneVisibilityChecker();
    @Nullable
    private AdLoader loader;

    @VisibleForTesting
    StreamAdAdapter(@NonNull Context context,
                    @NonNull BaseAdapter adapter,
                    @NonNull String adUnitId,
                    @NonNull NativeAdView.Builder adViewBuilder,
                    @Nullable NativeAdView.Attributes adViewAttributes,
                    @NonNull VisibilityTracker visibilityTracker,
                    @NonNull PlacementManager placementManager,
                    @Nullable AdEventCallback eventCallback) {
        super(adapter);
        this.context = context;
        this.adViewBuilder = adViewBuilder;
        this.adViewAttributes = adViewAttributes;
        this.eventCallback = eventCallback;
        this.visibilityTracker = visibilityTracker;
        this.placementManager = placementManager;
        // Weak keys let views and ids that are no longer referenced drop out of these maps without
        // being removed explicitly.
        this.viewPositions = new WeakHashMap<>();
        this.idPositions = new WeakHashMap<>();
        this.bannerConfig = new BannerConfig(adUnitId, BannerType.NATIVE);
        this.loadable = new HandshakeLoader(context, bannerConfig);

        // Only visible views matter here; invisible views are left out of the visible range
        // computed below.
        visibilityTracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews,
                                            @NonNull List<View> invisibleViews) {
                updateVisibleRange(visibleViews);
            }
        });

        // A change in ad placement shifts every position after it, so all placed-data observers
        // are told the whole data set changed.
        placementManager.setListener(new PlacementManager.PlacementListener() {
            @Override
            public void onPlacementsChanged() {
                // We need to notify that all dataset is changed
                dataSetObservable.notifyChanged();
            }
        });

        registerObservers();
    }

    /**
     * Instantiates a new adapter for mixing native ads.
     *
     * @param context          context
     * @param adapter          source adapter
     * @param adUnitId         ad unit id
     * @param adViewBuilder    the view builder that produces views for bind of the
     *                         adapter
     * @param adViewAttributes overrides for attributes that view will be inflated with
     * @param eventCallback    the logging callback for ad events
     */
    protected StreamAdAdapter(@NonNull Context context,
                              @NonNull BaseAdapter adapter,
                              @NonNull String adUnitId,
                              @NonNull NativeAdView.Builder adViewBuilder,
                              @Nullable NativeAdView.Attributes adViewAttributes,
                              @Nullable AdEventCallback eventCallback) {
        this(context,
                adapter,
                adUnitId,
                adViewBuilder,
                adViewAttributes,
                VisibilityTracker.build(context),
                new PlacementManager(new NativeAdQueue(context, adUnitId, eventCallback)),
                eventCallback);
    }

    /**
     * Clears click listeners on the group and on every descendant, recursing into nested groups,
     * so a reused view keeps no handlers from an earlier ad.
     */
    private static void clearClickListeners(@NonNull final ViewGroup viewGroup) {
        viewGroup.setOnClickListener(null);
        for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                child.setOnClickListener(null);
            }
        }
    }

    /**
     * Must be called from the {@link android.app.Activity#onPause()}
     */
    @UiThread
    public void onActivityPaused() {
        placementManager.onPause();
    }

    /**
     * Must be called from the {@link android.app.Activity#onResume()}
     */
    @UiThread
    public void onActivityResumed() {
        placementManager.onResume();
    }

    /**
     * Must be called from the {@link android.app.Activity#onDestroy()}
     */
    @UiThread
    public void onActivityDestroyed() {
        // The loader is released and cleared so a later loadAd creates a new one through
        // getLoader.
        if (loader != null) {
            loader.release();
            loader = null;
        }
        visibilityTracker.destroy();
        placementManager.onDestroy();
    }

    /**
     * Loads the advertisements.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        // The handshake loads in the background and its result sets the position filter in
        // onLoadCompleted; placement starts at once without waiting for it.
        getLoader().startLoading(loadable, StreamAdAdapter.this);
        placementManager.start();
    }

    @Override
    public void onLoadCompleted(@NonNull AdLoader.Loadable loadable) {
        // This cast holds because the only loadable ever passed to startLoading is the
        // HandshakeLoader built in the constructor.
        placementManager.setPositionFilter(((HandshakeLoader) loadable).getAdPositioning());
    }

    @Override
    public void onLoadCanceled(@NonNull AdLoader.Loadable loadable) {
    }

    @Override
    public void onLoadError(@NonNull AdLoader.Loadable loadable, IOException exception) {
        // Every load error is reported to the callback as ResponseStatus.ERROR, whatever the
        // exception was.
        if (eventCallback != null) {
            eventCallback.onAdFailed(ResponseStatus.ERROR);
        }
    }

    @NonNull
    private AdLoader getLoader() {
        if (loader == null) {
            loader = new AdLoader("Privito_StreamAdAdapter_Loader");
        }
        return loader;
    }

    @Override
    public void registerPlacedDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void setOriginalCount(int originalCount) {
        placementManager.setOriginalCount(originalCount);
    }

    @Override
    public int getAdjustedCount(int originalCount) {
        return placementManager.getAdjustedCount(originalCount);
    }

    @Override
    public int getOriginalPosition(int position) {
        return placementManager.getOriginalPosition(position);
    }

    @Override
    public boolean isPlacedPosition(int position) {
        return placementManager.isPlacedPosition(position);
    }

    @Nullable
    @Override
    public Object getPlacedItem(int position) {
        return placementManager.getPlacedAd(position);
    }

    @Override
    public long getPlacedItemId(int position) {
        final Object placedItem = getPlacedItem(position);
        // Ad rows get negative ids derived from the ad object's identity hash so they stay apart
        // from the wrapped adapter's ids, which are usually non-negative; a missing ad gives 0.
        return placedItem != null ? -System.identityHashCode(placedItem) : 0L;
    }

    @Override
    public View getPlacedView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        final NativeAd nativeAd = placementManager.getPlacedAd(position);
        if (nativeAd == null) {
            return null;
        }
        NativeAdView adView = null;
        if (convertView instanceof NativeAdView) {
            adView = (NativeAdView) convertView;
            // A recycled view that already shows this ad id is returned unchanged, so the ad is
            // neither rendered again nor given new listeners.
            if (nativeAd.id.equals(adView.adId)) {
                return adView;
            }
        }
        // Without a recycled view, if this ad id was rendered before, look for the view that still
        // holds it among the bound views and reuse that view instead of rendering a second copy.
        if (adView == null && idPositions.containsKey(nativeAd.id)) {
            int pos = idPositions.get(nativeAd.id);
            // The position is only used as a quick check; the loop below matches views by ad id,
            // not by position.
            if (viewPositions.containsValue(pos)) {
                for (View v : viewPositions.keySet()) {
                    if (v instanceof NativeAdView) {
                        NativeAdView aView = (NativeAdView) v;
                        if (nativeAd.id.equals(aView.adId)) {
                            return v;
                        }
                    }
                }
            }
        }
        // A new view is built only when there is no recycled NativeAdView; a recycled view showing
        // another ad first has its click listeners cleared, so the old ad's handlers never fire
        // for the new ad.
        if (adView == null) {
            adView = adViewBuilder.createAdView(context, parent, adViewAttributes);
        } else {
            clearClickListeners(adView);
        }
        nativeAd.renderAdView(adView);
        adView.adId = nativeAd.id;
        // Records where this ad id was last placed; updateVisibleRange prunes these entries once
        // more than 10 are kept.
        idPositions.put(nativeAd.id, position);
        return adView;
    }

    @Override
    public void onBindView(@NonNull View resultView, int position) {
        viewPositions.put(resultView, position);
        visibilityTracker.addView(resultView, StreamAdAdapter.visibilityChecker,
                StreamAdAdapter.visibilityOptions);
    }

    @Override
    public boolean isViewInstantiated(@Nullable View view) {
        return view instanceof NativeAdView;
    }

    @Override
    public int getPlacedItemViewType() {
        // All ad rows share one view type, which matches the single placed type reported below.
        return 1;
    }

    @Override
    public int getPlacedViewTypeCount() {
        return 1;
    }

    private void updateVisibleRange(@NonNull List<View> visibleViews) {
        // Pruning starts only above 10 tracked ids, so small lists never pay for the scan.
        if (idPositions.size() > 10) {
            pruneHiddenEntries(visibleViews);
        }
        // If no visible view has a known position, the range passed on is MAX_VALUE to 1, which is
        // empty.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (View view : visibleViews) {
            Integer pos = viewPositions.get(view);
            if (pos != null) {
                min = Math.min(pos, min);
                max = Math.max(pos, max);
            }
        }
        // The end is exclusive: with visible positions 3 and 7 the range passed on is 3 to 8.
        placementManager.updateVisibleRange(min, max + 1);
    }

    /**
     * Removes the ids whose recorded position belongs to no currently visible view, so only ads on
     * screen stay in idPositions.
     */
    private void pruneHiddenEntries(@NonNull List<View> visibleViews) {
        Set<Integer> invalidPositions = new HashSet<>(idPositions.values());
        for (View view : visibleViews) {
            Integer pos = viewPositions.get(view);
            if (pos != null) {
                invalidPositions.remove(pos);
            }
        }
        // Matching ids are collected first and removed afterwards, because removing them inside
        // the entrySet loop would break the iteration.
        Set<String> prunedIds = new HashSet<>(invalidPositions.size());
        for (Map.Entry<String, Integer> entry : idPositions.entrySet()) {
            if (invalidPositions.contains(entry.getValue())) {
                prunedIds.add(entry.getKey());
            }
        }
        for (String id : prunedIds) {
            idPositions.remove(id);
        }
    }

    /**
     * Builder for the adapter.
     */
    public static class Builder {
        @Nullable
        private BaseAdapter adapter;
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        private NativeAdView.Attributes adViewAttributes;
        @Nullable
        private AdEventCallback eventCallback;

        /**
         * Sets the source adapter.
         *
         * @param adapter source adapter to wrap
         * @return this builder
         */
        @NonNull
        public StreamAdAdapter.Builder setAdapter(@Nullable BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Sets the ad unit id.
         *
         * @param adUnitId ad unit id
         * @return this builder
         */
        @NonNull
        public StreamAdAdapter.Builder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * Sets view builder.
         *
         * @param adViewBuilder builder for creating ad views
         * @return this builder
         * @see NativeAdView.Builder
         */
        @NonNull
        public StreamAdAdapter.Builder setViewBuilder(@Nullable NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }

        /**
         * Sets the view builder and its attributes together; passing null attributes clears any
         * set earlier.
         */
        @NonNull
        public StreamAdAdapter.Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder,
                                                        @Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewBuilder = adViewBuilder;
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        /**
         * Sets view attributes.
         *
         * @param adViewAttributes view attributes overrides
         * @return this builder
         * @see NativeAdView.Attributes
         */
        @NonNull
        public StreamAdAdapter.Builder setAdViewAttributes(@Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        /**
         * Sets event callback.
         *
         * @param eventCallback callback to track user actions
         * @return this builder
         * @see AdEventCallback
         */
        @NonNull
        public StreamAdAdapter.Builder setEventCallback(@Nullable AdEventCallback eventCallback) {
            this.eventCallback = eventCallback;
            return this;
        }

        /**
         * Creates a new instance of the adapter or throws an {@link
         * IllegalArgumentException} if required parameters are missing.
         *
         * @param context context
         * @return new adapter
         */
        @NonNull
        public StreamAdAdapter build(@NonNull Context context) {
            // adapter, a non-empty adUnitId and a view builder are required; attributes and
            // callback may stay null.
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (adViewBuilder == null) {
                throw new IllegalArgumentException("adViewBuilder");
            }
            return new StreamAdAdapter(context, adapter, adUnitId, adViewBuilder,
                    adViewAttributes, eventCallback);
        }
    }
}
