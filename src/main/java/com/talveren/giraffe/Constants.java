/*
 * Holds a compile-time logging flag and the enum names other classes use as keys. InitialProperty
 * names the start-up properties. NotificationFilters gives the type and category values that
 * bridges attach to broker messages, and receivers register and filter on these values.
 */
package com.talveren.giraffe;

/**
 * Constants shared by the bridges, the broker and the configuration.
 */
public class Constants {

	/**
	 * Logger writes messages only while this is true.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Names of the start-up properties that the game passes to initializeWithOptions.
	 */
	public enum InitialProperty {
		PRODUCT_NAME,
		PROTOCOL,
		GII_PRODUCT_HOSTNAME,
		GII_PRODUCT_API_HOSTNAME,
		GII_GAMEPLATFORM_HOSTNAME,
		GII_GAMEPLATFORM_API_HOSTNAME,
		/**
		 * Its spelling differs from the other constants, and renaming any constant changes the
		 * text its name() gives.
		 */
		Analytics,
		GGP_APP_ID,
		GGP_AUTO_INIT,
		GGP_CONSUMER_KEY,
		GGP_SECRET_KEY,
		OF_APP_ID,
		OF_AUTO_INIT,
		OF_CUSTOM_INIT_FLOW,
		OF_FACEBOOK_APP_ID,
		OF_INITIAL_DASHBOARD_ORIENTATION,
		OF_PRODUCT_KEY,
		OF_SECRET_KEY,
		TWITTER_CONSUMER_KEY,
		TWITTER_CONSUMER_SECRET
	}

	/**
	 * Values that NotificationBroker puts under "Type" and "Category" for each message.
	 */
	public static class NotificationFilters {

		/**
		 * UnityJavaFacade registers for TYPE_UNITY_COMMUNICATION, and Bridge.sendNotification
		 * always sends with that type, so every bridge notification reaches the game.
		 */
		public enum Types {
			/** Messages between the bridges. */
			TYPE_BRIDGE_COMMUNICATION,
			/** Messages from a bridge to the game. */
			TYPE_UNITY_COMMUNICATION
		}

		/**
		 * Each bridge returns one of these from getCategory; ApsalarBridge returns ANALYTICS and
		 * FacebookBridge returns SOCIAL.
		 */
		public enum Categories {
			CATEGORY_OPEN_FEINT,
			CATEGORY_SOCIAL,
			CATEGORY_ANALYTICS
		}
	}
}
