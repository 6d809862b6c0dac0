/*
 * First login screen. It offers guest, Google, email and close buttons and forwards each click to
 * a LoginListener set through setListener. No action happens while the listener is null. Guest and
 * email clicks are throttled per view id, and a guest click also logs a "click_guest" analytics
 * event before the listener is called. The Facebook button is wired but hidden when the view is
 * built.
 */
package com.sylavik.games.sdk.account;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.callback.UjoyCallbacks;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.PayConstants;

public class LoginHomeFragment extends Fragment implements View.OnClickListener {

	public UjoyCallbacks.LoginListener listener;

	public void setListener(UjoyCallbacks.LoginListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (listener == null)
			return;
		
		if (id ==  R.id.ujoy_guest_login) {
	        // Only the guest and email buttons pass through ClickThrottle. A quick double tap on
	        // Google or close reaches the listener twice.
	        if (ClickThrottle.isRepeatClick(id)) {
	            return;
	        }
			// The event is logged before onGuestLogin, so it is recorded even if that call fails.
			AnalyticsManager.getInstance().logEvent("click_guest", null);
			listener.onGuestLogin();
		}
		if (id == R.id.ujoy_login_google) {
	        listener.onThirdPartyLogin(PayConstants.TYPE_GOOGLE);
		}
		if (id == R.id.ujoy_login_facebook) {
	        listener.onThirdPartyLogin(PayConstants.TYPE_FACEBOOK);
		}

		// The ujoy account button opens the email login.
		if (id == R.id.ujoy_login_ujoy) {
            if (ClickThrottle.isRepeatClick(id)) {
                return;
            }
	        listener.onEmailLogin();
		}

		// Close reports onCloseOrBack(true).
		if(id == R.id.ujoy_title_close) {
		    listener.onCloseOrBack(true);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ujoy_fragment_login_home, container, false);
		
		TextView loginUjoy = root.findViewById(R.id.ujoy_login_ujoy);
		loginUjoy.setOnClickListener(this);
		TextView loginFacebook = root.findViewById(R.id.ujoy_login_facebook);
		loginFacebook.setOnClickListener(this);
		
		TextView loginGoogleplay = root.findViewById(R.id.ujoy_login_google);
		loginGoogleplay.setOnClickListener(this);
		
		Activity activity = getActivity();
		if (activity != null) {
			// The typeface is loaded from the app's assets, which needs an activity. When the
			// fragment is detached, the buttons keep their default font.
			Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
			loginGoogleplay.setTypeface(typeface);
			loginUjoy.setTypeface(typeface);
			loginFacebook.setTypeface(typeface);
		}

		// The Facebook button keeps its click listener but is removed from the layout.
		loginFacebook.setVisibility(View.GONE);
		root.findViewById(R.id.ujoy_title_back).setOnClickListener(this);
		
		root.findViewById(R.id.ujoy_guest_login).setOnClickListener(this);
		ImageView close = root.findViewById(R.id.ujoy_title_close);
		// The close icon is made visible here, so the layout may hide it by default.
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(this);
		return root;
	}
}
