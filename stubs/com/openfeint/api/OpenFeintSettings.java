/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api;

import java.util.HashMap;
import java.util.Map;

public class OpenFeintSettings {
	public final String name;
	public final String key;
	public final String secret;
	public final String id;
	public final Map<String, Object> settings = new HashMap<String, Object>();

	public OpenFeintSettings(String name, String key, String secret, String id) {
		this.name = name;
		this.key = key;
		this.secret = secret;
		this.id = id;
	}
}
