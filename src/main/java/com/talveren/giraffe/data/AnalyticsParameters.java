/*
 * Data holder filled by Gson from the Analytics property JSON. Fields are set reflectively and
 * only read through getters.
 */
package com.talveren.giraffe.data;

import com.talveren.giraffe.utility.GsonUtility;

/**
 * The Analytics start-up property, for example
 * {"apsalar":{"key":"k","secret":"s"},"gameVersion":"1.0"}.
 */
public class AnalyticsParameters {

	/**
	 * The Apsalar key and secret.
	 */
	public static class Apsalar {
		private String key;
		private String secret;

		public String getKey() {
			return key;
		}

		public String getSecret() {
			return secret;
		}
	}

	/**
	 * Keys absent from the JSON leave these null, so callers should check getApsalar before using
	 * it.
	 */
	private Apsalar apsalar;
	private String gameVersion;

	/**
	 * A null json gives null.
	 */
	public static AnalyticsParameters fromJson(String json) {
		return GsonUtility.fromJson(json, AnalyticsParameters.class);
	}

	public Apsalar getApsalar() {
		return apsalar;
	}

	public String getGameVersion() {
		return gameVersion;
	}
}
