/*
 * Shows a history of transactions in a RecyclerView, one row for each Transaction in a list shared
 * with the caller. getItemViewType picks a type for each item, onCreateViewHolder inflates the
 * history row for that type, and onBindViewHolder passes the item and its position to the holder's
 * bind method. All three read the same list by position, so the owner must notify the adapter
 * after changing it.
 */
package com.garrevex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.model.Transaction;
import com.garrevex.ui.holder.BaseViewHolder;
import com.garrevex.ui.holder.TransactionViewHolder;

import java.util.ArrayList;

public class PushToCardHistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so edits by the owner show once the adapter is notified.
     */
    private final ArrayList<Object> items;

    public PushToCardHistoryAdapter(Context context, ArrayList<Object> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TransactionViewHolder viewHolder = null;
        View view;

        // View type 1 is a transaction row; any other type has no holder
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.push_to_card_history_row, parent, false);
                viewHolder = new TransactionViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        Object item = this.items.get(position);
        viewHolder.bind(item, position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = this.items.get(position);
        // Null entries and any object that is not a Transaction get type -1.
        int type = -1;

        if (item != null) {
            if (item instanceof Transaction) {
                type = 1;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
