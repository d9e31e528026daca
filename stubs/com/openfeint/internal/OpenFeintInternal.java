/*
 * Stand-in for the Open Feint SDK (com.openfeint.*), a game service that can't be had here, and
 * for its game server, which this class keeps in memory: one local player, logged in once the
 * player approves; scores per leaderboard; achievements and announcements, defined by whoever
 * starts it (put into the two maps below); cloud blobs. Callbacks run at once, with real results
 * and failures (not logged in, unknown id, no blob).
 */
package com.openfeint.internal;

import android.content.Context;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Announcement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Score;
import com.openfeint.internal.resource.Resource;
import com.openfeint.internal.resource.ResourceClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

public class OpenFeintInternal {
	private static OpenFeintInternal instance = new OpenFeintInternal();

	/** Achievement definitions and their progress, by id. */
	public final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
	/** Announcement definitions and their read state, by id. */
	public final Map<String, Announcement> announcements = new LinkedHashMap<String, Announcement>();
	/** Each leaderboard's scores, best first, one per player. */
	public final Map<String, List<Score>> scores = new HashMap<String, List<Score>>();
	public final Map<String, byte[]> scoreBlobs = new HashMap<String, byte[]>();
	public final Map<String, byte[]> cloudBlobs = new HashMap<String, byte[]>();

	public Context context;
	public OpenFeintDelegate delegate;
	/** The dashboard page shown, or null while it is closed. */
	public String dashboardPage;
	private Map<String, Object> settings = new HashMap<String, Object>();
	private CurrentUser player;
	private boolean loggedIn;
	private boolean approved;
	private int registrationAttempts;

	public static OpenFeintInternal getInstance() {
		return instance;
	}

	/**
	 * Starts an empty server: no player, no definitions, no data.
	 */
	public static void reset() {
		instance = new OpenFeintInternal();
	}

	public void start(Context context, Map<String, Object> settings, OpenFeintDelegate delegate) {
		this.context = context;
		this.settings = settings;
		this.delegate = delegate;
		loggedIn = false;
		if (approved || !delegate.showCustomApprovalFlow(context)) {
			approve(true);
		}
	}

	/**
	 * Approval logs the player in, registering it the first time. Without a network the
	 * registration or the login fails. Declining logs the player out.
	 */
	public void approve(boolean approve) {
		approved = approve;
		if (!approve) {
			if (loggedIn) {
				loggedIn = false;
				delegate.userLoggedOut(player);
			}
		} else if (!OpenFeint.isNetworkConnected()) {
			if (player == null) {
				delegate.onRegistrationError(0, ++registrationAttempts);
			} else {
				delegate.onLoginError(0);
			}
		} else {
			if (player == null) {
				String id = String.valueOf(1000000 + new Random().nextInt(9000000));
				player = new CurrentUser(id);
				player.name = "Player" + id;
			}
			loggedIn = true;
			delegate.userLoggedIn(player);
		}
	}

	public boolean hasUserApprovedFeint() {
		return approved;
	}

	public CurrentUser getCurrentUser() {
		return loggedIn ? player : null;
	}

	public static String getUserID() {
		CurrentUser user = instance.getCurrentUser();
		return user == null ? null : user.userID();
	}

	public Map<String, Object> getSettings() {
		return settings;
	}

	public String getOFVersion() {
		return "stand-in 1.0";
	}

	/**
	 * Fails the callback and returns true when no player is logged in.
	 */
	public boolean notLoggedIn(APICallback callback) {
		if (getCurrentUser() == null) {
			callback.onFailure("No player is logged in");
			return true;
		}
		return false;
	}

	/**
	 * The definition with this id, or null after failing the callback.
	 */
	public <T> T find(Map<String, T> definitions, String id, APICallback callback) {
		if (notLoggedIn(callback)) {
			return null;
		}
		T definition = definitions.get(id);
		if (definition == null) {
			callback.onFailure("Unknown id " + id);
		}
		return definition;
	}

	/**
	 * Copies of all the definitions, or null after failing the callback.
	 */
	public <T extends Resource> List<T> copies(Map<String, T> definitions, ResourceClass resourceClass,
			Function<String, T> create, APICallback callback) {
		if (notLoggedIn(callback)) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		for (T definition : definitions.values()) {
			T copy = create.apply(definition.resourceID());
			resourceClass.copy(definition, copy);
			list.add(copy);
		}
		return list;
	}

	public List<Score> board(String leaderboardId) {
		List<Score> board = scores.get(leaderboardId);
		if (board == null) {
			board = new ArrayList<Score>();
			scores.put(leaderboardId, board);
		}
		return board;
	}
}
