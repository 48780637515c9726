// Stand-in for the sticky-list-headers library used by TransactionAdapter and CardActivityFragment:
// what an adapter gives StickyRecyclerHeadersDecoration to draw its headers.
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter {
    /** The header id of the row: rows with equal ids in a run share one header. */
    long getHeaderId(int position);

    /** Creates a header holder. */
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    /** Binds the header holder for the row at the position. */
    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
