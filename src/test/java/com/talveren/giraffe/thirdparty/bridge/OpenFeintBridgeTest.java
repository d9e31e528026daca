/*
 * Tests the OpenFeint bridge against the in-process OpenFeintInternal, Dashboard and Apsalar
 * recorders, and seeds achievements 7 and 8 and announcement a1 before every test. start sets
 * OF_CUSTOM_INIT_FLOW, runs initOpenFeint and keeps the local user id, which stays null until
 * login completes. Every bridge result reaches the game as a GiraffeBridge message, and last
 * strips that prefix from the newest one so assertions read as method(args). In
 * TriggerDeferredResultEvent the first number tells operations apart: 0 for high scores, 1 for
 * achievements and 3 for blob uploads.
 */
package com.talveren.giraffe.thirdparty.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.apsalar.sdk.Apsalar;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Announcement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.OpenFeintInternal;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.GsonUtility;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenFeintBridgeTest {
	private Activity activity;
	private OpenFeintBridge bridge;
	private String user;

	@Before
	public void setUp() throws Exception {
		BridgeManager.resetInstance();
		BridgeManager.initialize();
		OpenFeintInternal.reset();
		UnityPlayer.MESSAGES.clear();
		Apsalar.EVENTS.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		bridge = (OpenFeintBridge) BridgeManager.getInstance().getBridge(BridgeManager.Bridges.OPEN_FEINT);
		// Achievement 7 has a title and an icon URL and 8 has neither, which later drives the
		// icon-success and icon-failure cases.
		Achievement first = new Achievement("7");
		first.title = "First";
		first.iconUrl = "http://game/icons/first.png";
		OpenFeintInternal.getInstance().achievements.put("7", first);
		OpenFeintInternal.getInstance().achievements.put("8", new Achievement("8"));
		Announcement news = new Announcement("a1");
		news.title = "Hello";
		OpenFeintInternal.getInstance().announcements.put("a1", news);
	}

	private void start(String customFlow) throws Exception {
		// With "1" the login waits for userApprovedFeint, and with "0" it happens during
		// initOpenFeint, as the tests below show.
		Configuration.getInstance().initializeWithOptions(GsonUtility.fromString("{\"OF_CUSTOM_INIT_FLOW\":\"" + customFlow + "\"}"));
		bridge.initOpenFeint(activity);
		user = bridge.localUserID();
	}

	private String last() {
		// This throws if no message has been sent yet, since index -1 is out of range.
		return UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1).replace("GiraffeBridge.", "");
	}

	@Test
	public void loginWaitsForTheCustomApprovalAndLogoutFollowsADecline() throws Exception {
		start("1");
		// With the custom flow on, initOpenFeint does not log in, so there is no user yet.
		assertNull(user);
		assertFalse(bridge.hasUserApprovedFeint());
		bridge.userApprovedFeint(true);
		user = bridge.localUserID();
		// The profile message comes first, with the nickname "Player" followed by the user id.
		assertEquals("ofProfileAvailable([\"" + user + "\",{\"nickname\":\"Player" + user + "\",\"ofid\":\"" + user + "\"}])",
				UnityPlayer.MESSAGES.get(0).replace("GiraffeBridge.", ""));
		assertEquals("TriggerUserLogInEvent([0,\"" + user + "\"])", last());
		// The auth time varies from run to run, so only the event prefix is checked.
		assertTrue(Apsalar.EVENTS.get(0).startsWith("event of_auth_time {\"auth_time\":"));
		assertEquals("Player" + user, bridge.localUserName());
		assertTrue(bridge.isOnline());
		assertEquals("stand-in 1.0", bridge.openFeintReleaseVersionString());
		// Declining logs the user out, so the login event now carries 1 and the user name becomes
		// null.
		bridge.userDeclinedFeint();
		assertEquals("TriggerUserLogInEvent([1,\"" + user + "\"])", last());
		assertNull(bridge.localUserName());
	}

	@Test
	public void offlineRegistrationFailsAsAnAnalyticsEvent() throws Exception {
		// With no active network, registration fails during start.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start("0");
		assertNull(user);
		// The failure is recorded only as an analytics event with retry_attempt 1; no message
		// reaches the game and no user exists.
		assertEquals("event of_registration_failure {\"retry_attempt\":1}", Apsalar.EVENTS.get(0));
		assertTrue(UnityPlayer.MESSAGES.isEmpty());
	}

	@Test
	public void dashboardPausesAudioAndNotificationsReachTheGame() throws Exception {
		start("0");
		// Page "2" opens Achievements, opening the dashboard tells the game to pause audio with
		// true, and closing it sends false.
		bridge.launchDashboard("2");
		assertEquals("Achievements", Dashboard.getCurrentPage());
		assertEquals("PauseAudio([true])", last());
		bridge.launchDashboardWithLeaderboardID("9");
		assertEquals("Leaderboard 9", Dashboard.getCurrentPage());
		Dashboard.close();
		assertEquals("PauseAudio([false])", last());
		// With an empty text only the title is sent; otherwise title and text are joined by ": ".
		// The two numbers are 0,0 here and 1,1 for the high-score notice below.
		bridge.inGameNotification("Chat", "");
		assertEquals("TriggerNotificationEvent([\"Chat\",0,0])", last());
		bridge.inGameNotification("Chat", "hi");
		assertEquals("TriggerNotificationEvent([\"Chat: hi\",0,0])", last());
		// The stored dashboard orientation is applied to the activity only when
		// setPreferenceOrientation is called.
		bridge.setDashboardOrientation(1);
		bridge.setPreferenceOrientation(activity);
		assertEquals(1, activity.getRequestedOrientation());
	}

	@Test
	public void scoresAreSubmittedRankedAndReadBack() throws Exception {
		// Before login a submission answers false and does not throw.
		bridge.submitHighScore("300", "", "7", "true");
		assertEquals("not logged in", "TriggerDeferredResultEvent([0,false])", last());
		start("0");
		bridge.submitHighScore("300", "", "7", "true");
		assertEquals("TriggerDeferredResultEvent([0,true])", last());
		bridge.getLeaderboardHighScore("7");
		// The callback carries success, the numeric score and its display text, which is "300"
		// because the given display text was blank.
		assertEquals("TriggerDeferredLeaderboardHighscoreCallback([true,300,\"300\"])", last());
		bridge.submitScore("7", 500);
		bridge.submitHighScore("400", "400 pts", "7", "false");
		// The new-high-score notice is the second-to-last message, sent before the deferred
		// result, and it uses the given display text "400 pts".
		assertEquals("TriggerNotificationEvent([\"400 pts\",1,1])", UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 2)
				.replace("GiraffeBridge.", ""));
		bridge.getLeaderboardHighScores("7");
		// Only 500 is listed for the single user, so the earlier, lower scores on leaderboard 7 do
		// not appear.
		assertEquals("TriggerDeferredHighScoreListResultCallback([true,[500]])", last());
		bridge.getLeaderboardHighScore("empty");
		// A leaderboard with no scores answers false with no further values.
		assertEquals("TriggerDeferredLeaderboardHighscoreCallback([false])", last());
		try {
			// The score string is parsed as a number, so "many" throws instead of reporting false.
			bridge.submitHighScore("many", "", "7", "true");
			fail("a score is a number");
		} catch (NumberFormatException expected) {
		}

		// A score with a blob is submitted straight to leaderboard 8, so a payload exists to
		// download.
		Score withPayload = new Score(900);
		withPayload.blob = new byte[] { 1, 2 };
		withPayload.submitTo(new Leaderboard("8"), new Score.SubmitToCB() {
			public void onSuccess(boolean newHighScore) {
			}
		});
		bridge.DownloadHighScorePayload("8", "8-1");
		// The payload comes back as an "ofblob:" reference naming leaderboard 8 and the user;
		// leaderboard 7's scores carry no blob, so its callback is empty.
		assertEquals("TriggerDownloadHighScorePayloadResultCallback([\"ofblob:8/" + user + "\"])", last());
		bridge.DownloadHighScorePayload("7", "7-1");
		assertEquals("TriggerDownloadHighScorePayloadResultCallback([])", last());
	}

	@Test
	public void achievementsUnlockProgressAndAreRead() throws Exception {
		start("0");
		// "007" is parsed as a number and unlocks achievement 7, while the unknown id 9 reports
		// false.
		bridge.unlockAchievement("007");
		assertEquals("TriggerDeferredResultEvent([1,true])", last());
		bridge.unlockAchievement("9");
		assertEquals("TriggerDeferredResultEvent([1,false])", last());
		try {
			bridge.unlockAchievement("seven");
			fail("an achievement id is a number");
		} catch (NumberFormatException expected) {
		}
		// Achievement 8 is set to 50 percent, which is read back as "50.0" below.
		bridge.updateAchievement("8", 50f, true);
		bridge.achievementList();
		assertEquals("TriggerDeferredAchievementListCallback([[\"7\",\"8\"]])", last());
		bridge.getAchievementByElementIdAndField("8", "percentComplete");
		assertEquals("TriggerDeferredAchievementElementCallback([true,\"50.0\"])", last());
		// An unknown field and an unknown achievement give the same lone false.
		bridge.getAchievementByElementIdAndField("8", "color");
		assertEquals("TriggerDeferredAchievementElementCallback([false])", last());
		bridge.getAchievementByElementIdAndField("9", "title");
		assertEquals("TriggerDeferredAchievementElementCallback([false])", last());
		bridge.achievementProperties("7");
		// The unlocked achievement 7 reports is_unlocked true and percent_complete 100.0.
		assertTrue(last(), last().matches("TriggerDeferredAchievementPropertiesCallback\\(\\[\\{.*\"is_unlocked\":true.*\\}\\]\\)"));
		assertTrue(last().contains("\"title\":\"First\"") && last().contains("\"percent_complete\":100.0"));
		bridge.getAchievementIcon(activity, "7");
		// The icon is saved under achievementIcons in the external files directory, named after
		// the last part of the icon URL.
		File icon = new File(activity.getExternalFilesDir(null), "achievementIcons/first.png");
		assertEquals("TriggerAchievementIconLoaded([\"" + icon.getAbsolutePath() + "\"])", last());
		assertTrue(icon.length() > 0);
		// Achievement 8 has no icon URL, so loading fails and reports its id.
		bridge.getAchievementIcon(activity, "8");
		assertEquals("TriggerAchievementIconLoadFailed([\"8\"])", last());
	}

	@Test
	public void announcementsAreListedReadAndMarked() throws Exception {
		start("0");
		bridge.getAnnouncementList();
		assertEquals("TriggerAnnouncementListCallback([[\"a1\"]])", last());
		bridge.getAnnouncementByElementId("a1", "title");
		assertEquals("TriggerAnnouncementElementIdCallback([true,\"Hello\"])", last());
		bridge.getAnnouncementByElementId("a2", "title");
		assertEquals("TriggerAnnouncementElementIdCallback([false])", last());
		bridge.markAnnouncementAsRead("a1");
		assertTrue(OpenFeintInternal.getInstance().announcements.get("a1").isRead);
	}

	@Test
	public void cloudBlobsGoUpFromFilesAndPreferencesAndComeBack() throws Exception {
		start("0");
		File source = new File(activity.getFilesDir(), "save.dat");
		Files.write(source.toPath(), new byte[] { 4, 5, 6 });
		bridge.uploadBlobFromFile("save", "file://" + source.getPath());
		assertEquals("TriggerDeferredResultEvent([3,true])", last());
		bridge.uploadBlobFromFile("save", source.getPath() + ".missing");
		assertEquals("TriggerDeferredResultEvent([3,false])", last());
		File copy = new File(activity.getFilesDir(), "copy.dat");
		bridge.downloadBlobToFile("save", "file://" + copy.getPath());
		assertEquals("TriggerDownloadCloudBlobResultCallback([true])", last());
		assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(copy.toPath()));
		// The destination's parent directory does not exist, so writing fails and reports false.
		bridge.downloadBlobToFile("save", new File(activity.getFilesDir(), "absent/copy.dat").getPath());
		assertEquals("unwritable destination", "TriggerDownloadCloudBlobResultCallback([false])", last());

		bridge.getPlayerPreferences().put("level", 5);
		// Only keys that exist in the preferences are uploaded; "absent" is skipped, so the
		// download yields exactly one entry.
		bridge.uploadBlobFromPlayerPrefs("prefs", new String[] { "level", "absent" });
		// A new bridge has its own empty preferences, so the values it shows come from the cloud
		// blob and not from the first bridge.
		OpenFeintBridge other = new OpenFeintBridge();
		other.downloadBlobToPlayerPrefs("prefs");
		assertEquals(5, other.getPlayerPreferences().get("level"));
		assertEquals(1, other.getPlayerPreferences().size());
		// A key that was never uploaded reports false.
		other.downloadBlobToPlayerPrefs("nothing");
		assertEquals("TriggerDownloadCloudBlobResultCallback([false])", last());
	}
}
