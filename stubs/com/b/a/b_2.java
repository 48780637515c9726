// Stand-in for the sticky-list-headers library used by TransactionAdapter and CardActivityFragment:
// b_2, what an adapter gives c_2 to draw its headers.
package com.b.a;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface b_2 {
    /** The header id of the row: rows with equal ids in a run share one header. */
    long b(int position);

    /** Creates a header holder. */
    RecyclerView.ViewHolder b(ViewGroup parent);

    /** Binds the header holder for the row at the position. */
    void a(RecyclerView.ViewHolder holder, int position);
}
