/*
 * Runs the startup sequence for the native side from a JSON properties string.
 * initializeWithOptions sets up the device id, flattens the JSON into a string map and loads it
 * into Configuration. It then starts analytics and the optional GGP and Open Feint bridges.
 * initAnalytics stores the analytics bridge or the Apsalar bridge in fields that startApsalar
 * reads next, so the two must run in that order.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.util.Log;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.PropertiesLoader;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.data.AnalyticsParameters;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.DeviceIDFactory;
import com.talveren.giraffe.utility.GsonUtility;
import com.talveren.giraffe.utility.Logger;

import java.util.Map;

public class InitializationBridge extends Bridge {
	private ApsalarBridge apsalarBridge;
	private Bridge bridge;

	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		return Constants.NotificationFilters.Categories.CATEGORY_OPEN_FEINT;
	}

	private void initAnalytics(final Activity activity,
			final Map<String, String> mapProperties) {
		// If the manager has an analytics bridge, that bridge gets the whole property map.
		// Otherwise the Analytics property, itself JSON, is parsed into AnalyticsParameters and
		// its values are passed to the Apsalar bridge.
		bridge = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.ANALYTICS);

		if (bridge == null) {
			AnalyticsParameters ap = AnalyticsParameters.fromJson(mapProperties
					.get(Constants.InitialProperty.Analytics.name()));
			apsalarBridge = (ApsalarBridge) BridgeManager.getInstance()
					.getBridge(BridgeManager.Bridges.APSALAR);
			apsalarBridge.initApsalarWithOptions(activity, ap.getApsalar(),
					ap.getGameVersion());
		} else {
			bridge.invokeJava("initWithOptions", activity, mapProperties);
		}

	}

	private boolean initGGP(final Activity activity,
			final Configuration configuration) {
		final String auto = configuration
				.getInitialProperty(Constants.InitialProperty.GGP_AUTO_INIT);

		// A missing GGP_AUTO_INIT value or "1" runs the init, and any other value, such as "0",
		// skips it and returns false. True is returned even when the bridge is missing and only a
		// message is logged.
		if (auto == null || "1".equals(auto)) {
			Bridge bridge = BridgeManager.getInstance().getBridge(
					BridgeManager.Bridges.GGP);
			if (bridge != null) {
				bridge.invokeJava("initGGP", activity,
						configuration.getAppId(),
						configuration.getProductName(),
						configuration.getGGPConsumerKey(),
						configuration.getGGPConsumerSecret());
			} else {
				Logger.i(this.getClass(),
						"GGP is not available and should be removed from properties.");
			}
			return true;
		}

		return false;
	}

	private boolean initOF(final Activity activity,
			final Configuration configuration) {

		final String auto = configuration
				.getInitialProperty(Constants.InitialProperty.OF_AUTO_INIT);

		if (auto == null || "1".equals(auto)) {
			Bridge openFeintBridge = BridgeManager.getInstance()
					.getBridge(BridgeManager.Bridges.OPEN_FEINT);
			if (openFeintBridge != null) {
				Bridge openfeintBridge2 = BridgeManager.getInstance()
						.getBridge(BridgeManager.Bridges.OPEN_FEINTX);
				// The OPEN_FEINTX bridge, when present, is initialized before the OPEN_FEINT one;
				// neither runs without OPEN_FEINT.
				if (openfeintBridge2 != null) {
					openfeintBridge2.invokeJava("initOpenFeintX", activity);
				}
				openFeintBridge.invokeJava("initOpenFeint", activity);
			} else {
				Logger.i(this.getClass(),
						"Open Feint is not available and should be removed from properties.");
			}
			return true;
		}

		return false;
	}

	public void initializeWithOptions(final Activity activity,
			final String properties) {
		DeviceIDFactory.initialize(activity);
		Map<String, String> mapProperties = null;
		// A parse failure is logged and rethrown unchecked, so none of the later steps run.
		try {
			mapProperties = GsonUtility.fromString(properties);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Error loading properties", e);
			throw new RuntimeException(e);
		}
		PropertiesLoader.propertiesCompose(mapProperties);
		final Configuration configuration = Configuration.getInstance();
		// Configuration is filled here because initGGP and initOF read their auto-init flags, app
		// id and keys from it afterwards.
		configuration.initializeWithOptions(mapProperties);
		initAnalytics(activity, mapProperties);
		startApsalar(activity);
		initGGP(activity, configuration);
		initOF(activity, configuration);
	}

	private void startApsalar(final Activity activity) {
		if (bridge == null) {
			if (apsalarBridge != null) {
				apsalarBridge.startAnalyticsSession(activity);
			}
		} else {
			bridge.invokeJava("startAnalyticsSession", activity);
		}
	}
}
