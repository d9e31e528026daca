/*
 * Drives the library end to end in a Robolectric test, the way the game does. It reads the
 * start-up properties JSON and seeds the Open Feint server with one achievement. Then it
 * initializes BridgeManager, passes the properties through the initialization bridge and calls
 * bridges by method name. The achievement is put in before initialization. The main looper is
 * idled before any bridge call, so work queued on the main thread during initialization has run
 * first.
 */
package com.talveren.giraffe.example;

import android.app.Activity;

import com.openfeint.api.resource.Achievement;
import com.openfeint.internal.OpenFeintInternal;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.thirdparty.bridge.Bridge;
import com.talveren.giraffe.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;

/**
 * Does the game's part: starts the library the way the Unity game does, then calls a few bridges
 * by name. The Unity stand-in prints what the game receives. Run it with
 * mvn -q test -Dtest=StartExample [-Dproperties=path/to/properties.json]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() throws Exception {
		// The -Dproperties system property overrides the bundled example file.
		// readWholeFileToString leaves the FileInputStream open.
		String properties = Utils.readWholeFileToString(new FileInputStream(
				System.getProperty("properties", "src/example/example-properties.json")));
		// The Open Feint stand-in's server learns the game's achievements from its starter.
		Achievement first = new Achievement("1001");
		first.title = "First steps";
		first.iconUrl = "http://game.example/icons/first.png";
		OpenFeintInternal.getInstance().achievements.put(first.resourceID(), first);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BridgeManager.initialize();
		BridgeManager manager = BridgeManager.getInstance();
		manager.getBridge(BridgeManager.Bridges.INITIALIZATION).invokeJava("initializeWithOptions", activity,
				properties);
		ShadowLooper.idleMainLooper();

		Bridge openFeint = manager.getBridge(BridgeManager.Bridges.OPEN_FEINT);
		// invokeJava picks the method by the runtime types of its arguments. These four Strings
		// only match a public submitHighScore whose four parameters accept String; otherwise it
		// throws IllegalArgumentException.
		openFeint.invokeJava("submitHighScore", "1500", "1,500 points", "1", "false");
		openFeint.invokeJava("getLeaderboardHighScore", "1");
		openFeint.invokeJava("unlockAchievement", "1001");
		openFeint.invokeJava("achievementList");
		// The Integer 5 can match an int parameter, because Bridge.accepts boxes primitive
		// parameter types before the instance check.
		openFeint.invokeJava("launchDashboard", 5);
		// invokeJava returns Object, so a null result prints as "null" here.
		System.out.println("Twitter connected: "
				+ manager.getBridge(BridgeManager.Bridges.TWITTER).invokeJava("hasTwitterConnected"));
	}
}
