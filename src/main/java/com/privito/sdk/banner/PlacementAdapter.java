/*
 * Wraps a BaseAdapter and merges ad rows into it, leaving the ad decisions to the
 * PlacementProvider methods a subclass implements. Each list position is either a placed row
 * answered by the provider, or mapped through getOriginalPosition to the wrapped adapter.
 * registerObservers keeps the original count in sync and must be called before counts are trusted.
 */
package com.privito.sdk.banner;

import android.database.DataSetObserver;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

@SuppressWarnings("WeakerAccess")
public abstract class PlacementAdapter extends BaseAdapter implements PlacementProvider {

    @NonNull
    private final Adapter adapter;

    @UiThread
    public PlacementAdapter (@NonNull BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Wrapped-adapter changes update the original count before notifying; invalidation resets that
     * count to 0.
     */
    @CallSuper
    protected void registerObservers() {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setOriginalCount(adapter.getCount());
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                setOriginalCount(0);
                notifyDataSetInvalidated();
            }
        });
        // Seeds the count now, since the observer only fires on later changes.
        setOriginalCount(adapter.getCount());
        registerPlacedDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return getAdjustedCount(adapter.getCount());
    }

    @Override
    public boolean isEmpty() {
        // Follows only the wrapped adapter, so placed rows alone do not make the list non-empty.
        return adapter.isEmpty();
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        return isPlacedPosition(position) ? getPlacedItem(position) :
                adapter.getItem(getOriginalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isPlacedPosition(position) ? getPlacedItemId(position) :
                adapter.getItemId(getOriginalPosition(position));
    }

    @Override
    @Nullable
    @UiThread
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The recycled view goes to just one side: to the placed view when the provider claims it,
        // otherwise to the wrapped adapter.
        boolean viewInstantiated = isViewInstantiated(convertView);
        View view = getPlacedView(position, viewInstantiated ? convertView : null, parent);
        // A null from getPlacedView means a normal row, so the wrapped adapter builds it at the
        // mapped position.
        view = view != null ? view : adapter.getView(getOriginalPosition(position),
                !viewInstantiated ? convertView : null, parent);
        onBindView(view, position);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Placed types are shifted past the wrapped adapter's types; with two wrapped types and
        // placed type 1, ad rows get type 2.
        return isPlacedPosition(position) ? getPlacedItemViewType() + adapter.getViewTypeCount() - 1 :
                adapter.getItemViewType(getOriginalPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return getPlacedViewTypeCount() + adapter.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // A wrapped Adapter that is not a ListAdapter reports false.
        return adapter instanceof ListAdapter && ((ListAdapter) adapter).areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        // Placed rows are always enabled; other rows ask the wrapped ListAdapter.
        return isPlacedPosition(position) || adapter instanceof ListAdapter &&
                ((ListAdapter) adapter).isEnabled(getOriginalPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

}
