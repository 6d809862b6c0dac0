/*
 * Holds one click listener shared by subclasses; the adapters here pass their own item object to
 * onItemClick and skip the call while the listener is null.
 */
package com.sylavik.games.sdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(Object data);
    }
}
