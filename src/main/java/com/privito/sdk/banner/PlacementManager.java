/*
 * Chooses where ads from NativeAdQueue go among a list's rows, using a PositionFilter, the
 * original item count and the visible window. Each change builds a new PlacementState; building
 * drops ads that are no longer ready, keeps at most the 10 newest and recomputes the target
 * positions that still need an ad. Requests are merged into one posted update, which fills targets
 * inside the visible window until the queue has no ready ad. start must be called to hook the
 * queue and begin loading, and the listener hears onPlacementsChanged when ads are placed or
 * dropped.
 */
package com.privito.sdk.banner;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("Convert2Diamond")
class PlacementManager {

    @NonNull
    private final Handler handler;
    @NonNull
    private final Runnable updateTask;
    @NonNull
    private final NativeAdQueue adSource;
    /**
     * Replaced as a whole by setState; builders clone the ad map before changing it.
     */
    @NonNull
    private PlacementState state;
    @Nullable
    private PlacementListener listener;

    @UiThread
    PlacementManager(@NonNull NativeAdQueue source) {
        adSource = source;
        handler = new Handler();
        updateTask = new Runnable() {
            @Override
            public void run() {
                // Clearing the flag after the update lets the next change post a new run.
                if (scheduled) {
                    updatePlacements();
                    scheduled = false;
                }
            }
        };
        // The listener field is still null here, so this empty starting state reports nothing.
        state = new PlacementState.StateBuilder().build(listener);
        window = new VisibleWindow();
    }

    /**
     * True while an update is posted, so many changes in one frame cause a single updatePlacements
     * run.
     */
    private boolean scheduled;
    @NonNull
    private final VisibleWindow window;

    void setListener(@NonNull PlacementListener listener) {
        this.listener = listener;
    }

    void setOriginalCount(int count) {
        setState(state.toBuilder().setCount(count));
        scheduleUpdate();
    }

    void setPositionFilter(@Nullable PositionFilter positionFilter) {
        setState(state.toBuilder().setPositionFilter(positionFilter));
        scheduleUpdate();
    }

    void onPause() {
        adSource.onPause();
        state.pauseAll();
    }

    void onResume() {
        adSource.onResume();
        state.resumeAll();
        // Rebuilding after resume drops any ad that stopped being ready and tells the listener.
        setState(state.toBuilder());
    }

    void onDestroy() {
        adSource.onDestroy();
        state.destroyAll();
    }

    void updateVisibleRange(int first, int last) {
        window.setRange(first, last);
        scheduleUpdate();
    }

    void start() {
        // Each time the buffer gets a first ad, a placement pass is scheduled.
        adSource.setListener(new NativeAdQueue.AvailabilityListener() {
            @Override
            public void onAdReady() {
                scheduleUpdate();
            }
        });
        // Destroys anything the queue held and starts loading.
        adSource.reset();
    }

    int getAdjustedCount(int originalCount) {
        return state.getAdjustedCount(originalCount);
    }

    int getOriginalPosition(int position) {
        return state.getOriginalPosition(position);
    }

    boolean isPlacedPosition(int position) {
        return state.isPlaced(position);
    }

    @Nullable
    NativeAd getPlacedAd(int position) {
        return state.getPlacedAd(position);
    }

    private void scheduleUpdate() {
        if (!scheduled) {
            scheduled = true;
            handler.post(updateTask);
        }
    }

    /**
     * Walks from the window start through each later target; a placed ad shifts later rows down by
     * one, so the end grows by one, and the pass stops at the first target with no ready ad.
     */
    private void updatePlacements() {
        // The window end is exclusive.
        int lastPosition = window.end - 1;
        for (int position = window.start; position <= lastPosition && position != -1; position
                = state.nextTargetPosition(position)) {
            boolean placed = state.isTargetPosition(position) && placeAd(position);
            if (placed) lastPosition += 1;
            else if (state.isTargetPosition(position)) return;
        }
    }

    private boolean placeAd(int position) {
        NativeAd nativeAd = adSource.getReadyAd();
        if (nativeAd == null) {
            return false;
        } else {
            // The new state no longer lists this position as a target, so nextTargetPosition moves
            // past it.
            setState(state.toBuilder().putPlacedAd(position, nativeAd));
            if (listener != null) {
                listener.onPlacementsChanged();
            }
            return true;
        }
    }

    /**
     * Stores the rebuilt state before the listener hears of any ad it dropped, so the listener
     * reads the new state.
     */
    private void setState(@NonNull PlacementState.StateBuilder builder) {
        // One-element array so the anonymous listener can record a removal.
        final boolean[] removed = new boolean[1];
        state = builder.build(new PlacementListener() {
            @Override
            public void onPlacementsChanged() {
                removed[0] = true;
            }
        });
        if (removed[0] && listener != null) {
            listener.onPlacementsChanged();
        }
    }

    interface PlacementListener {

        void onPlacementsChanged();

    }

    /**
     * Clamped range of list positions to fill: setRange(-5, 300) gives start 0 and end 100.
     */
    private static class VisibleWindow {
        private int start;
        private int end;

        private void setRange(int start, int end) {
            this.start = Math.max(start, 0);
            this.end = Math.min(end, this.start + 100);
        }
    }

    private static class PlacementState {

        private final int originalCount;
        @Nullable
        private final PositionFilter positionFilter;
        /**
         * Placed ads keyed by list position.
         */
        @NonNull
        private final SparseArrayCompat<TimedNativeAd> placedAds;
        /**
         * Placeable positions below the original count that have no ad yet.
         */
        @NonNull
        private final SparseBooleanArray targetPositions;

        private PlacementState(int count, @Nullable PositionFilter positionFilter,
                               @NonNull SparseArrayCompat<TimedNativeAd> placedAds,
                               @NonNull SparseBooleanArray targetPositions) {
            this.originalCount = count;
            this.placedAds = placedAds;
            this.positionFilter = positionFilter;
            this.targetPositions = targetPositions;
        }

        @NonNull
        private StateBuilder toBuilder() {
            return new StateBuilder(this);
        }

        private void pauseAll() {
            for (int index = placedAds.size() - 1; index >= 0; index--) {
                TimedNativeAd timedAd = placedAds.valueAt(index);
                if (timedAd != null) {
                    timedAd.nativeAd.onActivityPaused();
                }
            }
        }

        private void resumeAll() {
            for (int index = placedAds.size() - 1; index >= 0; index--) {
                TimedNativeAd timedAd = placedAds.valueAt(index);
                if (timedAd != null) {
                    timedAd.nativeAd.onActivityResumed();
                }
            }
        }

        private void destroyAll() {
            for (int index = placedAds.size() - 1; index >= 0; index--) {
                TimedNativeAd timedAd = placedAds.valueAt(index);
                if (timedAd != null) {
                    timedAd.nativeAd.onActivityDestroyed();
                }
            }
            // Clears the maps in place, so this state is left empty.
            placedAds.clear();
            targetPositions.clear();
        }

        private boolean isTargetPosition(int position) {
            return targetPositions.get(position);
        }

        /**
         * Scans every entry for the smallest true key above lastPosition, or -1 if none; with
         * targets 3 and 8, after 3 it returns 8.
         */
        private int nextTargetPosition(int lastPosition) {
            int nextPlacement = -1;
            if (targetPositions.size() > 0) {
                for (int index = 0; index < targetPositions.size(); index++) {
                    int position = targetPositions.keyAt(index);
                    if (targetPositions.valueAt(index) && position > lastPosition) {
                        if (nextPlacement >= 0) {
                            nextPlacement = Math.min(nextPlacement, position);
                        } else {
                            nextPlacement = position;
                        }
                    }
                }
            }
            return nextPlacement;
        }

        @Nullable
        private NativeAd getPlacedAd(int position) {
            TimedNativeAd timedAd = placedAds.get(position);
            return timedAd == null ? null : timedAd.nativeAd;
        }

        private boolean isPlaced(int position) {
            return placedAds.indexOfKey(position) >= 0;
        }

        /**
         * Linear scan; with ads at 2 and 5, position 6 has two placed before it and maps to
         * original position 4.
         */
        private int countPlacedBefore(int position) {
            int count = 0;
            for (int index = 0; index < position; index++) {
                if (isPlaced(index)) {
                    count += 1;
                }
            }
            return count;
        }

        private int getAdjustedCount(int originalCount) {
            // Adds ads placed before the given count to the stored count; count 10 with ads at 2
            // and 5 gives 12.
            return this.originalCount + countPlacedBefore(originalCount);
        }

        private int getOriginalPosition(int position) {
            return position - countPlacedBefore(position);
        }

        private static class StateBuilder {

            @Nullable
            private Integer count;
            @Nullable
            private PositionFilter positionFilter;
            @Nullable
            private SparseArrayCompat<TimedNativeAd> placedAds;

            private StateBuilder(@NonNull PlacementState origin) {
                count = origin.originalCount;
                positionFilter = origin.positionFilter;
                // Cloned so puts and removals during build do not change the state still
                // installed.
                placedAds = origin.placedAds.clone();
            }

            private StateBuilder() {
            }

            @NonNull
            private StateBuilder setCount(@Nullable Integer count) {
                this.count = count;
                return this;
            }

            @NonNull
            private StateBuilder setPositionFilter(@Nullable PositionFilter positionFilter) {
                this.positionFilter = positionFilter;
                return this;
            }

            @NonNull
            private StateBuilder putPlacedAd(int position, @NonNull NativeAd nativeAd) {
                if (placedAds == null) {
                    placedAds = new SparseArrayCompat<TimedNativeAd>();
                }
                placedAds.put(position, new TimedNativeAd(nativeAd));
                return this;
            }

            @NonNull
            private PlacementState build(@Nullable PlacementListener listener) {
                // A builder with nothing set yields count 0 and an empty ad map.
                if (count == null) count = 0;
                if (placedAds == null) {
                    placedAds = new SparseArrayCompat<TimedNativeAd>();
                }
                int index;
                boolean removed = false;
                ArrayList<TimedNativeAd> timedAds = new ArrayList<>(placedAds.size());
                for (index = placedAds.size() - 1; index >= 0; index--) {
                    TimedNativeAd timedAd = placedAds.valueAt(index);
                    // Walks backwards so removing an entry does not shift the indices still to
                    // visit.
                    if (timedAd != null && !timedAd.nativeAd.isReady()) {
                        placedAds.remove(placedAds.keyAt(index));
                        removed = true;
                    } else {
                        timedAds.add(timedAd);
                    }
                }
                // Above 10 ads, sorts oldest first and removes the oldest until 10 remain; 12 ads
                // lose their 2 oldest.
                if (timedAds.size() > 10) {
                    Collections.sort(timedAds, new TimestampComparator());
                    ArrayList<TimedNativeAd> discardedAds = new ArrayList<>(timedAds.size());
                    do {
                        discardedAds.add(timedAds.remove(0));
                    } while (timedAds.size() > 10);
                    for (TimedNativeAd discardedAd : discardedAds) {
                        for (index = placedAds.size() - 1; index >= 0; index--) {
                            // TimedNativeAd does not override equals, so this matches the same
                            // wrapper instance.
                            if (discardedAd.equals(placedAds.valueAt(index))) {
                                placedAds.remove(placedAds.keyAt(index));
                                removed = true;
                            }
                        }
                    }
                }
                if (removed && listener != null) {
                    listener.onPlacementsChanged();
                }
                SparseBooleanArray targetPositions = new SparseBooleanArray();
                // With no filter or a zero count there are no targets.
                if (count > 0 && positionFilter != null) {
                    for (int position = count - 1; position >= 0; position--) {
                        if (positionFilter.isPlaceable(position)) {
                            if (placedAds.indexOfKey(position) < 0) {
                                targetPositions.put(position, true);
                            }
                        }
                    }
                }
                return new PlacementState(count, positionFilter, placedAds, targetPositions);
            }
        }

        private static class TimestampComparator implements Comparator<TimedNativeAd> {
            @Override
            public int compare(TimedNativeAd lhs, TimedNativeAd rhs) {
                // Compares explicitly instead of subtracting, so large timestamp gaps cannot
                // overflow an int result.
                return lhs.timestamp < rhs.timestamp ? -1 : (lhs.timestamp > rhs.timestamp ? 1 : 0);
            }
        }

        /**
         * Pairs a placed ad with the uptime at which it was placed, used to pick the oldest ads
         * when over the cap.
         */
        private static class TimedNativeAd {
            final long timestamp;
            @NonNull
            private final NativeAd nativeAd;

            TimedNativeAd(@NonNull NativeAd nativeAd) {
                this(nativeAd, SystemClock.uptimeMillis());
            }

            @VisibleForTesting
            TimedNativeAd(@NonNull NativeAd nativeAd, long timestamp) {
                this.nativeAd = nativeAd;
                this.timestamp = timestamp;
            }
        }

    }

}
