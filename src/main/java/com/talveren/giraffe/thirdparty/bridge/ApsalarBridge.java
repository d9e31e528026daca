/*
 * Analytics bridge over the Apsalar SDK. initApsalarWithOptions stores the credentials and game
 * version, and startAnalyticsSession uses them to start a session. analyticsEvent parses its
 * parameter string and sends one event. A session requested before initialization only logs a
 * warning.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.talveren.giraffe.Constants;
import com.talveren.giraffe.data.AnalyticsParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics through Apsalar.
 */
public class ApsalarBridge extends Bridge {
	private AnalyticsParameters.Apsalar apsalar;
	private String gameVersion;

	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		return Constants.NotificationFilters.Categories.CATEGORY_ANALYTICS;
	}

	/**
	 * Keeps the key, secret and version for the sessions that follow.
	 */
	public void initApsalarWithOptions(Activity activity, AnalyticsParameters.Apsalar apsalar,
			String gameVersion) {
		// This only stores the values; no SDK call happens until startAnalyticsSession.
		this.apsalar = apsalar;
		this.gameVersion = gameVersion;
	}

	/**
	 * Starts a session. Before initApsalarWithOptions there is no key, and nothing starts.
	 */
	public void startAnalyticsSession(Activity activity) {
		if (apsalar == null) {
			Log.w("ApsalarBridge", "Apsalar is not initialized, no session started");
			return;
		}
		// gameVersion is passed as stored, which is null if the Analytics JSON had none.
		Apsalar.startSession(activity, apsalar.getKey(), apsalar.getSecret(), gameVersion);
	}

	/**
	 * The parameters are a JSON object; its keys may be unquoted, as OpenFeintBridge sends them.
	 * Parameters that cannot be parsed are logged and the event is not sent.
	 */
	public void analyticsEvent(Activity activity, String name, String jsonParameters) {
		try {
			// org.json's parser accepts unquoted keys, which is why OpenFeintBridge's unquoted
			// form parses here.
			Apsalar.eventJSON(name, new JSONObject(jsonParameters));
		} catch (JSONException e) {
			Log.e("ApsalarBridge", "Bad parameters for event " + name + ": " + jsonParameters, e);
		}
	}
}
