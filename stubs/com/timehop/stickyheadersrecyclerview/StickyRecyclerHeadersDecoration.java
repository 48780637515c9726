// Stand-in for the sticky-list-headers library used by TransactionAdapter and CardActivityFragment:
// an androidx RecyclerView decoration. It leaves room above the first row of each run of equal
// header ids and draws there the header view the adapter creates and binds; the header of the first
// visible run stays at the top until the next one pushes it up. Header views are cached by id;
// invalidateHeaders() forgets them.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /** Forgets the cached header views, so they are created and bound again. */
    public void invalidateHeaders() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        // Every run here gets a header, negative ids included, whereas the library gives no header
        // to a row whose header id is negative.
        if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
            outRect.top = header(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        boolean first = true;
        long previousId = 0;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            long id = adapter.getHeaderId(position);
            if (!first && id == previousId) continue;
            View header = header(parent, position);
            // Only a vertical, top-to-bottom list is handled here, whereas the library also places
            // headers for horizontal and reversed layouts.
            int top = child.getTop() - header.getHeight();
            if (first) {
                top = Math.max(0, top);
                // The next run's header pushes this one up rather than overlapping it.
                for (int j = i + 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition == RecyclerView.NO_POSITION || adapter.getHeaderId(nextPosition) == id) continue;
                    top = Math.min(top, next.getTop() - header(parent, nextPosition).getHeight() - header.getHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
            first = false;
            previousId = id;
        }
    }

    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View view = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (view.getWidth() != width || view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }
}
