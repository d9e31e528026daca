/*
 * Stand-in for the Unity engine's player, which hosts the game and is not served by any registry.
 * It prints each message the library sends to the game and keeps it in MESSAGES.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	/**
	 * Every message received, as "gameObject.method(json)", oldest first.
	 */
	public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		MESSAGES.add(line);
		System.out.println("[Unity] " + line);
	}
}
