package com.talveren.giraffe.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Utility class to Generate UUID for the device.
 */
public class DeviceIDFactory
{
    /**
     * Null until initialize runs, so getDeviceUuid returns null before that.
     */
    protected static UUID uuid;
    public static String getDeviceIdSecure(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
	public static String getDeviceIdTelephony(Context ctx)
	{
		return getDeviceIdTelephony((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
	}
	
	public static String getDeviceIdTelephony(TelephonyManager tm)
	{
		String id = tm.getDeviceId();
		try
		{
			// When getDeviceId returns null, encode throws, the exception is logged, and null is
			// returned.
			id = URLEncoder.encode(id, "UTF8");
		}
		catch (Exception e)
		{
			Logger.logInfo(DeviceIDFactory.class, "Url encoding exception:"+ e.getMessage());
		}

		//This encoding should have no special characters in it
		return id;
	}
	
	public static UUID getDeviceUuid()
	{
		return uuid;
	}
	
	public static void initialize(Context ctx)
	{
		if (uuid == null)
		{			
			synchronized (DeviceIDFactory.class)
			{
				// Checked again inside the lock so only one thread computes and stores the id.
				if (uuid == null)
				{
					final SharedPreferences prefs = PreferencesManager.getSharedPreferences(ctx);
					final String id = prefs.getString("GREE_PREFS_DEVICE_ID", null );					
					// A stored id always wins, keeping the UUID stable across sessions even if the
					// source ids change.
					if ( id != null ) {
						//Use the ids previously computed and stored in the prefs file						
						uuid = UUID.fromString(id);

					} else {
						//First try to use the Google Device Id to get a unique id
						final String androidId = getDeviceIdSecure(ctx);
						
						try {
							// "9774d56d682e549c" is an Android ID shared by many devices, so it is not used
							if ( !"9774d56d682e549c".equals(androidId) && androidId != null) {
								// nameUUIDFromBytes gives a name-based UUID from an MD5 hash, so
								// the same id always yields the same UUID.
								uuid = UUID.nameUUIDFromBytes( androidId.getBytes("utf8") );
							} else {
								//Try to use Telephony device id
								final String deviceId = getDeviceIdTelephony(ctx);
								
								//If for some reason the device id was not available,
								//then get a completely random UUID and persist that one...
								//Therefore it will no longer change (since it's persistent across sessions)
								if (deviceId != null) {
									uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
								} else {
									uuid = UUID.randomUUID();
								}
							}
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is always supported by Java, so this is not expected.
							throw new RuntimeException(e);
						}
						PreferencesManager.setPreference(
								"GREE_PREFS_DEVICE_ID"
								, uuid.toString(), ctx);						
					}
				}
			}
		}
	}

	protected DeviceIDFactory() {
	}
}
