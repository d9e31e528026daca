package com.talveren.giraffe.core;

import android.util.Log;

import com.talveren.giraffe.UnityJavaFacade;
import com.talveren.giraffe.thirdparty.bridge.Bridge;

import java.util.Collection;
import java.util.Hashtable;

/**
 * GII's Singleton that provides access to all bridge instances
 * @class BridgeManager 
 */
public class BridgeManager
{
	/**
	 * Singleton Instance of BridgeManager
	 * @property instance
	 * @type static BridgeManager
	 */
	private static BridgeManager instance;
	
	/**
	 * Internal reference to a Hashtable instance of <Bridges, Bridge>
	 * @property private bridgesInstances
	 * @type Hashtable
	 */
	private Hashtable<Bridges, Bridge> bridgesInstances = new Hashtable<Bridges, Bridge>();
	
	/**
	 * BridgeManager constructor
	 * @constructs BridgeManager
	 * @param bridges Array of types of Bridges
	 */
	private BridgeManager(Bridges[] bridges)
	{
		//create all the requested bridges
		for(Bridges bridge : bridges)
		{
			// A type whose class cannot be created is skipped, so the table may hold fewer bridges
			// than were requested.
			initializeBridge(bridge);
		}
	}
	
	/**
	 * getInstance of BridgeManager
	 * @return BridgeManager
	 */
	public static BridgeManager getInstance()
	{
		// Null until initialize has run, and again after resetInstance.
		return instance;
	}
	
	/**
	 * Creates BridgeManager Instance
	 */
	public static void initialize()
	{
		// Tries every known type; types whose class cannot be loaded are only logged.
		BridgeManager.initialize(Bridges.values());
	}
	
	/**
	 * Creates BridgeManager Instance
	 * @parameter bridges
	 */
	public static void initialize(Bridges[] bridges)
	{
		// A second initialize throws; call resetInstance first to build the manager again.
		if(instance != null)
			throw new RuntimeException("The BridgeManager has been already initialized.");
		
		instance = new BridgeManager(bridges);
		UnityJavaFacade.register();
	}
	
	/**
	 * Creates the bridge instance for the specified bridge and
	 * adds it to the table of bridges.
	 * In case the bridge could not be initialized, nothing is added
	 * 
	 * @param bridge
	 */
	private void initializeBridge(Bridges bridge)
	{
		// Null means creation failed. It is not stored, since a Hashtable rejects null values with
		// a NullPointerException.
		Bridge instance=  bridge.initInstance();
		if(instance != null)
			bridgesInstances.put(bridge, instance);
	}
	
	/**
	 * Set the singleton instance and internal bridges instances to null
	 */
	public static void resetInstance()
	{
        if(instance != null)
        {
        	// Any reference to the old manager kept by a caller now holds a null table, so
        	// getBridge or setBridge on it throws a NullPointerException.
        	instance.bridgesInstances.clear();
        	instance.bridgesInstances = null;
        	
        }
        
        instance = null;
	}
	
	/**
	 * Returns the bridge for the given type
	 * @param bridge
	 * @return the bridge instance, or null if it could not be initialized
	 */
	public Bridge getBridge(Bridges bridge)
	{// if the requested bridge instance don't exist then create it
		// Failures are not recorded, so a type that could not be created is retried on every call.
		if(!bridgesInstances.containsKey(bridge))
			initializeBridge(bridge);
		
		return bridgesInstances.get(bridge);
	}
	
	public Collection<Bridge> getInitializedBridges()
	{
		// A live view of the table: bridges added later through getBridge or setBridge show up in
		// it.
		return bridgesInstances.values();
	}
	/**
	 * public void setBridge
	 * @param bridgeType the type of bridge
	 * @param bridgeInstance an instance of the bridge to be set in the bridge manager
	 * @returns void
	 * This method sets the given bridge instance with the key as bridge type in the 
	 * hash table containing bridgeImplementation objects
	 **/
	public void setBridge(Bridges bridgeType, Bridge bridgeInstance){
		// Replaces any bridge already stored for this type. A null type or instance throws a
		// NullPointerException.
		bridgesInstances.put(bridgeType, bridgeInstance);
	}
	
	/**
	 * Known bridge types with the class name of their implementation
	 */
	public enum Bridges
	{
		/**
		 * The class is looked up only by this string, so renaming or moving a bridge class needs
		 * this string changed too.
		 */
		INITIALIZATION("com.talveren.giraffe.thirdparty.bridge.InitializationBridge"),
		GIRAFFE("com.talveren.giraffe.thirdparty.bridge.GiraffeBridge"),
		ANALYTICS("com.talveren.giraffe.thirdparty.bridge.AnalyticsBridge"),
		APSALAR("com.talveren.giraffe.thirdparty.bridge.ApsalarBridge"),
		FACEBOOK("com.talveren.giraffe.thirdparty.bridge.FacebookBridge"),
		TWITTER("com.talveren.giraffe.thirdparty.bridge.TwitterBridge"),
		JUMPTAP("com.talveren.giraffe.thirdparty.bridge.JumpTapBridge"),
		GGP("com.talveren.giraffe.thirdparty.bridge.GGPBridge"),
		GGP_LEADERBOARD("com.talveren.giraffe.thirdparty.bridge.ggp.LeaderboardBridge"),
		GGP_PEOPLE("com.talveren.giraffe.thirdparty.bridge.ggp.PeopleBridge"),
		OPEN_FEINT("com.talveren.giraffe.thirdparty.bridge.OpenFeintBridge"),
		OPEN_FEINTX("com.talveren.giraffe.thirdparty.bridge.OpenFeintXBridge"),
		CHARTBOOST("com.talveren.giraffe.thirdparty.bridge.ChartBoostBridge"),
		MILLENNIAL("com.talveren.giraffe.thirdparty.bridge.MillennialBridge"),
		TAPJOY("com.talveren.giraffe.thirdparty.bridge.TapJoyBridge"),
		FLURRY("com.talveren.giraffe.thirdparty.bridge.FlurryBridge"),
		FIKSU("com.talveren.giraffe.thirdparty.bridge.FiksuBridge"),
		INMOBI("com.talveren.giraffe.thirdparty.bridge.InMobiBridge"),
		SOMO("com.talveren.giraffe.thirdparty.bridge.SomoBridge"),
		MOBCLIX("com.talveren.giraffe.thirdparty.bridge.MobClixBridge"),
		ADFONIC("com.talveren.giraffe.thirdparty.bridge.AdFonicBridge"),
		RADIUMONE("com.talveren.giraffe.thirdparty.bridge.RadiumOneBridge"),
		ADSMOBI("com.talveren.giraffe.thirdparty.bridge.AdsMobiBridge"),
		MOJIVA("com.talveren.giraffe.thirdparty.bridge.MojivaBridge"),
		GREYSTRIPE("com.talveren.giraffe.thirdparty.bridge.GreyStripeBridge"),
		MDOTM("com.talveren.giraffe.thirdparty.bridge.MdotMBridge"),
		APPSFIRE("com.talveren.giraffe.thirdparty.bridge.AppsFireBridge"),
		AIRPUSH("com.talveren.giraffe.thirdparty.bridge.AirpushBridge"),
		MOBFOX("com.talveren.giraffe.thirdparty.bridge.MobFoxBridge"),
		SPONSORPAY("com.talveren.giraffe.thirdparty.bridge.SponsorPayBridge"),
		OFFERMOBI("com.talveren.giraffe.thirdparty.bridge.OfferMobiBridge"),
		YOC("com.talveren.giraffe.thirdparty.bridge.YocBridge"),
		GREE_SOCIAL("com.talveren.giraffe.thirdparty.bridge.GreeSocialBridge");
		
		private String bridgeClass;
		
		Bridges(String bridgeClass)
		{
			this.bridgeClass = bridgeClass;
		}
		
		public String getBridgeClass()
		{
			return bridgeClass;
		}
		
		/**
		 * Creates a new instance of the bridge class by reflection
		 * @return the bridge, or null if it could not be created
		 */
		public Bridge initInstance()
		{
			Bridge bridge;
			try
			{
				// The class must implement Bridge and have a public no-argument constructor. A
				// ClassCastException or a reflective failure is caught below, but Errors such as
				// ExceptionInInitializerError are not.
				bridge = (Bridge) Class.forName(bridgeClass).newInstance();
			}
			catch(Exception e)
			{
				Log.w("BridgeManager", "Could not initialize bridge:" + bridgeClass);
				bridge = null;
			}
			return bridge;
		}
	}
}
