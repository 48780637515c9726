package com.garrevex.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base list adapter with stable ids for {@code VH} view holders.
 */
public abstract class ItemAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Items of any type; subclasses cast what getItem returns.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    protected ItemAdapter() {
        // With stable ids on, getItemId must give each row its own id.
        setHasStableIds(true);
    }

    public void addItems(Collection<?> newItems) {
        // A null collection is ignored. Otherwise items are appended in order and the whole list
        // is redrawn.
        if(newItems != null) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    protected Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position: equal items, or items whose hash codes collide, would share an
        // id, and the list is only ever changed as a whole (notifyDataSetChanged).
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
