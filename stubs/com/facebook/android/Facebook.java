/*
 * Stand-in for the Facebook SDK's sign-in, a service that can't be had here. Its dialog signs in,
 * giving a token made for the app id, or cancels; an activity result is handed back to the
 * listener. Without an app id, signing in fails with a FacebookError.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	private final String appId;
	private DialogListener listener;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * The stand-in has no single sign-on app, so every activityCode gives the login dialog.
	 */
	public Dialog authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		this.listener = listener;
		return new AlertDialog.Builder(activity).setTitle("Facebook")
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (appId == null || appId.length() == 0) {
							listener.onFacebookError(new FacebookError("No application id"));
							return;
						}
						Bundle values = new Bundle();
						values.putString("access_token", appId + "|" + UUID.randomUUID());
						listener.onComplete(values);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).create();
	}

	/**
	 * An OK result carries the token in its extras, a cancelled one cancels, and any other
	 * result is a dialog error.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new DialogError("Login failed with result " + resultCode));
		}
	}
}
