/*
 * Exercises UndoListAdapter and its SwipeDeleteCallback on a real RecyclerView inside a
 * Robolectric activity. A swipe removes an item at once, or in selection mode only after a delay,
 * with the swiped row locked in the meantime. The delete icon is placed 10 px in from the row's
 * right edge and centred vertically. setUp takes the callback out of the ItemTouchHelper that
 * attachTo installs, so the tests call it exactly as the helper would.
 */
package app.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UndoListAdapterTest {
    /**
     * A mutable copy, because the adapter removes from this same list and the tests assert on it.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
    /**
     * Filled by the removal listener, in removal order.
     */
    private final List<String> removed = new ArrayList<>();
    private RecyclerView recyclerView;
    private UndoListAdapter<String> adapter;
    private SwipeDeleteCallback callback;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        adapter = new UndoListAdapter<>(activity, items, android.R.layout.simple_list_item_1,
                (holder, list, position) -> ((TextView) holder.itemView).setText(list.get(position)),
                removed::add);
        adapter.attachTo(recyclerView);
        // Idling the main looper lets the RecyclerView lay out its rows, so holderAt can find view
        // holders.
        shadowOf(Looper.getMainLooper()).idle();

        // the callback that attachTo handed to the ItemTouchHelper, as the helper calls it
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        // mCallback is private to ItemTouchHelper.
        field.setAccessible(true);
        // ItemTouchHelper attaches itself as an item decoration, which is expected at index 0
        // here.
        callback = (SwipeDeleteCallback) field.get(recyclerView.getItemDecorationAt(0));
    }

    /**
     * Null for a position that is not laid out.
     */
    private RecyclerView.ViewHolder holderAt(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void swipeRemovesItemAndTellsListener() {
        // Called directly with no gesture; position 1 holds "b".
        callback.onSwiped(holderAt(1), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("a", "c"), items);
        assertEquals(Arrays.asList("b"), removed);
    }

    @Test
    public void selectionModeDelaysRemovalAndBlocksSecondSwipe() {
        adapter.selectionMode = true;
        callback.onSwiped(holderAt(0), ItemTouchHelper.LEFT);
        // Nothing is removed yet, because in selection mode the swipe only schedules the removal.
        assertEquals(3, items.size());
        // 0 means the swiped row cannot be swiped again while its removal is pending; the other
        // rows still allow LEFT.
        assertEquals(0, callback.getSwipeDirs(recyclerView, holderAt(0)));
        assertEquals(ItemTouchHelper.LEFT, callback.getSwipeDirs(recyclerView, holderAt(1)));

        // Advancing the main looper clock by 3000 ms runs the delayed removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Arrays.asList("b", "c"), items);
        assertEquals(Arrays.asList("a"), removed);
    }

    @Test
    public void deleteIconIsDrawnAtRightEdgeCentred() {
        RecyclerView.ViewHolder holder = holderAt(0);
        View item = holder.itemView;
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
        // dX of -100 is a swipe 100 pixels to the left, drawn during an active swipe.
        callback.onChildDraw(canvas, recyclerView, holder, -100f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);

        // The first draw prepares the icon.
        assertTrue(callback.iconReady);
        int width = callback.deleteIcon.getIntrinsicWidth();
        int height = callback.deleteIcon.getIntrinsicHeight();
        assertTrue(width > 0);
        // The icon is centred vertically; for example, a 48-high icon in a 100-high row at top 0
        // gets top 26.
        int top = item.getTop() + (item.getHeight() - height) / 2;
        assertEquals(new Rect(item.getRight() - 10 - width, top, item.getRight() - 10, top + height),
                callback.deleteIcon.getBounds());

        // an icon that is not square keeps its own height, centred
        ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(40);
        wide.setIntrinsicHeight(20);
        callback.deleteIcon = wide;
        callback.onChildDraw(canvas, recyclerView, holder, -100f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        top = item.getTop() + (item.getHeight() - 20) / 2;
        // The 40x20 icon ends 10 px from the right edge and starts 50 px from it, with its 20 px
        // height centred.
        assertEquals(new Rect(item.getRight() - 50, top, item.getRight() - 10, top + 20), wide.getBounds());
    }
}
