/*
 * Lists the sign-in methods that can be bound to the current account, Google and email, each with
 * a flag showing whether it is already bound. The rows are built from the account held by
 * LoginManager2 and fed to a UserBindAdapter. A tap on a row sends that row's AccountAction to the
 * ThirdPartyCallback given through setCallback.
 */
package com.sylavik.games.sdk.account;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.adapter.UserBindAdapter;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.ThirdPartyCallback;
import com.sylavik.games.sdk.login2.AccountAction;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.data.ConfigEntry;
import com.sylavik.games.sdk.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class UserBindFragment extends Fragment {
    /**
     * Created in onViewCreated; loadBindItems uses it, so that method is only safe once the view
     * exists.
     */
    public UserBindAdapter adapter;
    public ThirdPartyCallback callback;

    public UserBindFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_user_manager_bindother, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView bindHeader = view.findViewById(R.id.ujoy_small_title);
        bindHeader.setText(R.string.ujoy_string_usermanger_bind);
        RecyclerView recyclerView = view.findViewById(R.id.ujoy_manager_bind_list);
        adapter = new UserBindAdapter();
        // Only ConfigEntry rows are forwarded. A tap before setCallback is ignored rather than
        // failing.
        adapter.setListener(object -> {
            if (object instanceof ConfigEntry) {
                if (callback != null) {
                    callback.onAction(((ConfigEntry) object).action);
                }
            }
        });

        Activity activity = getActivity();
        // The layout manager, divider and adapter are attached only when an activity is present.
        // loadBindItems still fills the adapter either way.
        if (activity != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The divider takes its color from a resource, resolved against the activity's theme.
            recyclerView.addItemDecoration(new RecycleViewDivider(LinearLayoutManager.HORIZONTAL, 2,
                    ResourcesCompat.getColor(getResources(), R.color.ujoy_color_avatar_line_common,
                            activity.getTheme()), false));

            recyclerView.setAdapter(adapter);
        }

        loadBindItems();
    }

    public void setCallback(ThirdPartyCallback callback) {
        this.callback = callback;
    }

    public final void loadBindItems() {
        // The initial capacity of 3 covers the two rows added below without any resizing.
        List<ConfigEntry> items = new ArrayList<>(3);

        LoginResult result = LoginManager2.getInstance().getAccount();
        // A row counts as bound only when an account exists and its id is non-empty. A null or ""
        // Google id shows as unbound.
        boolean googleBinded = result != null && !TextUtils.isEmpty(result.getGoogleId());
        ConfigEntry googleConfig = createItem(R.string.ujoy_string_login_google, R.drawable.ujoy_small_logo_google,
                AccountAction.GOOGLEPLAY_BIND, googleBinded);
        items.add(googleConfig);

        // Email binding is judged by whether the account has a non-empty email address.
        boolean ujoyBinded = result != null && !TextUtils.isEmpty(result.getEmail());
        ConfigEntry ujoyConfig = createItem(R.string.ujoy_string_login_ujoy, R.drawable.ujoy_small_logo_ujoy,
                AccountAction.UJOY_BIND, ujoyBinded);
        items.add(ujoyConfig);


        // The rows are handed to the adapter in insertion order, so Google is listed first and
        // email second.
        adapter.setItems(items);
    }

    /**
     * The row carries the title string and icon resource ids, the bound flag and the action sent on
     * click.
     */
    public final ConfigEntry createItem(int titleId, int iconId, AccountAction action, boolean binded) {
        ConfigEntry config = new ConfigEntry();
        config.titleId = titleId;
        config.bound = binded;
        config.action = action;
        config.iconId = iconId;
        return config;
    }
}
