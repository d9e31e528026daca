/*
 * Tests the bridge registry singleton and the notification broker together, and both keep
 * process-wide state between tests. setUp resets the manager, removes every broker listener and
 * clears the captured Unity messages, and tearDown repeats this so no test leaks bridges or
 * listeners into the next one. Listeners made by recorder append "name:method[args]" strings to
 * one shared list, so assertions compare exact text. The tests cover lazy bridge creation,
 * invokeJava dispatch by method name, and delivery by type filter and by custom filter.
 */
package com.talveren.giraffe.core;

import static org.junit.Assert.*;

import com.talveren.giraffe.Constants.NotificationFilters.Categories;
import com.talveren.giraffe.Constants.NotificationFilters.Types;
import com.talveren.giraffe.core.BridgeManager.Bridges;
import com.talveren.giraffe.thirdparty.bridge.ApsalarBridge;
import com.talveren.giraffe.thirdparty.bridge.Bridge;
import com.talveren.giraffe.thirdparty.bridge.OpenFeintBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeManagerTest {
	/**
	 * The broker is a singleton, so listeners added here outlive the test unless setUp or tearDown
	 * removes them.
	 */
	private final NotificationBroker broker = NotificationBroker.getInstance();
	private final List<String> received = new ArrayList<String>();

	private NotificationBroker.Notified recorder(final String name) {
		return new NotificationBroker.Notified() {
			public void notify(String method, ArrayList<Object> args) {
				// ArrayList.toString renders the arguments, so a call with true and "t" records
				// "bridges:facebookTokenChange[true, t]".
				received.add(name + ":" + method + args);
			}
		};
	}

	@Before
	public void setUp() {
		BridgeManager.resetInstance();
		broker.removeAllNotified();
		UnityPlayer.MESSAGES.clear();
	}

	@After
	public void tearDown() {
		// Clearing after each test as well as before it keeps leftover listeners and messages out
		// of other test classes that use the same singletons.
		setUp();
	}

	@Test
	public void bridgesAreCreatedByTypeLazilyAndReset() {
		BridgeManager.initialize(new Bridges[] { Bridges.APSALAR, Bridges.GGP });
		BridgeManager manager = BridgeManager.getInstance();
		// Of the two requested types only APSALAR yields a bridge; GGP stays null, as the next
		// asserts show.
		assertEquals(1, manager.getInitializedBridges().size());
		assertTrue(manager.getBridge(Bridges.APSALAR) instanceof ApsalarBridge);
		assertNull(manager.getBridge(Bridges.GGP));
		// A type that was not passed to initialize still gets a bridge on demand, and that bridge
		// counts toward getInitializedBridges.
		assertTrue(manager.getBridge(Bridges.OPEN_FEINT) instanceof OpenFeintBridge);
		ApsalarBridge replacement = new ApsalarBridge();
		manager.setBridge(Bridges.APSALAR, replacement);
		assertSame(replacement, manager.getBridge(Bridges.APSALAR));
		// setBridge replaced the APSALAR entry instead of adding one, so the count is APSALAR plus
		// the lazily created OPEN_FEINT, which makes 2.
		assertEquals(2, manager.getInitializedBridges().size());
		try {
			// initialize works once per instance, and any later call throws until resetInstance
			// clears the singleton.
			BridgeManager.initialize();
			fail("a second initialize must throw");
		} catch (RuntimeException expected) {
		}
		BridgeManager.resetInstance();
		// After resetInstance, getInstance returns null until initialize runs again.
		assertNull(BridgeManager.getInstance());
		BridgeManager.initialize();
		assertNotNull(BridgeManager.getInstance().getBridge(Bridges.TWITTER));
	}

	@Test
	public void invokeJavaCallsThePublicMethodByNameWithBoxedArguments() {
		BridgeManager.initialize();
		Bridge openFeint = BridgeManager.getInstance().getBridge(Bridges.OPEN_FEINT);
		// invokeJava finds a public method by name and calls it with the given arguments; isOnline
		// reports false because nobody has logged in.
		assertEquals(Boolean.FALSE, openFeint.invokeJava("isOnline"));
		// The int 4 is boxed and the String "9" is passed as is, and each call finds a
		// launchDashboard overload that accepts it. Both calls reach the game as
		// NotSupportedAndroidMethod messages that name a dashboard page.
		openFeint.invokeJava("launchDashboard", 4);
		openFeint.invokeJava("launchDashboard", "9");
		assertEquals(Arrays.asList("GiraffeBridge.NotSupportedAndroidMethod([\"launchDashboard\",\"Challenges\"])",
				"GiraffeBridge.NotSupportedAndroidMethod([\"launchDashboard\",\"SwitchUser\"])"), UnityPlayer.MESSAGES);
		try {
			// No launchDashboard overload accepts a Long, so the lookup fails with
			// IllegalArgumentException.
			openFeint.invokeJava("launchDashboard", 1L);
			fail("no launchDashboard takes a long");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// "x" is accepted by an overload and fails inside the method, and the
			// NumberFormatException reaches the caller directly, not wrapped.
			openFeint.invokeJava("launchDashboard", "x");
			fail("the method's own exception reaches the caller");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void aBridgeNotificationReachesTheGameOnceAsJson() {
		BridgeManager.initialize();
		// Initializing, resetting and initializing again must leave one set of bridge listeners,
		// because the assertions below expect each message exactly once.
		BridgeManager.resetInstance();
		BridgeManager.initialize();
		broker.addNotified(recorder("bridges"), Types.TYPE_BRIDGE_COMMUNICATION);
		BridgeManager.getInstance().getBridge(Bridges.OPEN_FEINT).invokeJava("launchDashboard", 6);
		broker.sendMessage("facebookTokenChange", new ArrayList<Object>(Arrays.asList(true, "t")),
				Types.TYPE_BRIDGE_COMMUNICATION, Categories.CATEGORY_SOCIAL);
		assertEquals(Arrays.asList("GiraffeBridge.NotSupportedAndroidMethod([\"launchDashboard\",\"WhosPlaying\"])"),
				UnityPlayer.MESSAGES);
		assertEquals(Arrays.asList("bridges:facebookTokenChange[true, t]"), received);
	}

	@Test
	public void theBrokerDeliversByTypeFilterAndSurvivesAFailingListener() {
		NotificationBroker.Notified all = recorder("all");
		NotificationBroker.Notified several = recorder("several");
		broker.addNotified(all);
		broker.addNotified(recorder("game"), Types.TYPE_UNITY_COMMUNICATION);
		// A listener registered with several types receives a message whose type matches any one
		// of them.
		broker.addNotified(several, new Types[] { Types.TYPE_UNITY_COMMUNICATION, Types.TYPE_BRIDGE_COMMUNICATION });
		// A custom filter receives the sent category in params under the key "Category", so this
		// listener accepts social messages of any type.
		broker.addNotified(recorder("own"), new NotificationBroker.NotificationFilter() {
			public boolean filter(String method, ArrayList<Object> args, java.util.HashMap<Object, Object> params) {
				return params.get("Category") == Categories.CATEGORY_SOCIAL;
			}
		});
		// This listener always throws, yet the other listeners still get the message, as the
		// assertion after sendMessage shows.
		broker.addNotified(new NotificationBroker.Notified() {
			public void notify(String method, ArrayList<Object> args) {
				throw new IllegalStateException("listener fails");
			}
		});
		broker.sendMessage("m", new ArrayList<Object>(), Types.TYPE_BRIDGE_COMMUNICATION, Categories.CATEGORY_SOCIAL);
		// Sorting makes the assertion independent of the broker's delivery order.
		java.util.Collections.sort(received);
		// "game" is absent because it only accepts Unity-communication messages.
		assertEquals(Arrays.asList("all:m[]", "own:m[]", "several:m[]"), received);

		assertTrue(broker.removeNotified(all));
		// Removing a listener that is already gone returns false.
		assertFalse(broker.removeNotified(all));
		received.clear();
		broker.sendMessage("n", new ArrayList<Object>(), Types.TYPE_UNITY_COMMUNICATION, Categories.CATEGORY_OPEN_FEINT);
		java.util.Collections.sort(received);
		assertEquals(Arrays.asList("game:n[]", "several:n[]"), received);

		assertTrue(broker.removeAllNotified());
		received.clear();
		broker.sendMessage("o", new ArrayList<Object>(), Types.TYPE_UNITY_COMMUNICATION, Categories.CATEGORY_SOCIAL);
		assertTrue(received.isEmpty());
	}
}
