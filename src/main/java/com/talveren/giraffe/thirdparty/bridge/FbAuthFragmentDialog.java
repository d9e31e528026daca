/*
 * Shows Facebook login as a DialogFragment and reports the outcome for one request serial.
 * onCreateDialog starts authorization either as an in-app dialog or by trying single sign-on
 * first. onActivityResult passes a single sign-on result to the Facebook object. The inner
 * listener turns the outcome into a token broadcast and an OnSucceed, OnError or OnCancel
 * notification through the bridge. The Facebook object and bridge are static, so an instance
 * rebuilt with the no-argument constructor uses whatever the last full constructor stored. Each
 * outcome sets mCloseDialog, and the fragment dismisses itself on the next onResume.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talveren.giraffe.Constants;
import com.talveren.giraffe.core.NotificationBroker;

import java.util.ArrayList;

public class FbAuthFragmentDialog extends DialogFragment {
	private static Facebook FACEBOOK;

	private String[] permissions;

	private static FacebookBridge bridge;
	private String serial;
	private static String TAG = "FacebookBridge";
	/**
	 * This flag is not written to the saved state, so an instance recreated from a Bundle keeps
	 * the default false and tries single sign-on first.
	 */
	private boolean forceDialogAuth = false;
	private boolean mCloseDialog = false;

	public FbAuthFragmentDialog() {
		super();
	}

	public FbAuthFragmentDialog(final Facebook facebook,
			final FacebookBridge bridge, final String[] permissions,
			final String serial, final boolean forceDialogAuth) {
		super();
		this.permissions = permissions;
		this.serial = serial;
		FbAuthFragmentDialog.bridge = bridge;
		FbAuthFragmentDialog.FACEBOOK = facebook;
		this.forceDialogAuth = forceDialogAuth;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FACEBOOK.authorizeCallback(requestCode, resultCode, data);
		// Fragments receive activity results before onResume, so setting the flag here makes that
		// onResume dismiss the fragment.
		mCloseDialog = true;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog;

		if (savedInstanceState != null) {
			serial = savedInstanceState.getString("serial");
			permissions = savedInstanceState.getStringArray("permissions");
		}

		// -1 forces the dialog based login, 0 tries single sign-on first
		if (forceDialogAuth) {
			dialog = FACEBOOK.authorize(getActivity(), permissions, -1,
					new FBLoginDialogListener());
		} else {
			dialog = FACEBOOK.authorize(getActivity(), permissions, 0, new FBLoginDialogListener());
			// When authorize returns null, a plain default dialog from DialogFragment stands in,
			// so onCreateDialog still returns a Dialog.
			if (dialog == null) {
				dialog = super.onCreateDialog(savedInstanceState);
			}
		}

		return dialog;
	}


	@Override
	public void onResume() {
		super.onResume();
		if (mCloseDialog) {
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("serial", serial);
		outState.putStringArray("permissions", permissions);
	}

	/*
	 * Login Listener for facebook.
	 */
	protected class FBLoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			Log.i(TAG, "Facebook Login Completed!");
			// The broadcast carries the list [true, token]; the token is null if the bundle has no
			// access_token entry.
			String token = values.getString("access_token");
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(true); // if login
			params.add(token); // token
			NotificationBroker.getInstance()
					.sendMessage(
							"facebookTokenChange",
							params,
							Constants.NotificationFilters.Types.TYPE_BRIDGE_COMMUNICATION,
							Constants.NotificationFilters.Categories.CATEGORY_SOCIAL);
			sendNotification("OnSucceed");
		}

		private void sendNotification(final String events) {
			// With no serial nothing is sent to the bridge, but the fragment is still marked for
			// closing.
			if (serial != null) {
				bridge.sendNotification(serial, events);
			}
			mCloseDialog = true;
		}

		public void onFacebookError(FacebookError e) {
			Log.i(TAG, "onFacebookError=>" + e.getMessage());
			sendNotification("OnError");
		}

		public void onError(DialogError e) {
			Log.i(TAG, "onError=>" + e.getMessage());
			sendNotification("OnError");
		}

		public void onCancel() {
			Log.i(TAG, "onCancel=>Action Canceled");
			sendNotification("OnCancel");
		}
	}
}
