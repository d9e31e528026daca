/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal): the
 * dashboard records the page it shows and tells the delegate when it appears and disappears.
 */
package com.openfeint.api.ui;

import com.openfeint.internal.OpenFeintInternal;

public class Dashboard {
	public static void open() {
		show("Main");
	}

	public static void openLeaderboards() {
		show("Leaderboards");
	}

	public static void openAchievements() {
		show("Achievements");
	}

	public static void openAnnouncements() {
		show("Announcements");
	}

	public static void openLeaderboard(String leaderboardId) {
		show("Leaderboard " + leaderboardId);
	}

	/**
	 * The player leaves the dashboard.
	 */
	public static void close() {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		if (server.dashboardPage != null) {
			server.dashboardPage = null;
			server.delegate.onDashboardDisappear();
		}
	}

	/**
	 * The page shown, or null while the dashboard is closed.
	 */
	public static String getCurrentPage() {
		return OpenFeintInternal.getInstance().dashboardPage;
	}

	private static void show(String page) {
		OpenFeintInternal server = OpenFeintInternal.getInstance();
		boolean appears = server.dashboardPage == null;
		server.dashboardPage = page;
		if (appears) {
			server.delegate.onDashboardAppear();
		}
	}
}
