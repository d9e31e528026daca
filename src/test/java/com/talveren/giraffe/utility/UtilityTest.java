/*
 * Robolectric tests of three utility paths: building the Configuration from a flat options map,
 * flattening and (de)serialising JSON through GsonUtility and AnalyticsParameters, and choosing
 * and keeping the device UUID. The tests share the Robolectric application context and the static
 * DeviceIDFactory.uuid, which setUp clears. The device-id test runs its steps in order, because
 * each step relies on what the previous one left in shared preferences.
 */
package com.talveren.giraffe.utility;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.talveren.giraffe.Constants.InitialProperty;
import com.talveren.giraffe.data.AnalyticsParameters;
import com.talveren.giraffe.data.Configuration;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	/**
	 * The Gson registered for this class in gsonUtilityFlattensParsesAndWrites uses upper camel
	 * case, so gameVersion reads and writes as "GameVersion".
	 */
	static class Version {
		String gameVersion;
	}

	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The cached UUID is static, so without this reset a value from an earlier test would be
		// returned instead of running initialize.
		DeviceIDFactory.uuid = null;
	}

	@Test
	public void configurationReadsTheStartUpProperties() throws Exception {
		// The test expects a Configuration that was never initialized to throw
		// NullPointerException rather than return null.
		try {
			new Configuration().getInitialProperty(InitialProperty.PROTOCOL);
			fail("no properties before initialization");
		} catch (NullPointerException expected) {
		}
		Map<String, String> options = GsonUtility.fromString("{\"PRODUCT_NAME\":\"Game\",\"OF_FACEBOOK_APP_ID\":\"7\","
				+ "\"GGP_CONSUMER_KEY\":\"gk\",\"GII_GAMEPLATFORM_HOSTNAME\":\"gp\"}");
		Configuration configuration = Configuration.getInstance().initializeWithOptions(options);
		assertEquals("Game", configuration.getProductName());
		assertEquals("7", configuration.getFacebookApplicationId());
		assertEquals("gk", configuration.getGGPConsumerKey());
		assertEquals("gp", configuration.getGpfhost());
		// No orientation is given in the options, and the test expects 0 back.
		assertEquals(Integer.valueOf(0), configuration.getOfDashBoardOrientation());
		assertEquals("Game", configuration.getInitialProperty(InitialProperty.PRODUCT_NAME));
		// "portrait" is not a number, so initializing again is expected to throw
		// NumberFormatException while the orientation is parsed.
		options.put(InitialProperty.OF_INITIAL_DASHBOARD_ORIENTATION.name(), "portrait");
		try {
			configuration.initializeWithOptions(options);
			fail("the orientation is a number");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void gsonUtilityFlattensParsesAndWrites() throws Exception {
		// Flattening turns every top-level value into a string: the number 1 becomes "1", and the
		// nested object is kept as its JSON text.
		Map<String, String> map = GsonUtility.fromFile(new ByteArrayInputStream("{\"a\":1,\"b\":{\"c\":true}}".getBytes()));
		assertEquals("1", map.get("a"));
		assertEquals("{\"c\":true}", map.get("b"));
		try {
			// Only a top-level JSON object can be flattened; an array is expected to raise
			// JSONException.
			GsonUtility.fromString("[1]");
			fail("only an object is flattened");
		} catch (JSONException expected) {
		}
		AnalyticsParameters parameters = AnalyticsParameters.fromJson("{\"apsalar\":{\"key\":\"k\",\"secret\":\"s\"},"
				+ "\"gameVersion\":\"3\"}");
		assertEquals("s", parameters.getApsalar().getSecret());
		assertEquals("3", parameters.getGameVersion());
		assertNull(AnalyticsParameters.fromJson(null));
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("gameVersion", "3");
		assertEquals("{\"gameVersion\":\"3\"}", GsonUtility.toJson(value));
		// After this registration, both fromJson and toJson for Version are expected to use the
		// upper-camel Gson, so the key survives the round trip unchanged.
		GsonUtility.registerNewInstance(Version.class,
				new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create());
		assertEquals("{\"GameVersion\":\"3\"}", GsonUtility.toJson(GsonUtility.fromJson("{\"GameVersion\":\"3\"}",
				Version.class)));
	}

	@Test
	public void theDeviceIdComesFromAndroidIdThenTelephonyThenChanceAndIsKept() throws Exception {
		// First step: an ANDROID_ID of "a1b2" is expected to give the name-based UUID of its UTF-8
		// bytes.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		DeviceIDFactory.initialize(context);
		UUID fromAndroidId = DeviceIDFactory.getDeviceUuid();
		assertEquals(UUID.nameUUIDFromBytes("a1b2".getBytes("utf8")), fromAndroidId);

		// Only the cached UUID is cleared and preferences are kept, so the UUID stored in the
		// first step is expected to win over a new ANDROID_ID.
		DeviceIDFactory.uuid = null;
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
		DeviceIDFactory.initialize(context);
		assertEquals("a stored id wins", fromAndroidId, DeviceIDFactory.getDeviceUuid());

		// With preferences cleared, this ANDROID_ID value and READ_PHONE_STATE granted, the test
		// expects the telephony device id to be used. The expected name is "35+12", so the space
		// in "35 12" is expected to become '+'.
		PreferencesManager.getSharedPreferences(context).edit().clear().commit();
		DeviceIDFactory.uuid = null;
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35 12");
		DeviceIDFactory.initialize(context);
		assertEquals(UUID.nameUUIDFromBytes("35+12".getBytes("utf8")), DeviceIDFactory.getDeviceUuid());

		PreferencesManager.getSharedPreferences(context).edit().clear().commit();
		DeviceIDFactory.uuid = null;
		// With no telephony id either, a UUID is expected to be generated and stored as a string
		// in shared preferences, matching what getDeviceUuid returns.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		DeviceIDFactory.initialize(context);
		assertEquals(DeviceIDFactory.getDeviceUuid().toString(),
				PreferencesManager.getSharedPreferences(context).getString("GREE_PREFS_DEVICE_ID", null));
	}
}
