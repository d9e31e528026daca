package com.talveren.giraffe.core;

import android.util.Log;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

/**
 * Process-wide broker that delivers each message to every registered Notified whose filter accepts
 * it.
 */
public class NotificationBroker {

	/**
	 * Inner Interface used to Defined who should receive the notifications and
	 * what they would use to process the notification.
	 */

	public interface Notified {

		/**
		 * Method that should be overridden to receive the notification
		 * 
		 * @param method
		 * @param args
		 */
		void notify(String method, ArrayList<Object> args);
	}

	/**
	 * Inner Interface used to Defined to how to filter the messages to be sent
	 * to the notified classes.
	 */

	public interface NotificationFilter {

		/**
		 * 
		 * @param method
		 * @param args
		 * @param params
		 * @return true if the message should be delivered
		 */
		boolean filter(String method, ArrayList<Object> args, HashMap<Object, Object> params);
	}

	/** Static Instance for all notifications */
	private static NotificationBroker instance = new NotificationBroker();
	/** Internal object to keep all the notifications */
	private Hashtable<Notified, NotificationFilter> notifiedApps;

	private NotificationBroker() {
		notifiedApps = new Hashtable<Notified, NotificationFilter>();
	}

	/**
	 * Instance getter method for the notification broker class.
	 * 
	 * @return the NotificationBroker instance
	 */
	public static NotificationBroker getInstance() {
		return instance;
	}

	/**
	 * Adds a new app for receiving notifications between Layers.
	 * 
	 * @param notified
	 */
	public void addNotified(Notified notified) {
		// Accept-all filter: this listener receives every message.
		addNotified(notified, new NotificationFilter() {
			/**
			 * {@inheritDoc}
			 * */
			@Override
			public boolean filter(String method, ArrayList<Object> args, HashMap<Object, Object> params) {
				return true;
			}
		});
	}

	/**
	 * Adds the notified with the given type
	 * 
	 * @param notified
	 *            Notified to be added
	 * @param type
	 *            Type
	 */
	public void addNotified(Notified notified, Constants.NotificationFilters.Types type) {
		addNotified(notified, new Constants.NotificationFilters.Types[] { type });
	}

	/**
	 * Adds a new app for receiving notifications between Layers. With the NotificationFilter
	 * 
	 * @param notified
	 * @param notificationFilter
	 */
	public void addNotified(Notified notified, NotificationFilter notificationFilter) {
		// Keyed by the listener's equals/hashCode, so adding the same listener again replaces its
		// filter. A null listener or filter throws a NullPointerException.
		notifiedApps.put(notified, notificationFilter);
		Logger.i(getClass(), "Added Notified: " + notified.toString());
	}

	/**
	 * Adds the notified with the given types
	 * 
	 * @param notified
	 *            Notified to be added
	 * @param types
	 *            Array of Types
	 */
	public void addNotified(Notified notified, final Constants.NotificationFilters.Types[] types) {
		// Matches only on the "Type" parameter, and the "Category" parameter is ignored. A null
		// types array rejects every message.
		addNotified(notified, new NotificationFilter() {
			
			/**
			 * {@inheritDoc}
			 * */
			@Override
			public boolean filter(String method, ArrayList<Object> args, HashMap<Object, Object> params) {
				if (types != null) {
					for (Constants.NotificationFilters.Types type : types) {
						// Needs a non-null parameter map; a message sent with null parameters
						// throws here.
						if (type.equals(params.get("Type"))) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Removes all observers
	 * 
	 * @return true if all the Observers were stopped.
	 */
	public boolean removeAllNotified() {
		notifiedApps.clear();
		Logger.i(getClass(), "Removed All Notified");
		// Always true once clear has returned.
		return notifiedApps.isEmpty();
	}

	/**
	 * Method to remove a previously added observer
	 * 
	 * @param notified
	 * @return TRUE if the app was removed successfully from the observers list,
	 *         FALSE if something went wrong
	 */
	public boolean removeNotified(Notified notified) {
		boolean ret = false;
		// False when the listener was never added or was already removed.
		if (notifiedApps.remove(notified) != null) {
			Logger.i(getClass(), "Removed Notified: " + notified.toString());
			ret = true;
		} else {
			Logger.i(getClass(), "Imposible to remove Notified: " + notified.toString());
		}
		return ret;
	}

	/**
	 * Sends the notification between all the nitified apps with the given information
	 * 
	 * @param method
	 *            Method to be called
	 * @param args
	 *            Arguments used by the method
	 * @param type
	 *            Type of Method
	 * @param category
	 *            Category of Method
	 */
	public void sendMessage(String method, ArrayList<Object> args, Constants.NotificationFilters.Types type,
			Constants.NotificationFilters.Categories category) {
		// "Type" is the key the type-based filters read.
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("Type", type);
		parameters.put("Category", category);
		sendMessage(method, args, parameters);
	}

	/**
	 * Send a message thru all the notified apps
	 * 
	 * @param method
	 *            Name of the method
	 * @param args
	 *            Array of Objects
	 * @param parameters
	 *            HashMap<Object, Object>
	 */
	public void sendMessage(String method, ArrayList<Object> args, HashMap<Object, Object> parameters) {
		Log.i(getClass().toString(), "Recieved method: " + method);
		// iterate over a copy so notified apps may add or remove themselves
		for (Map.Entry<Notified, NotificationFilter> entry : new HashSet<Map.Entry<Notified, NotificationFilter>>(notifiedApps.entrySet())) {

			// Only a failing notify is caught. An exception from a filter stops delivery to the
			// remaining listeners, and their order is not defined.
			if (entry.getValue().filter(method, args, parameters)) {
				try {
					// Logged so that one failing listener does not keep the others from being
					// notified.
					entry.getKey().notify(method, args);
				} catch (Exception e) {
					Log.e(getClass().toString(), "Error notifying", e);
				}
			}
		}

	}
}
