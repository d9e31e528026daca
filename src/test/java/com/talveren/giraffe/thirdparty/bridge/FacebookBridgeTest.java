/*
 * Drives the Facebook login bridge through its dialog host activity, with the app id taken from
 * Configuration. login sets the app id and calls invokeJava on the bridge. It then builds the
 * DialogActivity that the call started, clicks a dialog button, runs pending main-looper work and
 * takes the host through pause and resume. Token changes are caught by a broker listener on bridge
 * communication, and the result for the serial "fb" reaches the game through UnityPlayer.MESSAGES.
 */
package com.talveren.giraffe.thirdparty.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talveren.giraffe.Constants.NotificationFilters.Types;
import com.talveren.giraffe.DialogActivity;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.core.NotificationBroker;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.GsonUtility;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {
	private final List<Object> tokenChanges = new ArrayList<Object>();
	private Activity game;

	@Before
	public void setUp() {
		BridgeManager.resetInstance();
		NotificationBroker.getInstance().removeAllNotified();
		BridgeManager.initialize();
		// Registered after initialize and limited to bridge communication, so only messages such
		// as facebookTokenChange are recorded, as "method[args]".
		NotificationBroker.getInstance().addNotified(new NotificationBroker.Notified() {
			public void notify(String method, ArrayList<Object> args) {
				tokenChanges.add(method + args);
			}
		}, Types.TYPE_BRIDGE_COMMUNICATION);
		UnityPlayer.MESSAGES.clear();
		// game is the activity that starts the DialogActivity, and its shadow keeps the started
		// intent that login reads.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts the login from the bridge with this app id, presses a button, and resumes the host. */
	private ActivityController<DialogActivity> login(String appId, int button) throws Exception {
		Configuration.getInstance().initializeWithOptions(GsonUtility.fromString("{\"OF_FACEBOOK_APP_ID\":\"" + appId + "\"}"));
		BridgeManager.getInstance().getBridge(BridgeManager.Bridges.FACEBOOK).invokeJava("dialogFacebookAuthentication",
				"fb", game);
		ActivityController<DialogActivity> host = Robolectric.buildActivity(DialogActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// The button's click work is posted to the main looper, so no result is recorded until the
		// looper is idled.
		ShadowLooper.idleMainLooper();
		host.pause().resume();
		return host;
	}

	@Test
	public void signingInSendsTheTokenToTheBridgesThenSucceeds() throws Exception {
		DialogActivity host = login("55", DialogInterface.BUTTON_POSITIVE).get();
		assertEquals(1, tokenChanges.size());
		// With app id 55 the token argument reads "55|" followed by a generated part, and the
		// regex accepts any non-empty suffix.
		assertTrue(tokenChanges.get(0).toString(), tokenChanges.get(0).toString().matches("facebookTokenChange\\[true, 55\\|.+\\]"));
		assertEquals("GiraffeBridge.fb([\"OnSucceed\"])", UnityPlayer.MESSAGES.get(0));
		// After a successful sign-in the dialog fragment has been removed from the host.
		assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void cancellingOrFailingIsReportedForTheSerial() throws Exception {
		login("55", DialogInterface.BUTTON_NEGATIVE);
		// An empty app id makes the positive button end in OnError instead of a token, and neither
		// this case nor the cancel sends any token change.
		login("", DialogInterface.BUTTON_POSITIVE);
		assertEquals("[GiraffeBridge.fb([\"OnCancel\"]), GiraffeBridge.fb([\"OnError\"])]", UnityPlayer.MESSAGES.toString());
		assertTrue(tokenChanges.isEmpty());
	}
}
