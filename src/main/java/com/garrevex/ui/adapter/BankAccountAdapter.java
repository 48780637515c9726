/*
 * Shows bank accounts in a RecyclerView, one row for each BankAccount in a list shared with the
 * caller. getItemViewType maps each item to a type, onCreateViewHolder inflates a row holder for
 * that type, and onBindViewHolder passes the item and its position to the holder's bind method.
 * Because all three read the same list by position, the owner must notify the adapter after
 * changing it. Every holder gets the same click listener and selectable flag, and the holder
 * decides what they do.
 */
package com.garrevex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.model.BankAccount;
import com.garrevex.ui.holder.BankAccountViewHolder;
import com.garrevex.ui.holder.BaseViewHolder;

import java.util.ArrayList;

public class BankAccountAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so the owner's later edits show once the adapter is notified.
     */
    private final ArrayList<Object> items;
    private final View.OnClickListener clickListener;
    private final boolean selectable;

    public BankAccountAdapter(Context context, ArrayList<Object> items,
                              View.OnClickListener clickListener, boolean selectable) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        this.selectable = selectable;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        BankAccountViewHolder viewHolder = null;
        View view;

        // View type 1 is a bank account row; any other type has no holder
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.bank_account_row, parent, false);
                viewHolder = new BankAccountViewHolder(view, clickListener, selectable);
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
        // Null entries and any object that is not a BankAccount get type -1.
        int type = -1;

        if (item != null) {
            if (item instanceof BankAccount) {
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
