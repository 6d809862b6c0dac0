/*
 * Shows a list of ConfigEntry rows, each with the entry's title, its icon and a status label whose
 * text and color follow its bound flag. setItems supplies the list, and the holder fills a row on
 * bind. Tapping the status label, not the whole row, hands the entry to the listener.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.data.ConfigEntry;

import java.util.List;

public class UserBindAdapter extends BaseAdapter<UserBindAdapter.UserBindHolder> {

    public List<ConfigEntry> items;
    public void setItems(List<ConfigEntry> items) {
        // Compares by reference, so passing the same list back after changing its contents does
        // not call notifyDataSetChanged, and the rows stay stale until a different list instance
        // is set.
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
    public void onBindViewHolder(@NonNull UserBindHolder holder, int position) {
        // Also guards against a null list; a position past the end leaves the holder showing
        // whatever it last bound.
        if (items != null && items.size() > position) {
            holder.bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public UserBindHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ujoy_item_user_account_bind_view, parent, false);
        return new UserBindHolder(view);
    }

    public class UserBindHolder extends RecyclerView.ViewHolder {

        public UserBindHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(ConfigEntry item) {
            TextView addressView = itemView.findViewById(R.id.ujoy_bind_item_text);
            addressView.setText(item.titleId);

            TextView statusView = itemView.findViewById(R.id.ujoy_bind_item_status_text);
            // The listener is set again on every bind so that a recycled row reports its current
            // entry. Unlike UserManagerAdapter, there is no repeat-click check here.
            statusView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            if (item.bound) {
                statusView.setText(R.string.ujoy_string_user_has_bound);
                statusView.setTextColor(itemView.getContext().getResources().getColor(R.color.ujoy_color_green));
            } else {
                statusView.setText(R.string.ujoy_string_usermanger_to_bind);
                statusView.setTextColor(itemView.getContext().getResources().getColor(R.color.ujoy_color_text_black));
            }

            ImageView typeIcon = itemView.findViewById(R.id.ujoy_bind_item_icon);
            typeIcon.setImageResource(item.iconId);
        }
    }
}
