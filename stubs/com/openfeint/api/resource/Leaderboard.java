/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api.resource;

import com.openfeint.internal.APICallback;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class Leaderboard extends Resource {
	public abstract static class GetScoresCB extends APICallback {
		public abstract void onSuccess(List<Score> scores);
	}

	public Leaderboard(String resourceID) {
		super(resourceID);
	}

	/**
	 * The board's scores, best first, ranked from 1.
	 */
	public void getScores(GetScoresCB callback) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		if (server.notLoggedIn(callback)) {
			return;
		}
		List<Score> scores = new ArrayList<Score>();
		for (Score stored : server.board(resourceID())) {
			Score score = stored.copy();
			score.rank = scores.size() + 1;
			scores.add(score);
		}
		callback.onSuccess(scores);
	}
}
