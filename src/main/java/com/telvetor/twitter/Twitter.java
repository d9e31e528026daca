/*
 * Keeps a multi-account Twitter session in the app's twitter_sdk preferences and builds twitter4j
 * clients from it. authorize stores the consumer key and secret and returns the sign-in dialog,
 * whose success path calls addAccount. The account list is a JSON object keyed by screen name, and
 * a separate key names the current one. Every read goes back to preferences, so the singleton
 * holds no state of its own. Client methods need authorize to have run once, so the consumer
 * credentials are stored.
 */
package com.telvetor.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import twitter4j.IDs;
import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * The Twitter session of this device. The accounts signed in, their tokens and the current one
 * are kept in preferences, so a session survives a restart of the app.
 */
public class Twitter {
	/** Where the authorization page sends the browser back, with the verifier. */
	public static final String CALLBACK_URL = "twittersdk://callback";

	private static final String PREFERENCES = "twitter_sdk";
	/** JSON object: screen name -> {"token", "secret", "user"} */
	private static final String ACCOUNTS = "accounts";
	/**
	 * Screen name of the current account. When it is absent, no one is signed in.
	 */
	private static final String ACCOUNT = "account";
	/**
	 * Stored by authorize and read back by every client built later.
	 */
	private static final String CONSUMER_KEY = "consumer_key";
	private static final String CONSUMER_SECRET = "consumer_secret";

	private static Twitter instance;

	/**
	 * TwitterAuthDialog reports how sign-in ended through one of these.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();

		void onError(DialogError e);

		void onTwitterError(TwitterError e);
	}

	private Twitter() {
	}

	/**
	 * The shared instance. Its state is all in the app's preferences.
	 */
	public static synchronized Twitter getTwitterInstance() {
		if (instance == null) {
			instance = new Twitter();
		}
		return instance;
	}

	/**
	 * The running app's preferences, found without a context from the caller.
	 */
	private SharedPreferences preferences() {
		try {
			// Reaches the current Application through ActivityThread's non-public static method by
			// reflection. Any failure there, such as no running app, becomes
			// IllegalStateException.
			Context application = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		} catch (Exception e) {
			throw new IllegalStateException("No application to keep the Twitter session in", e);
		}
	}

	private JSONObject accounts() {
		return accounts(preferences());
	}

	private static JSONObject accounts(SharedPreferences preferences) {
		try {
			// A missing key reads as an empty object, and corrupt JSON is treated as having no
			// accounts rather than failing.
			return new JSONObject(preferences.getString(ACCOUNTS, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * The current account's entry, or null when no one is signed in.
	 */
	private JSONObject account() {
		SharedPreferences preferences = preferences();
		String name = preferences.getString(ACCOUNT, null);
		// A current name whose entry is gone also gives null, because optJSONObject returns null
		// for a missing key.
		return name == null ? null : accounts(preferences).optJSONObject(name);
	}

	public boolean isSessionValid() {
		return account() != null;
	}

	/**
	 * Signs in through a dialog; the listener hears how it ended.
	 */
	public DialogFragment authorize(Activity activity, String consumerKey, String consumerSecret,
			DialogListener listener) {
		// The consumer pair is saved first because client(null) reads it back from preferences.
		preferences().edit().putString(CONSUMER_KEY, consumerKey).putString(CONSUMER_SECRET, consumerSecret).commit();
		// The client has no access token yet; the dialog uses it to fetch a request token.
		return new TwitterAuthDialog(client(null), listener);
	}

	/**
	 * Keeps the account and makes it the session's.
	 */
	void addAccount(AccessToken token, User user) throws IOException, JSONException {
		// The User is Java-serialized and Base64-encoded into the entry, so getUser can return it
		// without a network call. NO_WRAP keeps it as one line inside the JSON.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(user);
		out.close();
		JSONObject account = new JSONObject().put("token", token.getToken()).put("secret", token.getTokenSecret())
				.put("user", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		// Putting under an existing screen name replaces that entry, so signing in again refreshes
		// its token without a duplicate.
		JSONObject accounts = accounts().put(user.getScreenName(), account);
		// Both keys go in one commit, so the list and the current account change together.
		preferences().edit().putString(ACCOUNTS, accounts.toString()).putString(ACCOUNT, user.getScreenName()).commit();
	}

	String[] getAccountNames() {
		List<String> names = new ArrayList<String>();
		for (Iterator<?> i = accounts().keys(); i.hasNext();) {
			names.add((String) i.next());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The name is not checked against the list. An unknown name makes account() return null, which
	 * reads as logged out.
	 */
	void setAccount(String screenName) {
		preferences().edit().putString(ACCOUNT, screenName).commit();
	}

	public AccountsDialog changeAccount(Activity activity) {
		return new AccountsDialog();
	}

	/**
	 * Ends the session. The account stays on this device's list, for changeAccount.
	 */
	public void logout() {
		preferences().edit().remove(ACCOUNT).commit();
	}

	/**
	 * The signed-in user as it was at sign-in, or null when no one is signed in.
	 */
	public User getUser() {
		JSONObject account = account();
		if (account == null) {
			return null;
		}
		try {
			// Decodes the Base64 written by addAccount and deserializes the User. A corrupt entry
			// throws IllegalStateException instead of returning null.
			byte[] bytes = Base64.decode(account.getString("user"), Base64.NO_WRAP);
			return (User) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("The stored account cannot be read", e);
		}
	}

	/**
	 * A twitter4j client for the consumer, signed in with the token when one is given.
	 */
	twitter4j.Twitter client(AccessToken token) {
		twitter4j.Twitter client = new TwitterFactory().getInstance();
		SharedPreferences preferences = preferences();
		// Before authorize has run, both values read as null.
		client.setOAuthConsumer(preferences.getString(CONSUMER_KEY, null), preferences.getString(CONSUMER_SECRET, null));
		if (token != null) {
			client.setOAuthAccessToken(token);
		}
		return client;
	}

	private twitter4j.Twitter client() throws TwitterException {
		JSONObject account = account();
		if (account == null) {
			throw new TwitterException("Not logged in to twitter.");
		}
		// optString yields empty strings for missing token fields instead of throwing.
		return client(new AccessToken(account.optString("token"), account.optString("secret")));
	}

	/**
	 * The signed-in user's friends. On an error, those read so far; it is logged.
	 */
	public List<User> getUserFriends() {
		List<User> friends = new ArrayList<User>();
		try {
			twitter4j.Twitter client = client();
			// Cursor -1 asks for the first page of friend ids, and a next cursor of 0 means there
			// are no more pages.
			long cursor = -1;
			do {
				IDs ids = client.getFriendsIDs(cursor);
				long[] all = ids.getIDs();
				// lookupUsers takes at most 100 ids per call, so each page is looked up in slices.
				// For example, 250 ids become calls for indexes 0-99, 100-199 and 200-249.
				for (int i = 0; i < all.length; i += 100) {
					friends.addAll(client.lookupUsers(Arrays.copyOfRange(all, i, Math.min(i + 100, all.length))));
				}
				cursor = ids.getNextCursor();
			} while (cursor != 0);
		} catch (TwitterException e) {
			Log.e("Twitter", "Could not read the friends", e);
		}
		return friends;
	}

	public void updateStatus(String status) throws TwitterException {
		// Throws TwitterException from client() when no one is signed in.
		client().updateStatus(status);
	}

	public void updateStatusWithMedia(String status, File media) throws TwitterException {
		client().updateStatus(new StatusUpdate(status).media(media));
	}
}
