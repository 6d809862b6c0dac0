/*
 * Lists the avatar drawables found among twelve numbered names and shows each one as a clickable
 * image in a RecyclerView. The constructor builds the name list once. onCreateViewHolder inflates
 * a row, and bind sets its image and a click handler that passes the name string to the listener
 * held by BaseAdapter.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends BaseAdapter<AvatarAdapter.AvatarHolder> {

    /**
     * Holds resource names as strings, not ids; bind resolves each name again through
     * DialogManager.getResourceId.
     */
    public final List<String> avatars = new ArrayList<>();

    public AvatarAdapter() {
        // Tries suffixes 1 through 12 and keeps only names for which getResourceId returns a
        // positive value. For example, if suffix 5 gives 0, the list holds eleven names and
        // position 4 shows suffix 6.
        for (int i = 1; i <= 12; i++) {
            if (DialogManager.getResourceId(SdkState.getAppContext(), "R.drawable.ujoy_avatar_"+i) > 0) {
                avatars.add("R.drawable.ujoy_avatar_"+i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarAdapter.AvatarHolder holder, int position) {
        if (avatars.size() > position) {
            holder.bind(avatars.get(position));
        }
    }

    @NonNull
    @Override
    public AvatarAdapter.AvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ujoy_avatar_item, parent, false);
        return new AvatarHolder(view);
    }

    public class AvatarHolder extends RecyclerView.ViewHolder {

        public View avatarView;

        public AvatarHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView;
        }

        public void bind(String name) {
            avatarView.setTag(name);
            avatarView.setOnClickListener(v -> {
                if (ClickThrottle.isRepeatClick(v.getId())) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(name);
                }
            });
            ImageView imageView = avatarView.findViewById(R.id.ujoy_avatar_iv);
            imageView.setImageResource(DialogManager.getResourceId(avatarView.getContext().getApplicationContext(), name));
        }
    }
}
