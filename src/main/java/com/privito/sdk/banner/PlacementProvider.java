/*
 * Contract that PlacementAdapter delegates to: mapping list positions to original ones, and
 * supplying the items, ids, views and view types of placed rows.
 */
package com.privito.sdk.banner;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface PlacementProvider {

    /**
     * Decides whether a recycled view belongs to a placed row rather than the wrapped adapter.
     */
    boolean isViewInstantiated(@Nullable View convertView);

    void setOriginalCount(int originalCount);

    void registerPlacedDataSetObserver(@NonNull DataSetObserver observer);

    int getAdjustedCount(int originalCount);

    boolean isPlacedPosition(int position);

    @Nullable
    Object getPlacedItem(int position);

    long getPlacedItemId(int position);

    @Nullable
    View getPlacedView(int position, @Nullable View convertView, @Nullable ViewGroup parent);

    /**
     * PlacementAdapter shifts this past the wrapped adapter's view types.
     */
    int getPlacedItemViewType();

    int getPlacedViewTypeCount();

    int getOriginalPosition(int position);

    void onBindView(@NonNull View view, int position);

}
