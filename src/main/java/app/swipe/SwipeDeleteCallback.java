/*
 * Adds swipe-to-delete to a RecyclerView through ItemTouchHelper, with dragging turned off. While
 * a row is swiped it draws a delete icon at the row's right edge. A selector can block swiping for
 * a given row, and a completed swipe passes the holder and direction to the callback, which does
 * the actual removal.
 */
package app.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.lib.R;
import app.core.PairConsumer;
import app.core.Selector;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final Context context;

    /**
     * Returning 0 blocks swiping for that row; any other value falls back to the directions given
     * to the constructor.
     */
    private Selector<Integer, RecyclerView, RecyclerView.ViewHolder> selector;
    private PairConsumer<RecyclerView.ViewHolder, Integer> clickCallback;

    /**
     * The icon is loaded on the first draw and reused after that.
     */
    boolean iconReady;
    Drawable deleteIcon;

    public SwipeDeleteCallback(Context context, int swipeDirs, Selector<Integer, RecyclerView, RecyclerView.ViewHolder> selector, PairConsumer<RecyclerView.ViewHolder, Integer> callback) {
        // 0 drag directions, so rows cannot be moved.
        super(0, swipeDirs);
        this.context = context;
        this.selector = selector;
        this.clickCallback = callback;
    }

    /**
     * Builds the callback and attaches a new ItemTouchHelper, which then drives onChildDraw,
     * onSwiped and getSwipeDirs.
     */
    public static void attachSwipeDelete(RecyclerView recyclerView, Context context, int swipeDirs, Selector<Integer, RecyclerView, RecyclerView.ViewHolder> selector, PairConsumer<RecyclerView.ViewHolder, Integer> callback) {
        SwipeDeleteCallback deleteCallback = new SwipeDeleteCallback(context, swipeDirs, selector, callback);
        ItemTouchHelper itemTouchHelper  = new ItemTouchHelper(deleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Defaults to swiping left only.
     */
    public static void attachSwipeDelete(RecyclerView recyclerView, Context context, Selector<Integer, RecyclerView, RecyclerView.ViewHolder> selector, PairConsumer<RecyclerView.ViewHolder, Integer> callback) {
        attachSwipeDelete(recyclerView, context, ItemTouchHelper.LEFT, selector, callback);
    }

    private void loadDeleteIcon() {
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.hnlibs_ic_delete);
        iconReady = true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        // A row with no adapter position is skipped entirely, including the default translation
        // from super.
        int position = viewHolder.getAdapterPosition();

        // The holder has no position
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (!iconReady) {
            loadDeleteIcon();
        }

        // Gap between the icon and the right edge of the item
        int iconMargin = 10;

        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        int intrinsicHeight = deleteIcon.getIntrinsicHeight();

        // Example: a row with right edge 1080, top 100 and bottom 200 and a 48×48 icon gets the
        // bounds left 1022, right 1070, top 126, bottom 174, so the icon is vertically centred.
        int left           = itemView.getRight() - iconMargin - intrinsicWidth;
        int right          = itemView.getRight() - iconMargin;
        int top            = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
        int bottom         = top + intrinsicHeight;

        deleteIcon.setBounds(left, top, right, bottom);
        deleteIcon.draw(c);

        // super moves the row by dX; the icon drawn earlier stays fixed at the right edge.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter is not changed here, so the callback must remove the item or notify the
        // adapter.
        if (clickCallback != null) {
            clickCallback.accept(viewHolder, direction);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dropping onto another row does nothing.
        return false;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (selector != null) {
            int result = selector.apply(recyclerView, viewHolder);
            if (result == 0) return 0;
        }
        // The selector's non-zero value itself is ignored; the swipe directions from the
        // constructor are used.
        return super.getSwipeDirs(recyclerView, viewHolder);
    }
}
