/*
 * Checks the initialization bridge's start-up sequence. It parses the JSON options into
 * Configuration, creates a device id, starts an Apsalar session and logs into OpenFeint. The
 * effects are read back from the recorded Apsalar.EVENTS, UnityPlayer.MESSAGES and
 * OpenFeintInternal state. setUp clears these static recorders and resets the bridge manager, so
 * each test starts empty.
 */
package com.talveren.giraffe.thirdparty.bridge;

import static org.junit.Assert.*;

import android.app.Activity;

import com.apsalar.sdk.Apsalar;
import com.openfeint.internal.OpenFeintInternal;
import com.talveren.giraffe.Constants.InitialProperty;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.DeviceIDFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InitializationBridgeTest {
	private Activity activity;
	private Bridge initialization;

	@Before
	public void setUp() {
		BridgeManager.resetInstance();
		BridgeManager.initialize();
		OpenFeintInternal.reset();
		UnityPlayer.MESSAGES.clear();
		Apsalar.EVENTS.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		initialization = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.INITIALIZATION);
	}

	@Test
	public void startUpConfiguresAnalyticsAndLogsIntoOpenFeint() {
		// Analytics.apsalar supplies the session key and secret, and gameVersion is passed to the
		// session, which then records "session k version 2.0".
		initialization.invokeJava("initializeWithOptions", activity, "{\"PRODUCT_NAME\":\"Game\",\"GGP_AUTO_INIT\":\"0\","
				+ "\"OF_APP_ID\":\"42\",\"Analytics\":{\"apsalar\":{\"key\":\"k\",\"secret\":\"s\"},\"gameVersion\":\"2.0\"}}");
		assertNotNull(DeviceIDFactory.getDeviceUuid());
		Configuration configuration = Configuration.getInstance();
		assertEquals("Game", configuration.getProductName());
		assertEquals("42", configuration.getOfId());
		// No protocol appears in the options, yet Configuration reports https.
		assertEquals("https", configuration.getProtocol());
		assertEquals("0", configuration.getInitialProperty(InitialProperty.GGP_AUTO_INIT));
		assertEquals("session k version 2.0", Apsalar.EVENTS.get(0));
		String user = OpenFeintInternal.getUserID();
		// The login message, with 0 and the user id, comes second, after the profile message at
		// index 0.
		assertEquals("GiraffeBridge.TriggerUserLogInEvent([0,\"" + user + "\"])", UnityPlayer.MESSAGES.get(1));
		assertTrue(UnityPlayer.MESSAGES.get(0).startsWith("GiraffeBridge.ofProfileAvailable([\"" + user + "\","));

		((ApsalarBridge) BridgeManager.getInstance().getBridge(BridgeManager.Bridges.APSALAR)).analyticsEvent(activity,
				"level_up", "{level: 3}");
		assertEquals("event level_up {\"level\":3}", Apsalar.EVENTS.get(Apsalar.EVENTS.size() - 1));
	}

	@Test
	public void propertiesThatAreNotJsonThrowAndRunNoLaterStep() {
		try {
			// A non-JSON property string throws. The device id already exists, but no analytics,
			// message or OpenFeint step has run.
			initialization.invokeJava("initializeWithOptions", activity, "PRODUCT_NAME=Game");
			fail("bad properties must throw");
		} catch (RuntimeException expected) {
		}
		assertNotNull(DeviceIDFactory.getDeviceUuid());
		assertTrue(Apsalar.EVENTS.isEmpty());
		assertTrue(UnityPlayer.MESSAGES.isEmpty());
		// OpenFeint never received a context, which shows that initialization stopped before its
		// login.
		assertNull(OpenFeintInternal.getInstance().context);
	}

	@Test
	public void anAnalyticsSessionNeedsItsOptions() {
		// A new ApsalarBridge that never received options from initializeWithOptions records no
		// session.
		new ApsalarBridge().startAnalyticsSession(activity);
		assertTrue(Apsalar.EVENTS.isEmpty());
		// An event with invalid JSON, sent without a session, records nothing and does not throw.
		new ApsalarBridge().analyticsEvent(activity, "e", "not json");
		assertEquals(Arrays.asList(), Apsalar.EVENTS);
	}
}
