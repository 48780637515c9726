/*
 * Adapters pass bind an untyped item, so each subclass casts it to its own model; an item of the
 * wrong type fails with a ClassCastException there.
 */
package com.garrevex.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the app's list adapters: each row is bound from its item and position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item, int position);
}
