/*
 * Adds horizontal padding only at the two ends of a RecyclerView strip: getItemOffsets finds each
 * child's adapter position, gives position 0 a left inset of padding and gives position count - 1
 * a right inset.
 */
package decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets a strip of count items: the first item's left and the last item's right by padding.
 */
public class ThumbSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int padding;
    private final int count;

    public ThumbSpacingDecoration(int padding, int count) {
        this.padding = padding;
        this.count = count;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Reset first so that every path, including the early return for a child with no adapter
        // position, leaves zero offsets unless an end check sets one.
        outRect.set(0, 0, 0, 0);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0) {
            outRect.left = padding;
        }
        // With count 1 the single item matches both checks and gets both insets; with count 5 only
        // item 4 gets the right inset.
        if (position == count - 1) {
            outRect.right = padding;
        }
    }
}
