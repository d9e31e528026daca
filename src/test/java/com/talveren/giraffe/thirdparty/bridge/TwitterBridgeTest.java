/*
 * Tests the Twitter bridge's dialogs end to end against a local TwitterServer loaded with three
 * users, where the first lists the other two as friends. Each bridge call starts a DialogActivity
 * from the game activity, and showDialog builds that host from the started intent and returns its
 * "dialog" fragment. follow loads the authorization page that the dialog's WebView opened, finds a
 * link by its text and passes the link to the WebViewClient. AsyncTasks normally run inline, so
 * results are in place once the main looper idles; onAWorkerThread switches to a real thread for
 * the cases that need one. Each call's outcome is read from UnityPlayer.MESSAGES by its serial,
 * and posted statuses from server.posted.
 */
package com.talveren.giraffe.thirdparty.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talveren.giraffe.DialogActivity;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.GsonUtility;
import com.n3vgames.railshootere1.R;
import com.telvetor.twitter.ResourceUtils;
import com.telvetor.twitter.Twitter;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter.server.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterBridgeTest {
	private TwitterServer server;
	private Activity game;
	private TwitterBridge bridge;
	private ActivityController<DialogActivity> host;

	@Before
	public void setUp() throws Exception {
		// Users and friend lists are given as JSON; user 1 lists users 2 and 3 as friends, which
		// the invite test picks.
		server = TwitterServer.start("[{\"id\":1,\"screen_name\":\"alice\",\"name\":\"Alice\",\"location\":\"Lyon\","
				+ "\"friends\":[2,3]},{\"id\":2,\"screen_name\":\"bob\",\"name\":\"Bob\"},"
				+ "{\"id\":3,\"screen_name\":\"carol\",\"name\":\"Carol\"}]");
		// Inline execution lets AsyncTasks finish inside the call that starts them, so most tests
		// need no waiting.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		BridgeManager.resetInstance();
		BridgeManager.initialize();
		// The consumer key and secret are set before any bridge call reads them from
		// Configuration.
		Configuration.getInstance().initializeWithOptions(GsonUtility.fromString(
				"{\"TWITTER_CONSUMER_KEY\":\"key\",\"TWITTER_CONSUMER_SECRET\":\"secret\"}"));
		UnityPlayer.MESSAGES.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		bridge = (TwitterBridge) BridgeManager.getInstance().getBridge(BridgeManager.Bridges.TWITTER);
	}

	private Fragment showDialog() {
		host = Robolectric.buildActivity(DialogActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		// Fragment transactions are committed on the main looper, so findFragmentByTag finds the
		// dialog only after idling.
		ShadowLooper.idleMainLooper();
		return host.get().getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Runs the tasks that the action starts on a worker thread, as a device does, and waits for them. */
	private <T> T onAWorkerThread(Callable<T> action) throws Exception {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		// Tasks that action starts are queued on the worker. shutdown and awaitTermination wait up
		// to 10 seconds for them, and idling then runs the results they posted to the main looper
		// before inline execution is restored.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		T result = action.call();
		worker.shutdown();
		assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		return result;
	}

	private String lastMessage() {
		return UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1);
	}

	private void signIn(String link) throws Exception {
		bridge.dialogTwitterAuthentication("login", game);
		showDialog();
		follow(link);
	}

	/** Follows the sign-in dialog's authorization page's link as the WebView would. */
	private void follow(String link) throws Exception {
		Fragment dialog = host.get().getSupportFragmentManager().findFragmentByTag("dialog");
		WebView web = (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
		// The \A delimiter makes next() return the whole page as one string.
		String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next();
		// The link text must follow the closing of the href attribute, so "Deny" finds the anchor
		// whose text starts with Deny.
		Matcher href = Pattern.compile("href=\"([^\"]+)\">" + link).matcher(page);
		assertTrue(page, href.find());
		// The page escapes & in query strings, which must be undone before the URL is handed over,
		// and the client must claim the URL or the assertion fails.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1).replace("&amp;", "&")));
		ShadowLooper.idleMainLooper();
	}

	private View view(Fragment dialog, String name) {
		return ResourceUtils.getViewElement(dialog.getView(), dialog.getActivity(), name);
	}

	@Test
	public void signingInKeepsTheSessionUntilLogout() throws Exception {
		assertFalse(bridge.hasTwitterConnected());
		bridge.dialogTwitterAuthentication("login", game);
		showDialog();
		// Recreating the host before following the link checks that the sign-in flow survives a
		// configuration change.
		host.recreate();
		follow("Sign in as @alice");
		assertEquals("GiraffeBridge.login([\"OnSucceed\"])", lastMessage());
		assertTrue(bridge.hasTwitterConnected());
		bridge.logoutTwitter();
		assertFalse(bridge.hasTwitterConnected());
		// Denying reports OnCancel and leaves the user signed out.
		signIn("Deny");
		assertEquals("GiraffeBridge.login([\"OnCancel\"])", lastMessage());
		assertFalse(bridge.hasTwitterConnected());
	}

	@Test
	public void sharingPostsTheTextThenTheTextWithAnImage() throws Exception {
		signIn("Sign in as @alice");
		bridge.dialogShareOnTwitter("share", game, "Title", "About", "Hello", null, null);
		Fragment dialog = showDialog();
		assertEquals("Title", ((TextView) view(dialog, "postTitle")).getText().toString());
		assertEquals("Alice", ((TextView) view(dialog, "userName")).getText().toString());
		assertEquals("@alice", ((TextView) view(dialog, "userTag")).getText().toString());
		// "Hello" has 5 characters, so with a 140-character limit 140 - 5 = 135 remain.
		assertEquals("135", ((TextView) view(dialog, "txtCharactersLeft")).getText().toString());
		view(dialog, "tweetButton").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("GiraffeBridge.share([\"OnSucceed\"])", lastMessage());
		assertEquals("Hello", server.posted.get(0).text);
		assertFalse(server.posted.get(0).withMedia);

		File run = new File(game.getCacheDir(), "run.png");
		Files.write(run.toPath(), new byte[] { 1, 2, 3 });
		bridge.dialogShareOnTwitter("image", game, null, null, "Look", "file://" + run.getPath(), null);
		dialog = showDialog();
		assertEquals("the game's picture", View.VISIBLE, view(dialog, "cameraPreview").getVisibility());
		((TextView) view(dialog, "postField")).setText("Look here");
		view(dialog, "icnCamera").performClick();
		// In the camera menu, item 1 picks from the gallery and item 0 takes a photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(dialog.getActivity()).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] arguments, String order) {
				// The provider returns no rows, so the picked gallery image resolves to no file,
				// and the photo taken next supplies the image.
				return new MatrixCursor(columns); // an image that the media store no longer has
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] arguments) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] arguments) { return 0; }
		});
		shadowOf(dialog.getActivity()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		view(dialog, "icnCamera").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(dialog.getActivity()).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the photo to the location that the camera intent asked for, as a camera
		// app would.
		Files.write(new File(output.getPath()).toPath(), new byte[] { 1, 2, 3 });
		shadowOf(dialog.getActivity()).receiveResult(camera, Activity.RESULT_OK, null);
		host.pause().resume();
		assertEquals(View.VISIBLE, view(dialog, "cameraPreview").getVisibility());
		view(dialog, "tweetButton").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("GiraffeBridge.image([\"OnSucceed\"])", lastMessage());
		assertEquals("Look here", server.posted.get(1).text);
		assertTrue(server.posted.get(1).withMedia);
	}

	@Test
	public void aRecreatedDialogKeepsTheTypedText() throws Exception {
		signIn("Sign in as @alice");
		bridge.dialogShareOnTwitter("turn", game, null, null, "Hi", null, null);
		((TextView) view(showDialog(), "postField")).setText("Hi there");
		// Text typed into postField is restored after the host is recreated.
		host.recreate();
		Fragment dialog = host.get().getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("Hi there", ((TextView) view(dialog, "postField")).getText().toString());
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void theLocationIconAppendsTheMapsLinkOfTheAddress() throws Exception {
		// The address list is static and shared by every test that uses the shadow, so it is
		// cleared first.
		DeviceGeocoder.addresses.clear();
		signIn("Sign in as @alice");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.7578);
		here.setLongitude(4.832);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		bridge.dialogShareOnTwitter("place", game, null, null, "Hi", null, null);
		Fragment dialog = showDialog();
		View place = view(dialog, "icnLocalization");
		assertEquals(View.VISIBLE, place.getVisibility());
		place.performClick();
		// When the geocoder returns no address, the text is left unchanged.
		assertEquals("no address", "Hi", ((TextView) view(dialog, "postField")).getText().toString());
		Address address = new Address(Locale.FRANCE);
		address.setAddressLine(0, "1 Place Bellecour");
		address.setAddressLine(1, "69002 Lyon");
		address.setAddressLine(2, "France");
		DeviceGeocoder.addresses.add(address);
		place.performClick();
		// The link joins the street line and the country line with %20 for spaces and leaves out
		// the postal line.
		assertEquals("Hi From: http://maps.google.com/?q=1%20Place%20Bellecour%20France",
				((TextView) view(dialog, "postField")).getText().toString());
	}

	/** Plays the device's geocoder, which answers the addresses that the test gives it. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Tests fill this list, and the shadow returns it to the code that asks the geocoder.
		 */
		static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns a copy, so an empty list means no address was found.
			return new ArrayList<Address>(addresses);
		}
	}

	@Test
	public void invitingMentionsThePickedFriends() throws Exception {
		signIn("Sign in as @alice");
		bridge.dialogFindFriendsFromTwitterWithDefaultInvitationText("invite", game, "Join me");
		// The invite dialog is shown through onAWorkerThread, so the friend lookup it starts runs
		// off the main thread and finishes before the menu is read.
		TwitterPostDialogAccess dialog = new TwitterPostDialogAccess(onAWorkerThread(this::showDialog));
		// Action items 0 and 1 are the two friends: a first click adds a mention and a second
		// click removes it.
		dialog.menu().getActionItemView(0).performClick();
		dialog.menu().getActionItemView(1).performClick();
		assertEquals("Join me @bob @carol", ((TextView) view(dialog.fragment, "postField")).getText().toString());
		dialog.menu().getActionItemView(0).performClick();
		assertEquals("Join me @carol", ((TextView) view(dialog.fragment, "postField")).getText().toString());
		view(dialog.fragment, "tweetButton").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Join me @carol", server.posted.get(0).text);
		assertEquals("GiraffeBridge.invite([\"OnSucceed\"])", lastMessage());
	}

	@Test
	public void postingSignedOutOrARepeatedStatusFails() throws Exception {
		bridge.dialogShareOnTwitter("out", game, null, null, "Hello", null, null);
		showDialog();
		// When signed out, the share dialog shows a toast and reports OnError at once.
		assertEquals("Please login to twitter first", ShadowToast.getTextOfLatestToast());
		assertEquals("GiraffeBridge.out([\"OnError\"])", lastMessage());

		signIn("Sign in as @alice");
		for (String serial : new String[] { "first", "again" }) {
			bridge.dialogShareOnTwitter(serial, game, null, null, "Same", null, null);
			view(showDialog(), "tweetButton").performClick();
			ShadowLooper.idleMainLooper();
		}
		// The server refuses the repeated status, so only the first one is posted and the second
		// serial gets OnError.
		assertEquals("GiraffeBridge.again([\"OnError\"])", lastMessage());
		assertEquals(1, server.posted.size());

		bridge.dialogShareOnTwitter("gone", game, null, null, "Bye", null, null);
		View tweet = view(showDialog(), "tweetButton");
		// Logging out after the dialog is open makes the tweet click, run off the main thread,
		// fail with exactly one more toast.
		bridge.logoutTwitter();
		int toasts = ShadowToast.shownToastCount();
		onAWorkerThread(tweet::performClick);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Please login to twitter first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAccountMenuShowsTheProfileChangesAccountAndLogsOut() throws Exception {
		signIn("Sign in as @alice");
		bridge.logoutTwitter();
		signIn("Sign in as @bob");
		bridge.dialogShareOnTwitter("menu", game, null, null, "Hi", null, null);
		Fragment dialog = showDialog();
		view(dialog, "accountButton").performClick();
		// In the account menu, row 0 opens the profile, row 2 changes account and row 4 logs out.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tracks);
		assertEquals("Change account", ((TextView) items.getChildAt(2).findViewById(R.id.tv_title)).getText());
		items.getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		// Picking item 0 in the account chooser switches back to the first user who signed in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("alice", Twitter.getTwitterInstance().getUser().getScreenName());
		items.getChildAt(0).performClick();
		assertEquals("https://mobile.twitter.com/alice",
				shadowOf(dialog.getActivity()).getNextStartedActivity().getDataString());
		items.getChildAt(4).performClick();
		assertFalse(bridge.hasTwitterConnected());
	}

	/** Reaches the friends menu that the dialog keeps for its subclasses. */
	private static class TwitterPostDialogAccess {
		final Fragment fragment;

		TwitterPostDialogAccess(Fragment fragment) {
			this.fragment = fragment;
		}

		com.telvetor.twitter.popup.PopupActionDialog menu() throws Exception {
			// The field is private to the dialog class, so it is read by reflection, and renaming
			// the field breaks this helper.
			java.lang.reflect.Field menu = com.telvetor.twitter.TwitterPostDialog.class.getDeclaredField("addUserMenu");
			menu.setAccessible(true);
			return (com.telvetor.twitter.popup.PopupActionDialog) menu.get(fragment);
		}
	}
}
