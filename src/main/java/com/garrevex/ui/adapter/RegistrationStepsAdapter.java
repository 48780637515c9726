/*
 * Lists registration steps in a RecyclerView, one row for each String in a list shared with the
 * caller. getItemViewType gives Strings a type, onCreateViewHolder inflates a step row holder for
 * it, and onBindViewHolder passes the text and its position to the holder's bind method. Every
 * holder gets the same stepStyle and compact values, and the holder decides how to use them.
 */
package com.garrevex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.ui.holder.BaseViewHolder;
import com.garrevex.ui.holder.StepIndicatorViewHolder;

import java.util.ArrayList;

public class RegistrationStepsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied; the owner must notify the adapter after editing it.
     */
    private final ArrayList<Object> items;
    private final int stepStyle;
    private final boolean compact;

    public RegistrationStepsAdapter(Context context, ArrayList<Object> items, int stepStyle, boolean compact) {
        this.items = items;
        this.context = context;
        this.stepStyle = stepStyle;
        this.compact = compact;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        StepIndicatorViewHolder viewHolder = null;
        View view;

        // View type 1 is a step row; any other type has no holder
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.registration_steps_row, parent, false);
                // The style and compact flag are fixed when the holder is created, so changing
                // them needs a new adapter.
                viewHolder = new StepIndicatorViewHolder(view, stepStyle, compact);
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
        // Null entries and any object that is not a String get type -1.
        int type = -1;

        if (item != null) {
            if (item instanceof String) {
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
