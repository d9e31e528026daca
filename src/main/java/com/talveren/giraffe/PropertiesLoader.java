/*
 * Fills in missing start-up properties from a JSON resource beside this class, changing the
 * caller's map in place.
 */
package com.talveren.giraffe;

import com.talveren.giraffe.utility.GsonUtility;

import java.io.InputStream;
import java.util.Map;

/**
 * Completes the game's start-up properties with the library's defaults.
 */
public class PropertiesLoader {
	/**
	 * The defaults, a JSON object shipped beside this class.
	 */
	public static final String DEFAULT_PROPERTIES = "default_properties.json";

	/**
	 * Puts each default that the map lacks. The caller's values win.
	 */
	public static void propertiesCompose(Map<String, String> properties) {
		Map<String, String> defaults;
		try {
			// getResourceAsStream resolves the bare name relative to this class's package.
			InputStream is = PropertiesLoader.class.getResourceAsStream(DEFAULT_PROPERTIES);
			try {
				defaults = GsonUtility.fromFile(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// A missing or unreadable defaults file is fatal. Any failure, including a null stream
			// failing at close, reaches the start-up caller as an unchecked exception.
			throw new RuntimeException("Could not load " + DEFAULT_PROPERTIES, e);
		}
		for (Map.Entry<String, String> entry : defaults.entrySet()) {
			// containsKey decides, not a null check, so a key the caller mapped to null keeps its
			// null. Example: caller {A=x} with defaults {A=y, B=z} gives {A=x, B=z}.
			if (!properties.containsKey(entry.getKey())) {
				properties.put(entry.getKey(), entry.getValue());
			}
		}
	}
}
