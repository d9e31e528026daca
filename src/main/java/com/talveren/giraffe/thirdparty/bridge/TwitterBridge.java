/*
 * Opens Twitter authorization, sharing and invitation dialogs through DialogActivity and reports
 * each dialog's result for a request serial. Every dialog gets a GenericTwitterListener holding
 * that serial. The listener maps cancel, success and both error callbacks to OnCancel, OnSucceed
 * or OnError notifications. The Twitter instance used for authorization is kept in a static field
 * shared by all bridge instances.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.DialogActivity;
import com.talveren.giraffe.data.Configuration;
import com.telvetor.twitter.DialogError;
import com.telvetor.twitter.Twitter;
import com.telvetor.twitter.TwitterError;
import com.telvetor.twitter.TwitterPostDialog;
import com.telvetor.twitter.TwitterPostDirectDialog;

/**
 * This class is a wrapper to the twitter APIs
 */
public class TwitterBridge extends Bridge {
	private static Twitter TWITTER;

	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		return Constants.NotificationFilters.Categories.CATEGORY_SOCIAL;
	}

	public boolean hasTwitterConnected() {
		return Twitter.getTwitterInstance().isSessionValid();
	}

	public void logoutTwitter() {
		Twitter.getTwitterInstance().logout();
	}

	public void dialogTwitterAuthentication(final String serial,
			final Activity activity) {
		// The dialog is shown only when no instance is stored yet or its session is invalid. With
		// a valid session nothing is shown and no notification is sent for serial.
		if (TWITTER == null) {
			showTwitterFragment(serial, activity);
		} else if (!TWITTER.isSessionValid()) {
			showTwitterFragment(serial, activity);
		}
	}

	protected void showTwitterFragment(final String serial,
			final Activity activity) {
		// This field must be set before twitterAuthorize, which calls authorize on it.
		TWITTER = Twitter.getTwitterInstance();
		// Key and secret are read from the initial properties loaded into Configuration at
		// startup.
		final DialogFragment fragment = twitterAuthorize(
				activity,
				Configuration.getInstance().getInitialProperty(
						Constants.InitialProperty.TWITTER_CONSUMER_KEY),
				Configuration.getInstance().getInitialProperty(
						Constants.InitialProperty.TWITTER_CONSUMER_SECRET),
				new GenericTwitterListener(serial));
		DialogActivity.show(activity, fragment);
	}

	/**
	 * Being protected, this step can be overridden by a subclass to change how the authorization
	 * fragment is built.
	 */
	protected DialogFragment twitterAuthorize(final Activity activity,
			final String tkey, final String tsecret,
			final Twitter.DialogListener gl) {
		return TWITTER.authorize(activity, tkey, tsecret, gl);
	}

	public void dialogFindFriendsFromTwitterWithDefaultInvitationText(
			final String serial, final Activity activity,
			final String defaultTextInvitationFriendsPost) {
		final TwitterPostDirectDialog fbDirect = new TwitterPostDirectDialog(
				new GenericTwitterListener(serial));
		// Only the third value, the invitation text, is set; the others are null.
		fbDirect.setValues(null, null, defaultTextInvitationFriendsPost, null,
				null);
		DialogActivity.show(activity, fbDirect);
	}

	public void dialogShareOnTwitter(final String serial,
			final Activity activity, final String message, final String link,
			final String linkName, final String linkCaption,
			final String linkDescription) {
		final TwitterPostDialog twitterDialog = new TwitterPostDialog(
				new GenericTwitterListener(serial));
		twitterDialog
				.setValues(message, link, linkName, linkCaption, linkDescription);
		DialogActivity.show(activity, twitterDialog);
	}

	private class GenericTwitterListener implements Twitter.DialogListener {
		private String mSerial;

		public GenericTwitterListener(String serial) {
			mSerial = serial;
		}

		public void onCancel() {
			sendNotification(mSerial, "OnCancel");
		}

		public void onComplete(Bundle values) {
			sendNotification(mSerial, "OnSucceed");
		}

		public void onError(DialogError e) {
			sendNotification(mSerial, "OnError");
		}

		public void onTwitterError(TwitterError e) {
			sendNotification(mSerial, "OnError");
		}

	}
}
