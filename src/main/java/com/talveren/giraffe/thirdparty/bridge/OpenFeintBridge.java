/*
 * Bridges the game side to the OpenFeint SDK: calls made on this object start asynchronous
 * OpenFeint requests (login setup, leaderboards, achievements, announcements, cloud blobs,
 * dashboard pages), and each request's callback reports its outcome through sendNotification,
 * usually as a list of arguments under a fixed event name. initOpenFeint(Activity) must run first,
 * because it records the start time that sendAuthTime later reads and it installs the delegates
 * that report login, logout, dashboard and notification events. Several event payloads carry enum
 * ordinals rather than names, so the order of the nested enum constants is part of the message
 * format. One lazily created map of player preferences is shared between the cloud-blob upload and
 * download methods.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.UnityJavaFacade;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.Logger;
import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Announcement;
import com.openfeint.api.resource.CloudStorage;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.Util;
import com.openfeint.internal.notifications.SimpleNotification;
import com.openfeint.internal.resource.BooleanResourceProperty;
import com.openfeint.internal.resource.DateResourceProperty;
import com.openfeint.internal.resource.FloatResourceProperty;
import com.openfeint.internal.resource.IntResourceProperty;
import com.openfeint.internal.resource.ResourceClass;
import com.openfeint.internal.resource.ResourceProperty;
import com.openfeint.internal.resource.StringResourceProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenFeintBridge extends Bridge {

	/**
	 * Outcomes of deferred operations; triggerDeferredResultEvent sends ordinal(), so the
	 * high-score result is 0 and the downloaded-blob result is 4, and reordering these constants
	 * changes what receivers see.
	 */
	public enum eDeferredResultEvent {
		eDeferredResultEventOnHighScoreSubmitted,
		eDeferredResultEventOnAchievementUnlocked,
		eDeferredResultEventOnChallengeResultSubmitted,
		eDeferredResultEventOnUploadedCloudBlob,
		eDeferredResultEventOnDownloadedCloudBlob
	}

	/**
	 * Login event kinds sent by ordinal in TriggerUserLogInEvent: 0 for logged in, 1 for logged
	 * out; 2 is declared here but not sent by the code below.
	 */
	public enum eUserLogInEvent {
		eUserLogInEventOnUserLoggedIn,
		eUserLogInEventOnUserLoggedOut,
		eOfflineLogInEventOnUserLoggedIn
	}

	/**
	 * Dashboard pages addressed by index in launchDashboard(int): indices 0 to 3 open a page, and
	 * 4 to 9 are reported as not supported.
	 */
	public enum eDashboardPage {
		Main,
		Leaderboards,
		Achievements,
		Announcements,
		Challenges,
		FindFriends,
		WhosPlaying,
		GlobalChatRooms,
		GameChatRooms,
		SwitchUser
	}

	/**
	 * Key-to-value store written by downloadBlobToPlayerPrefs and read by
	 * uploadBlobFromPlayerPrefs; it is only reached through getPlayerPreferences, which creates it
	 * on first use.
	 */
	private HashMap<String, Object> playerPreferences;

	/**
	 * Subdirectory name under the app's external files directory where getAchievementIcon writes
	 * PNG icons.
	 */
	public static final String ACHIEVEMENT_ICONS_DIR = "achievementIcons";

	/**
	 * Tags this bridge's notifications with the OpenFeint category used by the shared notification
	 * filters.
	 */
	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		return Constants.NotificationFilters.Categories.CATEGORY_OPEN_FEINT;
	}

	public void goToUserProfile(String id){
	}

	/**
	 * Shows a foreground new-message toast; when inValue is null or empty the category string
	 * becomes the toast's only text, otherwise it is shown as the title above inValue.
	 */
	public void inGameNotification(final String category, final String inValue) {
		if(inValue == null || inValue.equals("")){
			SimpleNotification.show(category, Notification.Category.Foreground, Notification.Type.NewMessage);
		}else{
			SimpleNotification.show(category, inValue, Notification.Category.Foreground, Notification.Type.NewMessage);
		}

	}

	public void isLocalUserFollowingAnyone() {
	}

	/**
	 * runOnUiThread posts the work when called from another thread, so OpenFeint.initialize may
	 * run after this method returns; callers cannot rely on the SDK being ready right away.
	 */
	protected void OpenFeint_initialize(final Activity activity, final OpenFeintSettings settings, final OpenFeintDelegate delegate) {
		activity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				OpenFeint.initialize(activity, settings, delegate);
			}
		});
	}

	/**
	 * Sets up OpenFeint with the values from Configuration and a delegate that turns SDK callbacks
	 * into notifications and analytics events, then installs a notification delegate that mirrors
	 * every in-game notification to the game.
	 */
	public void initOpenFeint(final Activity activity) {
		Logger.i(OpenFeintBridge.class, "Initializing Open Feint");
		// Keep track of when OpenFeint initialization starts
		final SharedPreferences sharedPrefs = activity.getSharedPreferences("pref_auth_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		// Current wall-clock time in milliseconds since the epoch.
		Long time = Calendar.getInstance().getTime().getTime();
		edit.putLong("time_miliseconds", time);
		edit.commit();

		OpenFeintDelegate delegate = new OpenFeintDelegate(){
		  // Create our own Open Feint delegate so we get notified of when the user
		  // is logged in.
		  @Override
		  public void onDashboardAppear() {
		    // Pause the audio while the dashboard is shown
                    sendNotification("PauseAudio",true);
		  }

		  @Override
		  public void onDashboardDisappear() {
                    // Resume the audio after exiting the dashboard
                    sendNotification("PauseAudio",false);
		  }

		  @Override
		  public void onRegistrationError(int response, int retry) {
		    // Reports the retry count to analytics as a JSON-like string, e.g. retry 2 gives
		    // "{retry_attempt: 2}".
		    sendAnalyticsEvent(activity, "of_registration_failure", "{retry_attempt: " + retry + "}");
		  }

		  @Override
		  public void onLoginError(int response) {
		    sendAnalyticsEvent(activity, "of_auth_failure", "{response_code: " + response + "}");
		  }

		  @Override
                  public boolean showCustomApprovalFlow(Context context) {
		      // Comparing with "1".equals means a missing (null) property yields false, so the
		      // SDK's own approval flow is used unless the property is exactly "1".
		      return "1"
		          .equals(Configuration
              .getInstance()
              .getInitialProperty(
                Constants.InitialProperty.OF_CUSTOM_INIT_FLOW));
		  }

		  // Called when the current user successfully logs in to Open Feint.
                  // The parameter of type User contains their player ID, username, and profile picture URL.
		  @Override
                  public void userLoggedIn(CurrentUser inUser) {
                    {
                      // The Giraffe bridge may be absent, and then the OFPostLogin call is
                      // skipped; the other login notifications below are still sent.
                      Bridge giraffe = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.GIRAFFE);
                      
                      if (giraffe != null)
                        {
                         giraffe.invokeJava("OFPostLogin", inUser.userID(), inUser.name, inUser.profilePictureUrl);
                        }                      
                    }
                  
                    {
                      // Profile map with three fixed keys, sent together with the user ID as the
                      // two-element ofProfileAvailable payload.
                      HashMap<String, String> userData = new HashMap<String, String>(3);
                      userData.put("ofid", inUser.userID());
                      userData.put("nickname", inUser.name);
                      userData.put("profile_picture_url", inUser.profilePictureUrl);

                      ArrayList<Object> arguments = new ArrayList<Object>(2);
                      arguments.add(inUser.userID());
                      arguments.add(userData);
                      sendNotification("ofProfileAvailable", arguments);
                    }

		    // Payload is [0, userID]: 0 is the ordinal of eUserLogInEventOnUserLoggedIn.
		    ArrayList<Object> arguments = new ArrayList<Object>(2);
		    arguments.add(eUserLogInEvent.eUserLogInEventOnUserLoggedIn.ordinal());
		    arguments.add(inUser.userID());
		    sendNotification("TriggerUserLogInEvent", arguments);
		    // Runs after the login notifications and reports how long login took, measured from
		    // the start time stored by initOpenFeint.
		    sendAuthTime(activity);
		  }

		  // Called when the current user logs out from Open Feint.
		  @Override
		  public void userLoggedOut(final User inUser) {
		    // Payload is [1, userID], where 1 is the logged-out ordinal.
		    ArrayList<Object> arguments = new ArrayList<Object>(2);
		    arguments.add(eUserLogInEvent.eUserLogInEventOnUserLoggedOut.ordinal());
		    arguments.add(inUser.userID());
		    sendNotification("TriggerUserLogInEvent", arguments);
		  }
		};

	  Configuration configuration = Configuration.getInstance();

	  Logger.i(getClass(), "Initializing OpenFeint with application id: " + configuration.getOfId());
	  // Runs the delegate-taking overload, which puts the configured dashboard orientation into
	  // the settings before initializing on the UI thread.
	  initOpenFeint(activity, configuration.getProductName(), configuration.getOFConsumerKey(), configuration.getOFConsumerSecret(), configuration.getOfId(),configuration.getOfDashBoardOrientation(),delegate);

	  Notification.setDelegate(new Notification.Delegate() {
	    // Forwards the notification text, category and type before it is shown.
	    @Override
	    public void notificationWillShow (Notification notification) {	    
      	      // Sends [text, category ordinal, type ordinal]; the numbers follow the SDK's
      	      // Notification.Category and Notification.Type enums, not this class's enums.
      	      final String title = notification.getText();
      	      final Integer category = Integer.valueOf(notification.getCategory().ordinal());
      	      final Integer type = Integer.valueOf(notification.getType().ordinal());

              ArrayList<Object> arguments = new ArrayList<Object>(3);
              arguments.add(title);
              arguments.add(category);
              arguments.add(type);
      	      sendNotification("TriggerNotificationEvent", arguments);
	    }
	  });
	}

	/**
	 * Forwards an analytics event to the bridge registered under APSALAR, which must be an
	 * ApsalarBridge for the cast to succeed.
	 */
	private void sendAnalyticsEvent(final Activity activity, final String eventNameParam, final String jsonParametersParam) {
    Logger.i(getClass(), "Sending analytics event for OpenFeint eventName: '" + eventNameParam + "' and jsonParameters: '" + jsonParametersParam + "'");
		ApsalarBridge analytics = (ApsalarBridge) BridgeManager.getInstance().getBridge(BridgeManager.Bridges.APSALAR);
		analytics.analyticsEvent(activity, eventNameParam, jsonParametersParam);
	}

	/**
	 * Variant with an empty delegate, so no login, dashboard or error callbacks are forwarded and
	 * no start time is recorded.
	 */
	public void initOpenFeint(Activity activity, String productName, String consumerKey, String consumerSec, String appId, Integer orientation) {
	  initOpenFeint(activity, productName, consumerKey, consumerSec, appId, orientation, new OpenFeintDelegate(){});	
	}

 public void initOpenFeint(Activity activity, String productName, String consumerKey, String consumerSec, String appId, Integer orientation, OpenFeintDelegate delegate) {
    Log.d("OpenFeintBridge", "initOpenFeint() called with orientation "+orientation);
    // Builds the SDK settings from the product name, consumer key and secret, and app ID; the
    // orientation goes into the settings map under "RequestedOrientation", the same key
    // setDashboardOrientation changes later.
    OpenFeintSettings settings = new OpenFeintSettings(productName, consumerKey, consumerSec, appId);
    // Specify Android Orientation ... Portrait vs Landscape vs Auto (based on sensors)
    settings.settings.put("RequestedOrientation", orientation); 
    OpenFeint_initialize(activity, settings, delegate);
  }

	/**
	 * Asks the SDK whether the network is currently reachable.
	 */
	public boolean isOnline() {
		return OpenFeint.isNetworkConnected();
	}

	/**
	 * Fetches the board's scores, finds the one whose ID built by buildScoreId equals inScoreId,
	 * downloads that score's blob, and reports the blob URL. If no score matches, no notification
	 * is sent; each matching score starts its own download and its own notification.
	 */
	public void DownloadHighScorePayload(final String inBoardID, final String inScoreId) {

		new Leaderboard(inBoardID).getScores(new Leaderboard.GetScoresCB() {
			
			@Override
			public void onSuccess(List<Score> resources) {
			    for (final Score currentScore : resources) {
				if (inScoreId.equals(buildScoreId(currentScore))) {
				   // Download the blob from OpenFeint
				    currentScore.downloadBlob(new Score.DownloadBlobCB() {
			                @Override
			                public void onSuccess() {
			                    Log.d("OpenFeintBridge", "DownloadHighScorePayload: success!");
                        
			                    ArrayList<Object> arguments = new ArrayList<Object>(1);
			                    // The blob URL has no public accessor here, so it is read through
			                    // the Score resource class's "blob_url" string property; the
			                    // payload is [blobUrl].
			                    arguments.add(((StringResourceProperty) Score.getResourceClass().mProperties.get("blob_url")).get(currentScore));
			                    sendNotification("TriggerDownloadHighScorePayloadResultCallback", arguments);
			                }
			                @Override
			                public void onFailure(String exceptionMessage) {
			                    Log.d("OpenFeintBridge", "DownloadHighScorePayload: failed! "+exceptionMessage);
	                      
                                            // Blob download failure sends an empty list, while a
                                            // failed leaderboard fetch sends [false], so receivers
                                            // must treat both shapes as failure.
                                            ArrayList<Object> arguments = new ArrayList<Object>();
                                            sendNotification("TriggerDownloadHighScorePayloadResultCallback", arguments);
			                }
				    });
				}
			    }
			}
			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintBridge", "DownloadHighScorePayload: failed! "+exceptionMessage);
				sendOFBMessage("TriggerDownloadHighScorePayloadResultCallback", false);
			}
			});

		}

	/**
	 * Score IDs combine leaderboard ID and rank, e.g. board "123" at rank 5 gives "123-5", so an
	 * ID only points at a score while the ranking stays the same.
	 */
	private String buildScoreId(Score score) {
		return score.leaderboardId + "-" + score.rank;
	}

        /**
         * Wraps one Boolean in a single-element list, giving payloads such as [false].
         */
        private void sendOFBMessage(final String method, final Boolean boolVal) {                 
                  ArrayList<Object> arguments = new ArrayList<Object>(1);
                  arguments.add(boolVal);
                  sendNotification(method, arguments);
         }	


	/**
	 * Protected so a subclass can replace the leaderboard fetch; both high-score methods below go
	 * through it.
	 */
	protected void getHighScores(String id, Leaderboard.GetScoresCB c){
	  new Leaderboard(id).getScores(c);
	}

	/**
	 * Looks up the current user's entry on a board. Payloads: [false] when the request fails or
	 * the board is empty; [true, score, displayText] for each entry belonging to the current user;
	 * an empty list when the board has scores but no current user is found or none of the entries
	 * is theirs.
	 */
	public void getLeaderboardHighScore(String boardId){
		getHighScores(boardId, new Leaderboard.GetScoresCB() {
			
			@Override
			public void onSuccess(List<Score> resources) {
				Log.d("OpenFeintBridge", "GetHighScoresFromLeaderBoardId: success!");

				ArrayList<Object> arguments = new ArrayList<Object>();

				if (!resources.isEmpty()) {
					CurrentUser currentUser = OpenFeint_getCurrentUser();

					if (currentUser != null) {
				    for (Score userScore : resources) {
				    	// Entries are matched by user ID, and the loop does not stop at the first
				    	// match, so every matching entry appends three values.
				    	if (userScore.user.userID().equals(currentUser.userID())) {
							arguments.add(true);
							arguments.add(userScore.score);
							arguments.add(userScore.displayText);
					   	}
				    }
					}
				}
				else
					arguments.add(false);

				sendNotification("TriggerDeferredLeaderboardHighscoreCallback", arguments);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintFacade", "GetHighScoresFromLeaderBoardId: failed! "+ exceptionMessage);

				ArrayList<Object> arguments = new ArrayList<Object>();
				arguments.add(false);
				sendNotification("TriggerDeferredLeaderboardHighscoreCallback", arguments);
			}
		});
	}

   /**
    * Sends [true, [score, score, ...]] with raw score values in the order the SDK returns them, or
    * [false] on failure; display texts and users are not included.
    */
   public void getLeaderboardHighScores(String leaderBoardId){
        getHighScores(leaderBoardId, new Leaderboard.GetScoresCB() {
    
          @Override
          public void onSuccess(List<Score> resources) {
              Log.d("OpenFeintBridge", "getLeaderboardHighScores: success!");

              ArrayList<Object> arguments = new ArrayList<Object>();
              List<Object> highScores = new ArrayList<Object>();
              for (Score highScore: resources) {
                 highScores.add(highScore.score);
             }
             
             arguments.add(true);
             arguments.add(highScores);

             sendNotification("TriggerDeferredHighScoreListResultCallback", arguments);
         }

           @Override
           public void onFailure(String exceptionMessage) {
               Log.d("OpenFeintBridge", "getLeaderboardHighScores: failed! "+ exceptionMessage);

               ArrayList<Object> arguments = new ArrayList<Object>();
               arguments.add(false); 
               sendNotification("TriggerDeferredHighScoreListResultCallback", arguments);
            }
          });
    }
 

	 /**
	  * Sends the progress value to the SDK; only success is logged, and no notification reaches
	  * the game either way.
	  */
	 public void updateAchievement(String achievementId, Float percentComplete, Boolean showNotification) {
                Achievement achievement = new Achievement(achievementId);
                achievement.updateProgression(percentComplete, new Achievement.UpdateProgressionCB() {
		@Override
                                public void onSuccess(boolean newlyUnlocked) {
				Log.d("OpenFeintBridge", "Achievement update: success!");
			}

				});
			}


	/**
	 * Unlocks an achievement and reports [1, true] or [1, false] through
	 * TriggerDeferredResultEvent.
	 */
	public void unlockAchievement(String inAchievementId) {
				Achievement.UnlockCB callback = new Achievement.UnlockCB() {
					@Override
					public void onSuccess(boolean newUnlock) {
						Log.d("OpenFeintBridge", "Achievement unlocked: success!");
						triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnAchievementUnlocked, true);
					}

					@Override
					public void onFailure(String exceptionMessage) {
						Log.d("OpenFeintBridge", "Achievement unlocked: fail.");
						triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnAchievementUnlocked, false);
					}
				};

				// Parsing and reprinting normalizes the ID, e.g. "007" becomes "7"; a non-numeric
				// ID throws NumberFormatException before any request is made.
				String numericAchievementId = Integer.toString(Integer.parseInt(inAchievementId));
				new Achievement(numericAchievementId).unlock(callback);
			}


    /**
     * Loads the achievement, then reads the public field named fieldId by reflection and sends
     * [true, value.toString()]. Any failure, including an unknown field name or a null field
     * value, sends [false].
     */
    public void getAchievementByElementIdAndField(final String achievementId,final String fieldId ){
  	final Achievement achi = new Achievement(achievementId);

    achi.load(new Achievement.LoadCB(){
    @Override
    public void onSuccess() {
	Class<?> type = Achievement.class;
        List<Object>  arguments = new ArrayList<Object>(1);
	String returnValue;
	try{
	    // getField only finds public fields, including inherited ones, so fieldId must match a
	    // public Java field name exactly.
	    Field field = type.getField(fieldId);
	    Object value = field.get(achi);
	    returnValue = value.toString();
	    arguments.add(true);
	    arguments.add(returnValue);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    arguments.add(false);
	}

        sendNotification("TriggerDeferredAchievementElementCallback", arguments);
    }

    @Override
    public void onFailure(String exceptionMessage) {
      List<Object> arguments = new ArrayList<Object>(1);
      arguments.add(false);
      sendNotification("TriggerDeferredAchievementElementCallback", arguments); 
    }
    
  });
  }
 

  /**
   * Same reflection lookup as getAchievementByElementIdAndField, applied to an Announcement and
   * reported under TriggerAnnouncementElementIdCallback as [true, value] or [false].
   */
  public void getAnnouncementByElementId(final String elementIdStr, final String fieldId){

     final Announcement announce = new Announcement(elementIdStr);
      announce.load(new Announcement.LoadCB()
      {
	  public void onFailure(String exceptionMessage) {
      	      Log.d("getAnnouncementByElementId", exceptionMessage);
              List<Object> arguments = new ArrayList<Object>(1);
              arguments.add(false);
	      sendNotification("TriggerAnnouncementElementIdCallback", arguments);
          }

          public void onSuccess() {
              List<Object> arguments = new ArrayList<Object>(1);
              Class<?> elementType = Announcement.class;
	
              String element;
              try {
                Field field = elementType.getField(fieldId);
                Object value = field.get(announce);
                element = value.toString();
                arguments.add(true);
                arguments.add(element);
              }
              catch (Exception e) {
                e.printStackTrace();
                arguments.add(false);
              }
	      sendNotification("TriggerAnnouncementElementIdCallback", arguments);
          }
      });
 }


  /**
   * Sends [[id, id, ...]] with announcement resource IDs; a null list from the SDK gives [[]].
   */
  public void getAnnouncementList(){
	 Announcement.list(new Announcement.ListCB() {
	   @Override
	   public void onSuccess(List<Announcement> resources) {
	      List<Object> arguments = new ArrayList<Object>();
	      List<Object> announcementIds = new ArrayList<Object>();
		
	      if(resources != null)
	      {
		  for (Announcement announcement : resources)
		      announcementIds.add(announcement.resourceID());
	      }
	      arguments.add(announcementIds);
	      sendNotification("TriggerAnnouncementListCallback", arguments);
	    }
	    @Override
	    public void onFailure(String exceptionMessage) {
	      // The failure payload is the bare message string, not a list, unlike the success case.
	      sendNotification("TriggerAnnouncementListCallback", exceptionMessage);
	    }
	    });
	}

  /**
   * Loads an achievement and sends [map] where each entry maps a property name of the Achievement
   * resource class to its typed value on this achievement.
   */
  public void achievementProperties(String achievementId){
	final Achievement achievement = new Achievement(achievementId);
	achievement.load(new Achievement.LoadCB() {
	     @Override
	     public void onSuccess() {
		List<Object> arguments = new ArrayList<Object>(1);
        	ResourceClass resourceClass = Achievement.getResourceClass();
		HashMap<String,Object> hash = new HashMap<String,Object>();
		if(achievement != null)	{
		    // Only string, date, int, boolean and float properties are copied; a property of any
		    // other ResourceProperty type is left out of the map.
		    for (Map.Entry<String, ResourceProperty> property : resourceClass.mProperties.entrySet()) {
            		ResourceProperty resourceProperty = property.getValue();

            		if (resourceProperty instanceof StringResourceProperty) {
				StringResourceProperty newProperty = (StringResourceProperty) resourceProperty;
				String hashValue = newProperty.get(achievement);
				hash.put(property.getKey(), hashValue);
            		} 
            		else if (resourceProperty instanceof DateResourceProperty) {
				DateResourceProperty newProperty  = (DateResourceProperty) resourceProperty;
				Date hashValue = newProperty.get(achievement);
				hash.put(property.getKey(),hashValue);
            		} 
            		else if (resourceProperty instanceof IntResourceProperty) {
				IntResourceProperty newProperty  = (IntResourceProperty) resourceProperty;
				int hashValue =  newProperty.get(achievement);
				hash.put(property.getKey(),hashValue);
				} 
			else if (resourceProperty instanceof BooleanResourceProperty) {
				BooleanResourceProperty newProperty  = (BooleanResourceProperty) resourceProperty;
				boolean hashValue = newProperty.get(achievement);
				hash.put(property.getKey(),hashValue);
				} 
			else if (resourceProperty instanceof FloatResourceProperty) {
				FloatResourceProperty newProperty  = (FloatResourceProperty) resourceProperty;
				float hashValue =  newProperty.get(achievement);
				hash.put(property.getKey(),hashValue);
				} 
				}
		}
        	arguments.add(hash);
		sendNotification("TriggerDeferredAchievementPropertiesCallback", arguments);
      	     }
      
	    		// Load failure sends nothing, so a receiver waiting on
	    		// TriggerDeferredAchievementPropertiesCallback gets no reply in that case.
	    		@Override
			public void onFailure(String exceptionMessage) {
			}
		});
	}
  

    /**
     * Sends [[id, id, ...]] with the achievement resource IDs, or [[]] for a null list; a failed
     * request sends nothing.
     */
    public void achievementList(){
	Achievement.list(new Achievement.ListCB()
	    {
                 public void onFailure(String exceptionMessage)
                 {
                 }

                 public void onSuccess(List<Achievement> resources)
                 {
                     List<Object> arguments = new ArrayList<Object>();
                     List<Object> achievementIds = new ArrayList<Object>();
                     if(resources != null){
			 for (Achievement achievement : resources)
                         achievementIds.add(achievement.resourceID());
                     }
                     arguments.add(achievementIds);
                     sendNotification("TriggerDeferredAchievementListCallback", arguments);
                 }
             });
        }


    /**
     * Loads the achievement to learn its icon URL, downloads the icon, re-encodes it as PNG under
     * the icons directory, and sends the saved path. Download or save failures send
     * [achievementId], while a failed load sends [false].
     */
    public void getAchievementIcon(final Activity activity, final String achievementId) {
        final Achievement achievement = new Achievement(achievementId);

        achievement.load(new Achievement.LoadCB() {
            @Override
            public void onSuccess() {
                Achievement.DownloadIconCB downloadCallback = new Achievement.DownloadIconCB() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        File iconsDir = new File(activity.getExternalFilesDir(null), ACHIEVEMENT_ICONS_DIR);
                        // mkdirs creates any missing parent directories and just returns false
                        // when the directory already exists.
                        iconsDir.mkdirs();

                        // The slash is kept in the substring, so "icons/abc.png" yields "/abc.png"
                        // appended to the directory path; a URL without a slash is appended whole
                        // with no separator.
                        int lastIndex = achievement.iconUrl.lastIndexOf("/");
                        if (lastIndex < 0) {
                            lastIndex = 0;
                        }

                        String s = iconsDir.getAbsolutePath() + achievement.iconUrl.substring(lastIndex);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 50 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
                        try {
                            Util.saveFile(baos.toByteArray(), s);
                            // Success sends the path as a plain string rather than a list.
                            sendNotification("TriggerAchievementIconLoaded", s);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                
                            ArrayList<Object> arguments = new ArrayList<Object>();
                            arguments.add(achievementId);
                            sendNotification("TriggerAchievementIconLoadFailed", arguments);
                        }
                    }

                    @Override
                    public void onFailure(String exceptionMessage) {
                        super.onFailure(exceptionMessage);
                        Log.e("getAchievementIcon", exceptionMessage);

                        ArrayList<Object> arguments = new ArrayList<Object>();
                        arguments.add(achievementId);
                        sendNotification("TriggerAchievementIconLoadFailed", arguments);
                    }
                };
                achievement.downloadIcon(downloadCallback);
            }

            @Override
            public void onFailure(String exceptionMessage) {
                Log.e("getAchievementIcon", exceptionMessage);
                sendOFBMessage("TriggerAchievementIconLoadFailed", false);
            }
        });
    }
	   
	   
    /**
     * Marks an announcement as read on the server; both outcomes are only logged.
     */
    public void markAnnouncementAsRead(final String resourceID){
	  Announcement announce = new Announcement(resourceID);
	  announce.markRead(new Announcement.MarkReadCB() {
	     public void onFailure(String exceptionMessage) {
     	        Log.e("OpenFeintBridge", "markAnnouncementAsRead("+resourceID+") Failed");
      	     }
       
   	     public void onSuccess() {
     	        Log.d("OpenFeintBridge", "markAnnouncementAsRead("+resourceID+") Success");
      	     }
      	  });
      }

	
	/**
	 * Sends [event ordinal, success], e.g. a failed cloud upload gives [3, false].
	 */
	protected void triggerDeferredResultEvent(eDeferredResultEvent inEvent, boolean inIsSuccess){
                ArrayList<Object> arguments = new ArrayList<Object>(2);
                arguments.add(inEvent.ordinal());
		arguments.add(inIsSuccess);
                sendNotification("TriggerDeferredResultEvent", arguments);
	}
	
	/**
	 * Submits a score parsed from a string to the named board and reports [0, true] or [0, false]
	 * through TriggerDeferredResultEvent.
	 */
	public void submitHighScore(String score, String displayText, String boardName, final String silently) {
		Log.d("OpenFeintFacade", "SubmitScore(" + score + ") on " + boardName);

		Score.SubmitToCB callback = new Score.SubmitToCB() {
			@Override
			public void onSuccess(boolean newHighScore) {
				Log.d("OpenFeintBridge", "Leaderboard submit score: success!");
				// Boolean.parseBoolean is true only for "true" in any letter case, so null, "1" or
				// "yes" still show the high-score toast.
				if (!Boolean.parseBoolean(silently)) {
					SimpleNotification.show(displayText, Notification.Category.HighScore, Notification.Type.Success);
				}
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnHighScoreSubmitted, true);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintFacade", "Leaderboard submit score: fail.");
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnHighScoreSubmitted, false);
			}
		};

		// Long.parseLong throws NumberFormatException for non-numeric input before any callback is
		// set up to report failure.
		Score highScore = new Score(Long.parseLong(score));
		// The display text is attached only when non-empty; otherwise the score is submitted
		// without one.
		if (displayText != null && displayText.length() > 0) {
			highScore.displayText = displayText;
		}

		highScore.submitTo(new Leaderboard(boardName), callback);
	}

	/**
	 * Fire-and-forget submission: both outcomes are only logged and no notification is sent.
	 */
	public void submitScore(String boardName, Integer score) {
		Log.d("OpenFeintBridge", "SubmitScore(" + score + ") on " + boardName);

		new Score(score.intValue()).submitTo(new Leaderboard(boardName), new Score.SubmitToCB() {
			@Override
			public void onSuccess(boolean newHighScore) {
				Log.d("OpenFeintFacade", "Leaderboard submit score: success!");
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintFacade", "Leaderboard submit score: fail.");
			}
		});
	}
	
	/**
	 * Protected wrapper around the SDK's current user; it is used by getLeaderboardHighScore and
	 * localUserName, both of which handle null.
	 */
	protected CurrentUser OpenFeint_getCurrentUser() {
	  return OpenFeint.getCurrentUser();
	}
	
	public boolean hasUserApprovedFeint(){
		return OpenFeintInternal.getInstance().hasUserApprovedFeint();
	}

	/**
	 * Passes the user's approval decision to the SDK.
	 */
	public void userApprovedFeint(Boolean approved) {
		OpenFeint.userApprovedFeint(approved);
	}

	public void userDeclinedFeint() {
		OpenFeint.userDeclinedFeint();
	}

	public void launchDashboard() {
	  Dashboard.open();
	}

	public void launchLeaderboards() {
	  Dashboard.openLeaderboards();
	}

	public void launchAchievements() {
	  Dashboard.openAchievements();
	}

	public void launchAnnouncements() {
	  Dashboard.openAnnouncements();
	}

	/**
	 * Changes the orientation stored in the live SDK settings under the same key initOpenFeint
	 * uses.
	 */
	public void setDashboardOrientation(Integer orientation) {
	    OpenFeintInternal.getInstance().getSettings().put("RequestedOrientation", orientation);
	}

  public void setPreferenceOrientation(Activity activity) {
    Util.setOrientation(activity);
  }

	public String localUserID(){
		return OpenFeintInternal.getUserID();
	}


  /**
   * Reads the whole file and saves it as a cloud blob, reporting [3, true] or [3, false]; a read
   * error reports failure without contacting cloud storage.
   */
  public void uploadBlobFromFile(final String cloudBlobID, final String path) {
   CloudStorage.SaveCB callback = new CloudStorage.SaveCB() {
	   @Override
	   public void onSuccess() {
	     triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, true);
	   }

	   @Override
	   public void onFailure(String exceptionMessage) {
	     triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, false);
	     // The failure event goes out before the base class's onFailure runs.
	     super.onFailure(exceptionMessage);
	   }
	};

	try {
	  byte[] blob = readWholeFile(path);
	  saveCloudStorage(cloudBlobID, blob, callback);
	}
	catch (IOException e) {
	  Log.e(this.getClass().toString(), "Error uploading blob from file", e);
	  triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, false);
	}
  }

	protected byte[] readWholeFile(String path) throws IOException {
		return Util.readWholeFile(path.startsWith("file://") ? path.substring(7) : path);
	}

	protected void saveCloudStorage(String cloudBlobID, byte[] blob, CloudStorage.SaveCB callback) {
		CloudStorage.save(cloudBlobID, blob, callback);
	}

	/**
	 * Serializes the requested preference keys to a JSON object and uploads its bytes as the blob.
	 */
	public void uploadBlobFromPlayerPrefs(final String cloudBlobID, final String[] keys) {
		CloudStorage.SaveCB callback = new CloudStorage.SaveCB() {
			@Override
			public void onSuccess() {
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, true);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, false);
				super.onFailure(exceptionMessage);
			}
		};

		JSONObject jsonObject = new JSONObject();
		HashMap<String, Object> playerPrefs = getPlayerPreferences();
		for (String key : keys) {
			try {
				// org.json drops a key when its value is null, so keys missing from the map are
				// left out of the blob rather than stored as null.
				jsonObject.put(key, playerPrefs.get(key));
			}
			catch (Exception e) {
				// A key whose put throws is skipped and the rest are still uploaded.
				Logger.i(OpenFeintBridge.class, "The key: " + key + " could not be included");
			}
		}

		String jsonStr = jsonObject.toString();
		// getBytes uses the platform default charset; the download side decodes with new String,
		// which uses the same default.
		saveCloudStorage(cloudBlobID, jsonStr.getBytes(), callback);
	}

  public void downloadBlobToFile(final String cloudBlobID, final String fileDestination) {
    CloudStorage.LoadCB callback = new CloudStorage.LoadCB() {
      @Override
      public void onFailure(String exceptionMessage) {
        super.onFailure(exceptionMessage);
        sendOFBMessage("TriggerDownloadCloudBlobResultCallback", false);
      }

      @Override
      public void onSuccess(byte[] cloudStorageData) {
				try {
					Util.saveFile(cloudStorageData, (fileDestination.startsWith("file://")) ? fileDestination.substring(7) : fileDestination);
				}
				catch (IOException e) {
					Logger.i(OpenFeintBridge.class, "The file could not be saved: " + fileDestination);
					sendOFBMessage("TriggerDownloadCloudBlobResultCallback", false);
					// The return keeps a failed save from also sending the success message below.
					return;
				}
	
        sendOFBMessage("TriggerDownloadCloudBlobResultCallback", true);
      }
    };
    CloudStorage.load(cloudBlobID, callback);
  }
 
  /**
   * Parses the blob as JSON and copies every key into the shared preferences map, overwriting
   * existing values and keeping keys not present in the blob.
   */
  public void downloadBlobToPlayerPrefs(final String cloudBlobID) {
    CloudStorage.LoadCB callback = new CloudStorage.LoadCB() {
      @Override
      public void onFailure(String exceptionMessage) {
        super.onFailure(exceptionMessage);
        sendOFBMessage("TriggerDownloadCloudBlobResultCallback", false);
      }

      @Override
      public void onSuccess(byte[] cloudStorageData) {
	HashMap<String, Object> playerPrefs = getPlayerPreferences();
	try {
	  JSONObject jsonObject = new JSONObject(new String(cloudStorageData));
	  // A mismatch between the downloaded key count and the map size is only logged; the merge
	  // still goes ahead.
	  if (jsonObject.length() != playerPrefs.size()) {
	    Logger.i(OpenFeintBridge.class, "OpenFeint warning: Number of PlayerPrefs keys passed to DownloadBlobToPlayerPrefsKeys (" + jsonObject.length() + ") does not equal number of keys downloaded (" + playerPrefs.size() + ").");
	  }
	  Iterator<String> iterator = jsonObject.keys();
	  while (iterator.hasNext()) {
	    final String key = iterator.next();
            playerPrefs.put(key, jsonObject.get(key));
	  }
	}
	catch (JSONException e) {
	  Logger.i(OpenFeintBridge.class, "The clod blob could not be parsed");
	  sendOFBMessage("TriggerDownloadCloudBlobResultCallback", false);
	  // Returning here means a parse error sends only [false], never the success message.
	  return;
	}

        sendOFBMessage("TriggerDownloadCloudBlobResultCallback", true);
      }
    };
    CloudStorage.load(cloudBlobID, callback);
  }

	/**
	 * Creates the map on first use, so callers never receive null.
	 */
	HashMap<String, Object> getPlayerPreferences() {
		if (playerPreferences == null) {
			playerPreferences = new HashMap<String, Object>();
		}
		return playerPreferences;
	}

	/**
	 * Returns null when no user is logged in.
	 */
	public String localUserName(){
		String name = null;
	       	User user = OpenFeint_getCurrentUser();
		if(user != null){
			name = user.name;
		}
		return name;
	}

	 public String openFeintReleaseVersionString(){
		 return OpenFeintInternal.getInstance().getOFVersion();
	 }

	
	/**
	 * Computes login time as now minus the start stored by initOpenFeint, with 0 as the default if
	 * none is stored.
	 */
	private void sendAuthTime(Activity activity){
		SharedPreferences sharedPrefs = activity.getSharedPreferences("pref_auth_time", Context.MODE_PRIVATE);
		Long startTime = sharedPrefs.getLong("time_miliseconds", 0);
		Long delta = Calendar.getInstance().getTime().getTime() - startTime;
		
		// The event is sent only when the delta is positive and also smaller than the stored start
		// value.
		if(delta < sharedPrefs.getLong("time_miliseconds", 0) && delta > 0){
		  sendAnalyticsEvent(activity, "of_auth_time", "{auth_time: " + delta + "}");
		}
	}	

	 /**
	  * Maps an index to a page: 0 Main, 1 Leaderboards, 2 Achievements, 3 Announcements. Any other
	  * valid index, e.g. 5 (FindFriends), sends ["launchDashboard", FindFriends] as
	  * NotSupportedAndroidMethod, and an index outside 0 to 9 throws
	  * ArrayIndexOutOfBoundsException.
	  */
	 public void launchDashboard(int inDashboardPageIndex){
		 switch (eDashboardPage.values()[inDashboardPageIndex]) {
		case Main:
			launchDashboard();
			break;
		case Leaderboards:
			launchLeaderboards();
			break;
		case Achievements:
			launchAchievements();
			break;
		case Announcements:
			launchAnnouncements();
			break;
		default:
		  List<Object> arguments = new ArrayList<Object>();
		  arguments.add("launchDashboard");
		  arguments.add(eDashboardPage.values()[inDashboardPageIndex]);
		  UnityJavaFacade.SendMessageToUnity("NotSupportedAndroidMethod", arguments);
			break;
		}
	}

	public void launchDashboard(String inDashboardPage) {
		// Parses the page index from text, e.g. "2" opens the achievements page.
		launchDashboard(Integer.parseInt(inDashboardPage));
	}

	public void launchDashboardWithLeaderboardID(String inLeaderboardID) {
		// Opens the dashboard directly on one leaderboard by its ID.
		Dashboard.openLeaderboard(inLeaderboardID);
	}

}
