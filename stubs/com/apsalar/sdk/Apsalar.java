/*
 * Stand-in for the Apsalar analytics SDK, which can't be had here. It sends nothing: it prints the
 * session and each event with its parameters, and keeps each printed line in EVENTS.
 */
package com.apsalar.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Apsalar {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void startSession(Context context, String apiKey, String secret, String appVersion) {
		print("session " + apiKey + " version " + appVersion);
	}

	public static void eventJSON(String name, JSONObject parameters) {
		print("event " + name + " " + parameters);
	}

	private static void print(String line) {
		EVENTS.add(line);
		System.out.println("[Apsalar] " + line);
	}
}
