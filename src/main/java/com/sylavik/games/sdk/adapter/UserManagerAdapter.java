/*
 * Shows ConfigEntry items as single text rows in a RecyclerView. setItems swaps the list, and bind
 * sets each row's title, tag and click handler. A tap on the whole row passes the entry to the
 * shared listener unless ClickThrottle flags it as a repeat.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.data.ConfigEntry;
import com.sylavik.games.sdk.login2.ClickThrottle;

import java.util.List;

public class UserManagerAdapter extends BaseAdapter<UserManagerAdapter.UserManagerHolder> {

    public List<ConfigEntry> items;
    public void setItems(List<ConfigEntry> items) {
        // Same reference check as UserBindAdapter: changing the current list and passing it back
        // triggers no refresh.
        if (this.items != items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UserManagerAdapter.UserManagerHolder holder, int position) {
        if (items != null && items.size() > position) {
            holder.bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public UserManagerAdapter.UserManagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ujoy_item_user_manager_view, parent, false);
        return new UserManagerHolder(view);
    }

    public class UserManagerHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public UserManagerHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public void bind(ConfigEntry entry) {
            // The entry is also stored as the row's tag, so code holding only the view can read
            // back its item.
            rootView.setTag(entry);
            rootView.setOnClickListener(v -> {
                // The throttle is keyed by the clicked view's id; a tap flagged as a repeat is
                // dropped before the listener sees it.
                if (ClickThrottle.isRepeatClick(v.getId())) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(entry);
                }
            });
            TextView textView = rootView.findViewById(R.id.ujoy_user_manager_item_text);
            textView.setText(entry.titleId);
        }

    }
}
