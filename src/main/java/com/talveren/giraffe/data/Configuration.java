/*
 * Holds the startup settings read from a map of strings in one shared instance. getInstance
 * creates that instance on first use, and initializeWithOptions fills its fields from the map,
 * looking each one up by the name of a Constants.InitialProperty constant. The getters return
 * those fields, or null until initializeWithOptions has run. getInitialProperty reads any key
 * straight from the stored map, so it needs initializeWithOptions to have been called first.
 */
package com.talveren.giraffe.data;

import com.talveren.giraffe.Constants;

import java.util.Map;

/**
 * A class for accessing configuration data.
 */

public class Configuration
{
	/**
	 * Instance of Configuration
	 * @property instance
	 * @type static Configuration
	 */
	private static Configuration instance;
	
	
	/**
	 * ProductName
	 * @property productName
	 * @type String
	 */
	private String productName;
	private String protocol;
	private String host;
	private String apihost;
	private String facebookApplicationId;
	private String gpfhost;
	private String gpfapihost;
	private String appId;
	
	/**
	 * OpenFeint data
	 */
	private String ofConsumerKey;
	private String ofConsumerSecret;
	private String ofId;
	private Integer ofDashBoardOrientation;
	
	/**
	 * GGP data
	 */
	private String ggpConsumerKey;
	private String ggpConsumerSecret;
	
	/**
	 * Map with generic configuration data
	 */
	private Map<String, String> config;
	
	
	/**
	 * Creates the shared instance on the first call and returns that same object on later calls,
	 * until resetInstance clears it.
	 */
	public static Configuration getInstance()
	{
		if(instance == null)
			instance = new Configuration();
		
		return instance;
	}
	
	/**
	 * After this, the next getInstance call builds a new object with every field null, while
	 * references obtained earlier keep their old values.
	 */
	protected void resetInstance()
	{
		instance = null;
	}
	
	public String getApihost()
	{
		return apihost;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getFacebookApplicationId()
	{
		return facebookApplicationId;
	}

	public String getGGPConsumerKey()
	{
		return ggpConsumerKey;
	}

	public String getGGPConsumerSecret()
	{
		return ggpConsumerSecret;
	}

	public String getGpfapihost()
	{
		return gpfapihost;
	}

	public String getGpfhost()
	{
		return gpfhost;
	}

	public String getHost()
	{
		return host;
	}
	
	/**
	 * Uses the enum constant's name as the key, so PROTOCOL reads the entry "PROTOCOL". A missing
	 * key returns null, and before initializeWithOptions the map is null, which throws
	 * NullPointerException.
	 */
	public String getInitialProperty(Constants.InitialProperty option)
	{
		return config.get(option.name());
	}

	public String getOFConsumerKey()
	{
		return ofConsumerKey;
	}

	public String getOFConsumerSecret()
	{
		return ofConsumerSecret;
	}

	public Integer getOfDashBoardOrientation()
	{
		return ofDashBoardOrientation;
	}

	public String getOfId()
	{
		return ofId;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getProtocol()
	{
		return protocol;
	}

	/**
	 * Initializes the singleton with the option from the Map. 
	 * 
	 * @param options
	 * @return the singleton instance
	 */
	public Configuration initializeWithOptions(Map<String, String> options)
	{
		// Every field below is written on the shared instance, not on this, so calling the method
		// on any Configuration updates the singleton.
		Configuration returnValue = Configuration.getInstance();
		
		// Keeps a reference to the caller's map rather than a copy, so later changes to that map
		// show through getInitialProperty but not through the fields set here.
		returnValue.config = options;
	
		returnValue.productName = options.get(Constants.InitialProperty.PRODUCT_NAME.name());
		returnValue.protocol = options.get(Constants.InitialProperty.PROTOCOL.name());
		
		returnValue.host = options.get(Constants.InitialProperty.GII_PRODUCT_HOSTNAME.name());
		returnValue.apihost = options.get(Constants.InitialProperty.GII_PRODUCT_API_HOSTNAME.name());
		
		returnValue.facebookApplicationId =  options.get(Constants.InitialProperty.OF_FACEBOOK_APP_ID.name());
	
		//OpenFeint Options
		returnValue.ofId = options.get(Constants.InitialProperty.OF_APP_ID.name());
		String dashBoardOrientation = options.get(Constants.InitialProperty.OF_INITIAL_DASHBOARD_ORIENTATION.name());
		// A missing orientation becomes "0" so parseInt always gets text: absent gives 0, "2"
		// gives 2. Non-numeric text throws NumberFormatException, leaving the fields assigned
		// above already set.
		dashBoardOrientation = dashBoardOrientation == null ? "0" : dashBoardOrientation ; 
		returnValue.ofDashBoardOrientation =  Integer.parseInt(dashBoardOrientation);
	
		//OpenFeint Options
		returnValue.ofConsumerKey = options.get(Constants.InitialProperty.OF_PRODUCT_KEY.name());
		returnValue.ofConsumerSecret = options.get(Constants.InitialProperty.OF_SECRET_KEY.name());
	
		//GGP Options
		returnValue.ggpConsumerKey = options.get(Constants.InitialProperty.GGP_CONSUMER_KEY.name());
		returnValue.ggpConsumerSecret = options.get(Constants.InitialProperty.GGP_SECRET_KEY.name());
	
		returnValue.appId = options.get(Constants.InitialProperty.GGP_APP_ID.name());
	
		returnValue.gpfhost = options.get(Constants.InitialProperty.GII_GAMEPLATFORM_HOSTNAME.name());
		returnValue.gpfapihost = options.get(Constants.InitialProperty.GII_GAMEPLATFORM_API_HOSTNAME.name());		
		
		return returnValue;
	}

	/**
	 * Replaces the parsed orientation until the next initializeWithOptions call overwrites it.
	 */
	public void setOfDashBoardOrientation(Integer ofDashBoardOrientation)
	{
		this.ofDashBoardOrientation = ofDashBoardOrientation;
	}
	
}
