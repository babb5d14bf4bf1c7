/*
 * RecyclerView adapter over a caller-owned list whose rows are bound by a callback and removed by
 * swiping. Outside selection mode a swipe removes the item at once. In selection mode the first
 * swipe marks the item as selected, blocks further swipes on it and posts its removal 3 seconds
 * later on a Handler. Every real removal updates the list, notifies the view and passes the item
 * to the removal listener.
 */
package app.swipe;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.ProgressListener;
import app.core.RemovalListener;

public class UndoListAdapter<T> extends RecyclerView.Adapter<UndoListAdapter.ViewHolder> {

    private int layoutResId;
    private Context context;
    /**
     * Receives the holder, the whole list and the position, so all binding logic lives with the
     * caller.
     */
    private ProgressListener<ViewHolder, List<T>, Integer> bindCallback;
    private RemovalListener<T> removalListener;

    /**
     * Changed in place by removeAt, so the caller's list shrinks too.
     */
    public List<T> items;

    boolean selectionMode;
    /**
     * Items marked by a swipe and waiting for their delayed removal; lookups use equals.
     */
    List<T> selectedItems = new ArrayList<>();

    public UndoListAdapter(Context context, List<T> items, int layoutResId, ProgressListener<ViewHolder, List<T>, Integer> bindCallback, RemovalListener<T> removalListener) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        this.bindCallback = bindCallback;
        this.removalListener = removalListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * No-arg Handler, so delayed removals run on the looper of the thread that built the adapter.
     */
    private Handler handler = new Handler();
    /**
     * Keyed by item, so equal items share one entry.
     */
    HashMap<T, Runnable> pendingRemovals = new HashMap<>();

    public void scheduleRemoval(int position, ViewHolder viewHolder, Integer direction) {
        if (!selectionMode) {
            removeAt(position);
            return;
        }

        T item = items.get(position);
        // A second swipe on an item that is already pending does nothing.
        boolean shouldDelay = !selectedItems.contains(item);

        // If item is suppose to be deleted, we schedule deletion after some delays
        if (shouldDelay) {
            selectedItems.add(item);
            // Rebinds the row so the callback can show its pending state.
            notifyItemChanged(position);

            // Looks the item up again when it runs, because earlier removals may have shifted
            // positions during the 3 seconds.
            Runnable pendingRemovalRunnable = () -> removeAt(items.indexOf(item));

            handler.postDelayed(pendingRemovalRunnable, 3000);
            pendingRemovals.put(item, pendingRemovalRunnable);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (bindCallback != null) {
            bindCallback.accept(holder, items, position);
        }
    }

    @Override
    public UndoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Not attached to the parent; the RecyclerView adds the view itself.
        View view = inflater.inflate(layoutResId, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets this adapter on the view and connects swipes to scheduleRemoval.
     */
    public void attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        // Add swipe to delete
        SwipeDeleteCallback.attachSwipeDelete(recyclerView, context, (parent, viewHolder) -> {
            // 0 blocks the swipe; the 1 only means "allowed", because SwipeDeleteCallback uses its
            // own directions for any non-zero value.
            int position = viewHolder.getAdapterPosition();
            // No swipe on an item whose removal is already pending
            return (isSelectionMode() && isSelected(position)) ? 0 : 1;
        }, (viewHolder, direction) -> scheduleRemoval(
                viewHolder.getAdapterPosition(), (ViewHolder) viewHolder, direction)
        );
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSelected(int position) {
        T item = items.get(position);
        return selectedItems.contains(item);
    }

    public void removeAt(int position) {
        // Outside selection mode delete at once; in selection mode only an item pending removal
        T item = items.get(position);
        // In selection mode, only an item in selectedItems is deleted; it is also taken out of
        // that list here.
        boolean shouldDelete = !selectionMode;
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            shouldDelete = true;
        }

        // Delete only while the item is still in the list
        if (shouldDelete && items.contains(item)) {
            // Removes by position, then notifies the adapter of that same position so the view
            // animates the change.
            items.remove(position);
            notifyItemRemoved(position);

            if (removalListener != null) {
                removalListener.accept(item);
            }
        }
    }

    /**
     * Holds no view references of its own; the bind callback finds what it needs in itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
