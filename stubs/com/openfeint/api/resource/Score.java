/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api.resource;

import com.openfeint.internal.APICallback;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.resource.ResourceClass;
import com.openfeint.internal.resource.StringResourceProperty;

import java.util.List;

public class Score {
	public long score;
	public String displayText;
	public int rank;
	public String leaderboardId;
	public User user;
	/** Data submitted with the score, or downloaded with downloadBlob. */
	public byte[] blob;
	private String blobUrl;

	private static final ResourceClass RESOURCE_CLASS = new ResourceClass()
			.add("blob_url", new StringResourceProperty(Score.class, "blobUrl"));

	public abstract static class SubmitToCB extends APICallback {
		public abstract void onSuccess(boolean newHighScore);
	}

	public abstract static class DownloadBlobCB extends APICallback {
		public abstract void onSuccess();
	}

	public Score(long score) {
		this.score = score;
	}

	public static ResourceClass getResourceClass() {
		return RESOURCE_CLASS;
	}

	Score copy() {
		Score copy = new Score(score);
		copy.displayText = displayText;
		copy.leaderboardId = leaderboardId;
		copy.user = user;
		copy.blobUrl = blobUrl;
		return copy;
	}

	/**
	 * Keeps the player's best score on the board. A score without display text shows its number.
	 */
	public void submitTo(Leaderboard leaderboard, SubmitToCB callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		if (server.notLoggedIn(callback)) {
			return;
		}
		List<Score> board = server.board(leaderboard.resourceID());
		user = server.getCurrentUser();
		int position = 0;
		for (int i = board.size() - 1; i >= 0; i--) {
			Score stored = board.get(i);
			if (stored.user.userID().equals(user.userID())) {
				if (stored.score >= score) {
					callback.onSuccess(false);
					return;
				}
				board.remove(i);
			}
		}
		while (position < board.size() && board.get(position).score >= score) {
			position++;
		}
		leaderboardId = leaderboard.resourceID();
		if (displayText == null) {
			displayText = String.valueOf(score);
		}
		if (blob != null) {
			blobUrl = "ofblob:" + leaderboardId + "/" + user.userID();
			server.scoreBlobs.put(blobUrl, blob.clone());
		}
		board.add(position, copy());
		callback.onSuccess(true);
	}

	public void downloadBlob(DownloadBlobCB callback) {
		if (blobUrl == null) {
			callback.onFailure("The score has no blob");
		} else {
			// Unlike the SDK, which downloads the data from the score's blob URL, this stub reads
			// the copy that submitTo put into the in-memory scoreBlobs map.
			blob = OpenFeintInternal.getInstance().scoreBlobs.get(blobUrl).clone();
			callback.onSuccess();
		}
	}
}
