/*
 * Account management screen. For a guest it shows a hint and a bind button. Otherwise it shows the
 * user's id or nickname and a list of actions: change password when the account has an email, and
 * destroy account in every case. Views are bound in initViews from onViewCreated and refreshed in
 * refreshView from onResume. Row taps and the bind button forward AccountAction values to the
 * ThirdPartyCallback. setCallback also starts a profile fetch for non-guests that updates the
 * stored nickname and avatar and the name label.
 */
package com.sylavik.games.sdk.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.adapter.AvatarAdapter;
import com.sylavik.games.sdk.adapter.UserManagerAdapter;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.ThirdPartyCallback;
import com.sylavik.games.sdk.login2.AccountAction;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.data.ConfigEntry;
import com.sylavik.games.sdk.data.UserProfile;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.util.AppInstallChecker;
import com.sylavik.games.sdk.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 用户管理界面
 */

public class UserManagerFragment extends Fragment {
	public TextView nameText;

	public AvatarAdapter avatarAdapter;
	public UserManagerAdapter userManagerAdapter;
	public RecyclerView managerList;
	public ThirdPartyCallback callback;
	public PopupWindow popupWindow;
	public ImageView settingButton;
	public TextView guestHintText;
	public TextView bindButton;
	/**
	 * Read once in initViews to choose between a grid and a list; it is not updated afterwards.
	 */
	public boolean isLandscape;
	
	public UserManagerFragment() {
	}

	/**
	 * Runs from onResume, after onViewCreated has bound every view it touches.
	 */
	public void refreshView() {
		// The setting button is hidden on every refresh, for guests and non-guests alike.
		settingButton.setVisibility(View.GONE);
		if (isGuest()) {
			guestHintText.setVisibility(View.VISIBLE);
			bindButton.setVisibility(View.VISIBLE);
			nameText.setText(R.string.ujoy_string_guest_hint);
			managerList.setVisibility(View.GONE);
		} else {
			guestHintText.setVisibility(View.GONE);
			managerList.setVisibility(View.VISIBLE);
			bindButton.setVisibility(View.GONE);

			// isGuest returned false, so getAccount is non-null here.
			LoginResult loginResult = LoginManager2.getInstance().getAccount();
			// Each resume sets the label back to the open id, so a nickname set by refreshUserInfo
			// shows only until the next onResume.
			nameText.setText(String.format(getString(R.string.ujoy_string_usermanger_id), loginResult.getOpenId()));
		}
	}

	public final void refreshUserInfo() {
		// A failed request leaves the stored account and the label as they were.
		SdkApi.userInfo(false, "", "", new Callback<UserProfile>() {
			@Override
			public void onSuccess(UserProfile result) {
				// An empty nickname leaves both the stored value and the label unchanged, and a
				// screen no longer shown keeps its label. avatarIcon is stored either way.
				if (!TextUtils.isEmpty(result.nickname)) {
					LoginManager2.getInstance().getAccount().setNickname(result.nickname);
					if (isAdded()) {
						// getString needs an attached fragment, which isAdded ensures before the
						// label is formatted.
						nameText.setText(String.format(getString(R.string.ujoy_string_usermanger_id), result.nickname));
					}
				}

				LoginManager2.getInstance().getAccount().setAvatarIcon(result.avatarIcon);
			}

			@Override
			public void onFailure(Throwable error, int statusCode) {

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.ujoy_fragment_user_manager, container, false);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	/**
	 * A missing login result counts as a guest, as does mode TYPE_GUEST.
	 */
	public final boolean isGuest() {
		// The account is read fresh on each call, so a login or logout elsewhere changes the
		// result without a reload.
		LoginResult result = LoginManager2.getInstance().getAccount();
		if (result == null) {
			return true;
		}

		return result.getMode() == PayConstants.TYPE_GUEST;
	}

	public final void initViews(View view) {
		
		ImageView editButton = view.findViewById(R.id.ujoy_edit);
		editButton.setVisibility(View.GONE);

		bindButton = view.findViewById(R.id.ujoy_bind);
		settingButton = view.findViewById(R.id.ujoy_setting);
		// A bind button tap before setCallback would reach a null callback.
		bindButton.setOnClickListener(v -> callback.onAction(AccountAction.SHOW_BINDVIEW));
		guestHintText =  view.findViewById(R.id.ujoy_guest_hint_tv);
		nameText = view.findViewById(R.id.ujoy_name);
		managerList = view.findViewById(R.id.ujoy_manager_list);

		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		userManagerAdapter = new UserManagerAdapter();
		userManagerAdapter.setListener(object -> {
			if (object instanceof ConfigEntry) {
				callback.onAction(((ConfigEntry) object).action);
			}
		});

		Activity activity = getActivity();
		if (activity != null) {
			// Landscape phones get two columns; tablets in any orientation and phones in portrait
			// get a single-column list.
			if (!AppInstallChecker.isTablet(this.getActivity()) && isLandscape) {
				managerList.setLayoutManager(new GridLayoutManager(activity, 2));
			} else {
				managerList.setLayoutManager(new LinearLayoutManager(activity));
			}
			// Dividers are added in both directions so the cells of the two-column grid are
			// separated both across and down.
			managerList.addItemDecoration(new RecycleViewDivider(LinearLayoutManager.HORIZONTAL, 2,
					ResourcesCompat.getColor(getResources(), R.color.ujoy_color_avatar_line_common, activity.getTheme()), false));

			managerList.addItemDecoration(new RecycleViewDivider(LinearLayoutManager.VERTICAL, 2,
					ResourcesCompat.getColor(getResources(), R.color.ujoy_color_avatar_line_common, activity.getTheme()), false));
			managerList.setAdapter(userManagerAdapter);
		}
		TextView sdkView = view.findViewById(R.id.ujoy_api_version);
		// Example: an apiVersion of 3 shows "Ver:3/1.0.1".
		sdkView.setText("Ver:" + SdkState.getSdkConfig().apiVersion + "/" + "1.0.1");

		// Runs after the adapter exists, since loadItems fills it.
		loadItems();
	}

	/**
	 * Returns null once the fragment is detached, so callers must check the result.
	 */
	public final Window getHostWindow() {
		Activity activity = getActivity();
		if (activity != null) {
			return activity.getWindow();
		}

		return null;
	}

	public final void loadItems() {
		// Example: a guest with no email gets one row, destroy account. An email account gets
		// change password first and then destroy account.
		List<ConfigEntry> items = new ArrayList<>(3);

		LoginResult result = LoginManager2.getInstance().getAccount();

		if (result != null && !TextUtils.isEmpty(result.getEmail())) {
			ConfigEntry resetConfig = createItem(R.string.ujoy_string_modify_pwd,
			         AccountAction.MODIFY_PASSWORD);
			items.add(resetConfig);
		}
		

		ConfigEntry destroyItem = createItem(R.string.ujoy_string_destroy_account, AccountAction.ACCOUNT_DESTROY);
		items.add(destroyItem);

		userManagerAdapter.setItems(items);
	}

	/**
	 * Unlike the bind screen's rows, these set no icon or bound flag, so those fields keep
	 * ConfigEntry's defaults.
	 */
	public final ConfigEntry createItem(int titleId, AccountAction action) {
		ConfigEntry config = new ConfigEntry();
		config.titleId = titleId;
		config.action = action;
		return config;
	}

	/**
	 * Fetches the profile only for non-guests, which also ensures getAccount is non-null
	 * inside refreshUserInfo.
	 */
	public void setCallback(ThirdPartyCallback callback) {
		// The callback is stored before the fetch, so row taps work even while the profile request
		// is still running.
		this.callback = callback;
		if (!isGuest()) {
			refreshUserInfo();
		}
	}
}
