/*
 * Forwards broker notifications to the Unity game. The single instance registers for
 * TYPE_UNITY_COMMUNICATION. Each notification then becomes one UnitySendMessage call to the
 * GiraffeBridge object, with the method name as given and the arguments serialized as JSON.
 */
package com.talveren.giraffe;

import com.talveren.giraffe.core.NotificationBroker;
import com.talveren.giraffe.utility.GsonUtility;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the bridges' notifications to the game. BridgeManager registers it with the broker for
 * the game's type.
 */
public class UnityJavaFacade implements NotificationBroker.Notified {
	/**
	 * Name of the game object that receives every message.
	 */
	public static final String GAME_OBJECT = "GiraffeBridge";

	/**
	 * One shared instance, so repeated register calls refer to the same subscriber.
	 */
	private static final UnityJavaFacade INSTANCE = new UnityJavaFacade();

	/**
	 * Adding the same instance again replaces its filter, so it stays registered once.
	 */
	public static void register() {
		NotificationBroker.getInstance().addNotified(INSTANCE,
				Constants.NotificationFilters.Types.TYPE_UNITY_COMMUNICATION);
	}

	/**
	 * The arguments reach the game as a JSON array.
	 */
	public static void SendMessageToUnity(String method, List<Object> args) {
		// Example: method OnSucceed with args ["7"] calls the game object's OnSucceed with the
		// JSON text of that one-element array.
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, GsonUtility.toJson(args));
	}

	@Override
	public void notify(String method, ArrayList<Object> args) {
		SendMessageToUnity(method, args);
	}
}
