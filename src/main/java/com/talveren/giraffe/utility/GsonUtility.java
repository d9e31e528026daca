package com.talveren.giraffe.utility;

import com.google.gson.Gson;
import com.talveren.giraffe.exception.UnRegisteredGsonException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtility {
	/**
	 * Holds the Gson instance per class. A class without an entry gets a new default Gson on every
	 * lookup, which is never stored.
	 */
	private static Map<Class<?>, Gson> GSON_INSTANCES_MAP = new HashMap<Class<?>, Gson>();

	private static Gson fetchGson(final Class<?> clazz) {
		if (clazz == null) {
			// Only a null class is rejected; the message then prints "null" as the type.
			throw new UnRegisteredGsonException("Gson for type : " + clazz
					+ " not found !\n"
					+ "Please register Gson at GsonUtility class !");
		}
		// - get the gson instance for the given class
		Gson gson = GSON_INSTANCES_MAP.get(clazz);
		// - Handle default case
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public static Map<String, String> fromFile(InputStream is)
			throws JSONException, IOException {
		// Reads the whole stream and applies the same flattening as fromString.
		return fromString(new String(Utils.readWholeFileToString(is)));
	}
	
	/**
     * This method is the main method for converting a java object from a Json
     * string
     * 
     * @param <T>
     *        If you need to register a special Gson instance for a given
     *        class use this registration method :
     *        {@link #registerNewInstance(Class, Gson)}
     * @param json
     *        the json to convert
     * @param clazz
     *        the class of the object to create
     * @return the java object created by the conversion
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // A null json returns null without looking up a Gson.
        T retVal = null;
        // - verify the given json param
        if (json != null) {
            // - get the proper Gson instance
            Gson gson = fetchGson(clazz);
            // - Transform the JSON into a T object using the gson instance
            // matching the class.
            if(gson != null) {
                retVal = gson.fromJson(json, clazz);
            }  
        }
        return retVal;
    }
    
    /**
     * This method is the main method for converting a java object from a Json
     * string
     * 
     * @param <T>
     *        If you need to register a special Gson instance for a given
     *        class use this registration method :
     *        {@link #registerNewInstance(Class, Gson)}
     * @param json
     *        the json to convert
     * @param clazz
     *        the class used to look up the Gson instance
     * @param type
     *        the type of the object to create
     * @return the java object created by the conversion
     */
    public static <T> T fromJson(String json, Class<?> clazz, Type type) {
        // Unlike the overload above, json is not checked. The Gson is chosen by clazz, while type
        // drives the conversion, so generic types like List<Foo> can be built.
        T retVal;
        // - get the proper Gson instance
        Gson gson = fetchGson(clazz);

        if(gson == null) {
            retVal = null;
        } else {
            // - Transform the JSON into a T object using the gson instance
            // matching the class.
            retVal = gson.fromJson(json, type);
        }

        return retVal;
    }
    
    /**
     * Flattens a top-level JSON object into strings. Nested values keep their JSON text, e.g.
     * {"a":1,"b":{"c":true}} gives a="1", b="{\"c\":true}". A non-object input throws
     * JSONException.
     */
    public static Map<String, String> fromString(String value)
            throws JSONException, IOException {

        Map<String, String> propertiesMap = new HashMap<String, String>();
        JSONObject jopts = new JSONObject(value);
        for (Iterator iterator = jopts.keys(); iterator.hasNext();) {
            final String key = iterator.next().toString();
            final String val = jopts.get(key).toString();
            propertiesMap.put(key, val);
        }
        return propertiesMap;
    }
    
    /**
     * Use this method for additional Gson instances creation/initialization that
     * should be automatically registered
     */
    private static void initializeGsonInstances() {
        
        // - build Gson instance for default String
        Gson gson = new Gson();
        // Registered at class load, so String always has an entry.
        GSON_INSTANCES_MAP.put(String.class, gson);
    }


    /**
     * This method is the main method for registering a GSON instance for a given
     * category of object
     * 
     * @param clazz
     *        the class of the object we want to build.
     * @param gson
     *        the gson instance that will be used to build the object indicated
     *        by clazz
     */
    public static void registerNewInstance(Class<?> clazz, Gson gson) {
        // A later registration for the same class replaces the earlier one.
        GSON_INSTANCES_MAP.put(clazz, gson);
    }

	/**
     * This method is the main method for converting a java object to a Json
     * string.
     * If you need to register a special Gson instance for a given object
     * category use this registration method :
     * {@link #registerNewInstance(Class, Gson)}
     * 
     * @param stepData
     *        the object to convert
     * @return the json representing the object
     */
    public static String toJson(Object stepData) {
        String retVal;

        // - get the proper Gson instance
        Gson gson = fetchGson(stepData.getClass());

        if(gson == null) {
            retVal = null;
        } else {
            // - Transform the object into a Json string (using the gson
            // instance) matching its class.
            retVal = gson.toJson(stepData);
        }
        return retVal;
    }
    
    /**
     * This method is the main method for converting a java object to a Json
     * string.
     * If you need to register a special Gson instance for a given object
     * category use this registration method :
     * {@link #registerNewInstance(Class, Gson)}
     * 
     * @param stepData
     *        the object to convert
     * @param type
     *        the type used for serialization
     * @return the json representing the object
     */
    public static String toJson(Object stepData, Type type) {
        String retVal;

        // - get the proper Gson instance
        Gson gson = fetchGson(stepData.getClass());

        if(gson == null) {
            retVal = null;
        } else {
            // - Transform the object into a Json string (using the gson
            // instance) matching its class.
            retVal = gson.toJson(stepData, type);
        }
        return retVal;
    }

	static {
		// Runs at class initialization, before any method can use the map.
		initializeGsonInstances();
	}
}
