/*
 * A dialog fragment for writing a tweet of up to 140 characters, with an optional photo from the
 * camera or gallery, an optional maps link for the last known location, and friend mentions picked
 * from a popup. onCreateView inflates the layout, binds the controls, sets fonts, wires the
 * listeners, fills in values through setValues(view, activity) and builds the account menu.
 * onResume runs setValues again, or dismisses the dialog and reports an error when there is no
 * valid session. The public setValues(title, description, text, imageURL, linkURL) must run before
 * the view is created, because the caller's text and image are used only on the first fill.
 * Sending goes through PostTweet, which posts on a worker thread and then finishes the host
 * activity; both background tasks share the static progressDialog.
 */
package com.telvetor.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.n3vgames.railshootere1.R;
import com.telvetor.twitter.popup.ActionItem;
import com.telvetor.twitter.popup.PopupActionDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterPostDialog extends DialogFragment {
	/**
	 * The same limit feeds the EditText length filter and the characters-left counter, which shows
	 * 140 minus the text length; with 120 characters typed it shows 20.
	 */
	private static final int MAXIMUM_CHARACTERS = 140;
	/**
	 * Request codes for the image pickers; onActivityResult switches on the stored mRequestCode,
	 * not on the request code it is given.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_FILE = 1;
	
	// Popup accounts menu
	private static final int ID_SHOW_PROFILE = 1;
	/**
	 * Action ids that the account menu listener dispatches to showProfile, changeAccount and
	 * logout.
	 */
	private static final int ID_CHANGE_ACCOUNT = 2;
	private static final int ID_LOGOUT = 3;
	// Popup add user menu
	private static final int ID_FRIEND = 5;
	/**
	 * ID_FRIEND is given to every FriendActionItem, and ID_CLOSE_FRIENDS to the button that closes
	 * the add-users menu.
	 */
	private static final int ID_CLOSE_FRIENDS = 6;
	
    private TextView mTvTitle;
    private TextView mTvDescription;
    private TextView mTvProfession;
    private TextView mTvGeoData;
    private EditText mPostText;
    private String title;
    private String description;
    private String imageURL;
    private String linkURL;
    private String defaultText;
    /**
     * Null when the system recreates the dialog through the no-argument constructor, so every call
     * on it is guarded.
     */
    protected Twitter.DialogListener mListener;
    /**
     * Set just before each picker is started and read back in onActivityResult.
     */
    private int mRequestCode;
    private Bitmap userImage;
    private File postImage;
    private PopupActionDialog accountMenu;
    /**
     * Stays null until the first friends download finishes; addFollowers uses the null check to
     * decide whether to fetch.
     */
    protected PopupActionDialog addUserMenu;
    /**
     * Filled in the same order as the friend items in addUserMenu, so index i here is menu
     * position i, which checkFriends relies on.
     */
    protected List<FriendActionItem> friendsList;
    protected View dialogView;
    protected FragmentActivity activity;
	/**
	 * Static and shared: addFollowers and PostTweet.onPreExecute assign it, and both onPostExecute
	 * methods dismiss it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Set on the first setValues fill so that later onResume fills keep the user's text and image.
	 */
	private boolean initialValuesShown;
    
    public TwitterPostDialog(Twitter.DialogListener listener)
    {
    	mListener = listener;
    }

    /**
     * For the system, which makes the dialog again when its activity is recreated: it has no
     * listener then.
     */
    public TwitterPostDialog()
    {
    }

  
	/**
	 * Shows the accounts dialog that Twitter returns, using this dialog's tag.
	 */
	private void changeAccount() {
		AccountsDialog dialog = Twitter.getTwitterInstance().changeAccount(getActivity());
		dialog.show(getFragmentManager().beginTransaction(), this.getTag());
	}
  
    /**
     * Builds the three-item account popup and sets the light font on each item title in turn.
     */
    private void createAccountMenu(Activity activity){
    	// Popup acounts menu
    	ActionItem showProfile = new ActionItem(ID_SHOW_PROFILE, ResourceUtils.getStringResource(activity, "twitter_sdk_show_profile"));
    	ActionItem changeProfile = new ActionItem(ID_CHANGE_ACCOUNT, ResourceUtils.getStringResource(activity, "twitter_sdk_change_account"));
    	ActionItem logout = new ActionItem(ID_LOGOUT, ResourceUtils.getStringResource(activity, "twitter_sdk_logout"));
    	
    	accountMenu = new PopupActionDialog(activity, 1);
    	View menuItem = accountMenu.addActionItem(showProfile, activity);
    	// Change style
    	TextView tvTitle = (TextView) ResourceUtils.getViewElement(menuItem, activity, "tv_title");
    	Typeface tFace = Typeface.createFromAsset(activity.getAssets(), "TwitterSDK/Fonts/HelveticaNeueLight.ttf");
    	tvTitle.setTypeface(tFace);
    	
    	menuItem = accountMenu.addActionItem(changeProfile, activity);
    	tvTitle = (TextView) ResourceUtils.getViewElement(menuItem, activity, "tv_title");
    	tvTitle.setTypeface(tFace);
    	
    	menuItem = accountMenu.addActionItem(logout, activity);
    	tvTitle = (TextView) ResourceUtils.getViewElement(menuItem, activity, "tv_title");
    	tvTitle.setTypeface(tFace);
    	
    	accountMenu.setOnActionItemClickListener(new PopupActionDialog.OnActionItemClickListener() {				
				@Override
				public void onItemClick(PopupActionDialog source, int pos, int actionId) {
					switch(actionId){
					case ID_SHOW_PROFILE:
						showProfile();
						break;
					case ID_CHANGE_ACCOUNT:
						changeAccount();
						break;
					case ID_LOGOUT:
						logout();
						break;
					}
				}
			});
    }
    
    /**
     * Runs each time the add-users menu is shown, because the user may have edited the mentions by
     * hand since.
     */
    protected void checkFriends(){
    	int position = 0;
    	for (FriendActionItem actionItem : friendsList) {
    		// Selection is re-derived from the post text. An item is marked whenever its "@"
    		// handle appears in the text, and not only as the start of a longer handle.
    		if(Pattern.compile(Pattern.quote(actionItem.user) + "\\b").matcher(getPostText().getText()).find()){
    			actionItem.selected = true;
    		} else {
    			actionItem.selected = false;
    		}
    		// position counts up alongside friendsList, so the item recolored is the menu item for
    		// this friend.
    		markSelectedItem(addUserMenu, position++);
		}
    }
    
    private void createAddUsersMenu(Activity activity, List<FriendActionItem> friends){
    	// Popup Add users menu
    	friendsList = new ArrayList<TwitterPostDialog.FriendActionItem>();
    	// Anonymous subclass that overrides how items are placed; the two strings name the popup
    	// and item layouts.
    	addUserMenu = new PopupActionDialog(activity, 1, "twitter_sdk_add_followers_popup_vertical", "twitter_sdk_add_followers_action_item"){

			@Override
			protected void addItemToView(ViewGroup dialogView, ActionItem item,
					View itemTemplate, int position) {
				
				// Friends are laid out two per row
				if(item instanceof FriendActionItem) {
					LinearLayout layout;
					// Even positions start a new horizontal row and odd positions join the last
					// child, so items 0 and 1 share row one and item 2 opens row two.
					if(position % 2 == 0){
						layout = new LinearLayout(activity);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						dialogView.addView(layout);
					} else {
						layout = (LinearLayout) dialogView.getChildAt(dialogView.getChildCount() - 1);
					}
					
					layout.addView(itemTemplate);					
				} else {
					// Items that are not friends, such as the close button, take a full row of
					// their own.
					dialogView.addView(itemTemplate);
				}
			}
    		
    	};
    	
    	addUserMenu.setUseSeparator(false);
    	Typeface tFace = Typeface.createFromAsset(activity.getAssets(), "TwitterSDK/Fonts/HelveticaNeueMedium.ttf");
    	// This runs in DownloadFollowersData.onPostExecute, on the UI thread, with the friends and
    	// their images that doInBackground fetched over the network.
    	for (FriendActionItem item : friends) {
    		View menuItem = addUserMenu.addActionItem(item, activity);
    		// Change style
        	TextView tvTitle = (TextView) ResourceUtils.getViewElement(menuItem, activity, "tv_title");
        	// The subtitle shows the handle with its "@" prefix, for example "@bob".
        	tvTitle.setTypeface(tFace);
        	TextView tvSubTitle = (TextView) ResourceUtils.getViewElement(menuItem, activity, "tv_subtitle");
        	tvSubTitle.setText(item.user);
        	
        	friendsList.add(item);
		}
    	
    	// Added after every friend, so friend positions stay 0 to n-1 and match friendsList.
    	ActionItem closeFriends = new ActionItem(ID_CLOSE_FRIENDS, ResourceUtils.getStringResource(activity, "twitter_sdk_close_friends"));
    	addUserMenu.addActionItem(closeFriends, activity, "twitter_sdk_button_layout");
		addUserMenu.setOnActionItemClickListener(new PopupActionDialog.OnActionItemClickListener() {				
			@Override
			public void onItemClick(PopupActionDialog source, int pos, int actionId) {
				switch(actionId){
				case ID_FRIEND:
					selectFriend(source, pos);
					break;
				case ID_CLOSE_FRIENDS:
					addUserMenu.dismiss();
					break;
				}
			}
		});
		
    }
    
    protected void selectFriend(PopupActionDialog source, int pos) {
		View menuItem = source.getActionItemView(pos);
		FriendActionItem actionItem = (FriendActionItem)source.getActionItem(pos);
    	
		actionItem.selected = !actionItem.selected;
    	String text = getPostText().getText().toString();
    	String user = " ".concat(actionItem.user);
    	
    	TextView tvTitle = (TextView) menuItem.findViewById(R.id.tv_title);
    	TextView tvSubTitle = (TextView) menuItem.findViewById(R.id.tv_subtitle);
    	
    	if(actionItem.selected){    		
    		setPostText(text.concat(user));
    		// Selected items are drawn in light blue; markSelectedItem uses the same colors.
    		tvTitle.setTextColor(Color.rgb(143, 170, 251));
    		tvSubTitle.setTextColor(Color.rgb(143, 170, 251));    		
    	} else {
    		// replaceAll removes every occurrence of " @bob", so a handle typed several times is
    		// removed entirely when deselected; " @bobby" stays.
    		setPostText(text.replaceAll(Pattern.quote(user) + "\\b", ""));
    		tvTitle.setTextColor(Color.rgb(31, 31, 31));
    		tvSubTitle.setTextColor(Color.rgb(65, 65, 65));
    	}
	}
    
    /**
     * Recolors one friend item from its selected flag without touching the post text; checkFriends
     * calls it after working out the flag.
     */
    private void markSelectedItem(PopupActionDialog source, int pos) {
		View menuItem = source.getActionItemView(pos);
		FriendActionItem action = (FriendActionItem) source.getActionItem(pos);
    	TextView tvTitle = (TextView) menuItem.findViewById(R.id.tv_title);
    	TextView tvSubTitle = (TextView) menuItem.findViewById(R.id.tv_subtitle);
    	if(action.selected){
    		tvTitle.setTextColor(Color.rgb(143, 170, 251));
    		tvSubTitle.setTextColor(Color.rgb(143, 170, 251));
    	} else {
    		tvTitle.setTextColor(Color.rgb(31, 31, 31));
    		tvSubTitle.setTextColor(Color.rgb(65, 65, 65));
    	}
	}

	/**
	 * Looked up in dialogView on each call rather than cached.
	 */
	private TextView getCharactersLeft(){
    	return (TextView) ResourceUtils.getViewElement(dialogView, getActivity(), "txtCharactersLeft");
    }
    
    /**
     * Returns the file path for a media URI, or null when the query gives none.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Returns null when the query gives no cursor, when the DATA column is missing (index
        // below zero), or when the cursor is empty.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if(cursor!=null)
        {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        }
        else return null;
    }

    
	/**
	 * Shows the preview container, which onCreateView hides, and puts the bitmap in it.
	 */
	private void loadCameraPreview(Bitmap bmp){    	   
    	Log.i("CM", "Loading image");
		((LinearLayout)ResourceUtils.getViewElement(dialogView, getActivity(), "cameraPreview")).setVisibility(View.VISIBLE);
    	((ImageView)ResourceUtils.getViewElement(dialogView, getActivity(), "cp_image")).setImageBitmap(bmp);    	
    }
    
    private void logout(){
    	Twitter.getTwitterInstance().logout();
    	dismiss();
    }
    
    /**
     * accountMenu is built in onCreateView, so it exists once the account button can be clicked.
     */
    private void openAccountMenu(View view, Activity activity){
    	accountMenu.show(view);
    }

    /**
     * Offers camera or gallery. For the camera, the output file is chosen and stored in postImage
     * before the camera starts, so onActivityResult only has to check that it exists.
     */
    private void postImage(View view, Activity activity){
    	Log.i(TwitterPostDialog.class.toString(), "Clic on Camera");
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	final String [] items			= new String [] {"Take from camera", "Select from gallery"};				
	    ArrayAdapter<String> adapter	= new ArrayAdapter<String> (getActivity(), android.R.layout.select_dialog_item,items);
	       
	    builder.setTitle("Select Image");
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	      public void onClick( DialogInterface dialog, int item ) {
	        // Index 0 is the first entry of items, the camera; any other index opens the gallery
	        // chooser.
	        if (item == 0) {
	          // pick from camera
		      Intent intent 	= new Intent("android.media.action.IMAGE_CAPTURE");
		      // The name includes the current milliseconds, giving for example tmp_avatar_1234.png
		      // on external storage.
		      postImage =new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".png");
			    
			  intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(postImage));
			  intent.putExtra("return-data", true);
			  mRequestCode = PICK_FROM_CAMERA;
			  startActivityForResult(intent,PICK_FROM_CAMERA);
		    } else {
			   Intent intent = new Intent();		        	
			   intent.setType("image/*");
			   intent.setAction(Intent.ACTION_GET_CONTENT);
			  	mRequestCode = PICK_FROM_FILE;
			  	startActivityForResult(Intent.createChooser(intent,"Complete action using"), PICK_FROM_FILE);
		      }
		    }
	      } );
	       
	    builder.create().show();
    }
    
    /**
     * Appends a maps link for the last known location. If GPS is off it opens the location
     * settings but still goes on with whatever location is stored.
     */
    private void postLocalization(View view, Activity activity){
    	LocationManager locationManager = (LocationManager) activity.getSystemService(FragmentActivity.LOCATION_SERVICE);
    	if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    	{
    	    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	    startActivity(intent);
    	}
    	Criteria criteria = new Criteria();
    	// enabledOnly is false, so the provider returned may be a disabled one; its last known
    	// location may then be null and nothing is added.
    	String provider = locationManager.getBestProvider(criteria, false);
    	Location location = locationManager.getLastKnownLocation(provider);
    	if (location == null){
    		Log.e("Provider not available","true");
    	}else{
    	    Geocoder geocoder = new Geocoder(activity);
    	    try {
				List<Address> results = 
				  geocoder.getFromLocation(
				    location.getLatitude(),
				    location.getLongitude(),
				    1);
				// Without an address for the location, nothing is added either.
				if (results == null || results.isEmpty()) return;
				Address address = results.get(0);
				
				 setPostText(getPostText().getText().toString().
					concat(" From: http://maps.google.com/?q=".concat(
							(address.getAddressLine(0) + " " 
							+ address.getAddressLine(2)).replaceAll(" ", "%20"))));
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	  
    	}
    	
    }
    
    /**
     * The first call shows a progress dialog and starts the download, and DownloadFollowersData
     * shows the menu when it is done. Later calls show the existing menu and sync the selection
     * right away.
     */
    protected void addFollowers(View view, Activity activity){
    	if(addUserMenu == null) {
    		progressDialog = ProgressDialog.show(activity, null, "Loading...");
    		DownloadFollowersData data = new DownloadFollowersData(view, activity);
    		data.execute();
    	} else {
    		addUserMenu.show(view);
    		checkFriends();
    	}
    }

    /**
     * Loads four fonts from assets and applies them. The m-prefixed view fields must already be
     * assigned, which onCreateView does first.
     */
    private void setCustomFonts(View view, FragmentActivity activity){
    	// Fonts
    	Typeface boldTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "TwitterSDK/Fonts/HelveticaNeueBold.ttf");
    	Typeface mediumTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "TwitterSDK/Fonts/HelveticaNeueMedium.ttf");
        Typeface lightTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "TwitterSDK/Fonts/HelveticaNeueLight.ttf");
        Typeface dinFace = Typeface.createFromAsset(getActivity().getAssets(), "TwitterSDK/Fonts/timesi.ttf");
        
        // Fetch controls
        TextView tvUserName = (TextView) ResourceUtils.getViewElement(view, activity, "userName");
        TextView tvUserTag = (TextView) ResourceUtils.getViewElement(view, activity, "userTag");
        TextView tvCpText = (TextView) ResourceUtils.getViewElement(view, activity, "cp_text");        
        TextView tvCharactersLeft = getCharactersLeft();
        Button tvCancel = (Button) ResourceUtils.getViewElement(view, activity, "cancelButton");
        Button tvTweetButton = (Button) ResourceUtils.getViewElement(view, activity, "tweetButton");
        
        // Assign fonts
        tvUserName.setTypeface(boldTypeFace);
        tvUserTag.setTypeface(mediumTypeFace);
        mTvProfession.setTypeface(dinFace);
        mTvGeoData.setTypeface(lightTypeFace);
        mTvTitle.setTypeface(mediumTypeFace);
        mTvDescription.setTypeface(lightTypeFace);
        tvCpText.setTypeface(mediumTypeFace);
        mPostText.setTypeface(mediumTypeFace);
        tvCharactersLeft.setTypeface(lightTypeFace);
        tvCancel.setTypeface(boldTypeFace);        
        tvTweetButton.setTypeface(boldTypeFace);
        
        // Turns web URLs in the location line into links, since setValues puts the user's URL
        // there.
        mTvGeoData.setAutoLinkMask(Linkify.WEB_URLS);
    }
    
	private void setListeners(final View view, final Activity activity) {
		Button accounts = (Button) ResourceUtils.getViewElement(view, activity, "accountButton");
        accounts.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.i(TwitterPostDialog.class.toString(), "Clic on Account");
				openAccountMenu(v, activity);
			}
        });
        
        Button tweetButton = (Button) ResourceUtils.getViewElement(view, activity, "tweetButton");
        tweetButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				sendTweet(v);
			}			
        });
        
        Button cancelButton = (Button) ResourceUtils.getViewElement(view, activity, "cancelButton");
        cancelButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				// Cancel tells the listener and then finishes the whole host activity, not just
				// the dialog.
				if(mListener != null)
					mListener.onCancel();
				getActivity().finish();
			}			
        });
        
        ImageView camera = (ImageView) ResourceUtils.getViewElement(view, activity, "icnCamera");
        camera.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				postImage(v, activity);
			}			
        });
        
        ImageView localization = (ImageView) ResourceUtils.getViewElement(view, activity, "icnLocalization");
        localization.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				postLocalization(v, activity);
			}			
        });
        // The location icon is shown only when fine-location permission is granted, so
        // postLocalization runs only with that permission.
        if(getActivity().getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED)
        	localization.setVisibility(View.VISIBLE);
        else
        	localization.setVisibility(View.GONE);
        
        ImageView addUsers = (ImageView) ResourceUtils.getViewElement(view, activity, "icnFollowers");
        addUsers.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				addFollowers(v, activity);
			}			
        });
        
        ImageView twitterLogo = (ImageView) ResourceUtils.getViewElement(view, activity, "twitterLogo");
        twitterLogo.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				visitUrl("http://www.twitter.com");
			}			
        });
        
        // Num chars left listener
        mPostText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
								
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including setText calls from setPostText, so the
				// counter stays in step with code edits as well as typing.
				int charsLeft = TwitterPostDialog.MAXIMUM_CHARACTERS - s.length();
				getCharactersLeft().setText(String.valueOf(charsLeft));
			}
		});
	}
	
	/**
	 * Replaces the whole text; selectFriend and postLocalization pass the old text with their
	 * addition.
	 */
	private void setPostText(String text) {
		mPostText.setText(text);
    }

	/**
	 * A null title or description hides its view instead of leaving it empty.
	 */
	private void setValues(final View view, final FragmentActivity activity) {
		if (title != null)
        {
        	mTvTitle.setText(title);        	
        }
        else
        {
        	mTvTitle.setVisibility(View.GONE);
        }            
        
        if (description != null)
        {
        	mTvDescription.setText(description);        	
        }
        else
        {
        	mTvDescription.setVisibility(View.GONE);
        }            
        
        // The caller's text and image are put in once. When the method is re-run from onResume,
        // what the user has written and picked since stays.
        if (!initialValuesShown) {
        	initialValuesShown = true;
        	setPostText(defaultText);
        
        	if (imageURL != null && imageURL.startsWith("file:///")) {
				File image = new File(imageURL.replaceFirst("file://", ""));
				if(image.exists()){
					postImage = image;
					loadCameraPreview(BitmapFactory.decodeFile(imageURL.replaceFirst("file://", "")));				
				}
			}
        }
        
        Twitter twitter = Twitter.getTwitterInstance();
        // The user header is filled only with a valid session; otherwise the layout's own values
        // stay.
        if (twitter != null && twitter.isSessionValid())
        {
        	Log.i(getClass().getName(), twitter.getUser().getName());
        	final User user = twitter.getUser();              	
        	((TextView)ResourceUtils.getViewElement(view, activity, "userName")).setText(user.getName());            	
        	((TextView)ResourceUtils.getViewElement(view, activity, "userTag")).setText("@"+user.getScreenName());
        	
        	if(user.getDescription() != null)
        		mTvProfession.setText(user.getDescription());
        	else
        		mTvProfession.setText("");
        	
        	if(user.getLocation() != null)
        		mTvGeoData.setText(user.getLocation() + " - " + user.getURL());
        	else
        		mTvGeoData.setText("");

			// Load the profile image off the UI thread
			new Thread() {
				@Override
				public void run() {
					try (InputStream in = user.getProfileImageURL().openStream()) {
						final BitmapDrawable img = new BitmapDrawable(in);
						activity.runOnUiThread(new Runnable() {
												
							@Override
							public void run() {
								 ((ImageView)ResourceUtils.getViewElement(view, activity, "userImage")).setImageDrawable(img);									
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();    		
        }
	}

	/**
	 * Opens the mobile profile page for the logged-in screen name, and does nothing without a
	 * valid session.
	 */
	private void showProfile() {
    	Twitter twitter = Twitter.getTwitterInstance();
        if (twitter != null && twitter.isSessionValid())
        {        	
        	visitUrl("https://mobile.twitter.com/"+twitter.getUser().getScreenName());
        }
	}
	
	private void visitUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
    	startActivity(i);
	}

	/**
	 * Returns false and shows a toast when the session is invalid. It is used from both the UI
	 * thread (onResume) and the PostTweet worker.
	 */
	protected boolean checkTwitter() {
		boolean res = true;
        if (!Twitter.getTwitterInstance().isSessionValid())
        {
        	res = false;
        	// postTweet checks from its worker thread; the toast is shown from the UI thread.
        	final Activity activity = getActivity();
        	activity.runOnUiThread(new Runnable() {
        		public void run() {
        			Toast.makeText(activity, "Please login to twitter first", 2000).show();
        		}
        	});
        }
        
        return res;
	}
	
	/**
	 * Looks the field up again and resets its 140-character length filter on each call.
	 */
	protected EditText getPostText(){
		EditText postText = ((EditText)ResourceUtils.getViewElement(dialogView, getActivity(), "postField"));
		postText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(TwitterPostDialog.MAXIMUM_CHARACTERS)});  
		return postText;
	}
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
		Log.i("CM", "Request: " + requestCode + " - result: " + resultCode);
	    // A cancelled or failed picker returns here, so postImage and the preview keep their
	    // earlier state.
	    if (resultCode != Activity.RESULT_OK) return;

	    switch (mRequestCode) {

	    case PICK_FROM_CAMERA: {
  	   		Log.i("CM", "Picking from camera");

  	   		if(postImage != null && postImage.exists()){    	   	
  	   		 	loadCameraPreview(BitmapFactory.decodeFile(postImage.getPath()));
  	   		}
	   		break;
	    }
	      
	    case PICK_FROM_FILE: {  
  	   		Log.i("CM", "Picking from gallery");


		  	// Path comes from the media store query, or from the URI's own path when the query
		  	// gives none.
		  	Uri imageUri = data.getData();
			String path = getPath(imageUri);
			if (path == null){
			  // fall back to the URI's own path
			  path = imageUri.getPath();
			}
			if (path != null){ 
			  postImage = new File(path);
		      loadCameraPreview(BitmapFactory.decodeFile(path));
			}
	    	break;
	      }
	    }
	  }

	  /**
	   * The order matters: the view fields are assigned before setCustomFonts uses them, and
	   * mPostText before setListeners adds the counter watcher to it.
	   */
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  activity = getActivity();
		  
		  dialogView = inflater.inflate(ResourceUtils.getResourceId(activity, "twitter_sdk_post_layout", "layout"), container);    	
	        
		   // Assign controls
		   mTvTitle = (TextView) ResourceUtils.getViewElement(dialogView, getActivity(), "postTitle");
		   mTvDescription = (TextView) ResourceUtils.getViewElement(dialogView, getActivity(), "postDescription");
		   mTvProfession = (TextView) ResourceUtils.getViewElement(dialogView, getActivity(), "userProfession");
		   mTvGeoData = (TextView) ResourceUtils.getViewElement(dialogView, getActivity(), "userGeoData");
		   mPostText = getPostText();
			
		   setCustomFonts(dialogView, getActivity());
	        
		   setListeners(dialogView, getActivity());
				    
		   // Hidden before setValues, which shows it for the caller's image.
		   ((LinearLayout)ResourceUtils.getViewElement(dialogView, getActivity(), "cameraPreview")).setVisibility(View.GONE);
				    
		   setValues(dialogView, getActivity());
		   
		   // Built last; the account button listener uses accountMenu only when clicked.
		   createAccountMenu(activity);
	     
	    return dialogView;
	  }

	@Override
	public void onResume() {	
		super.onResume();
		// This runs on every resume, including the return from the camera, gallery or account
		// chooser. When logged in, setValues runs again; it keeps the post text and image.
		if(!checkTwitter()){
			this.dismiss();
			if(mListener != null)
				mListener.onError(new DialogError("Not logged in to twitter.", 0, ""));
		} else {
			if(dialogView != null){
				setValues(dialogView, getActivity());
			}
		}
	}
    
	/**
	 * Called by the tweet button; the network call runs in PostTweet off the UI thread.
	 */
	protected void sendTweet(final View v) {
		 PostTweet task = new PostTweet(v, activity);
		 task.execute();				 
	}
    
    /**
     * Runs on PostTweet's worker thread, so the listener callbacks here are made from that thread
     * too. A tweet with an existing postImage goes through updateStatusWithMedia, and one without
     * it through updateStatus.
     */
    protected void postTweet(View view, Activity activity) {
    	Twitter twitter = Twitter.getTwitterInstance();
    	if (checkTwitter()){
        	Log.i(getClass().getName(), twitter.getUser().getName());
    	                	
        	try {
        		
				if(postImage != null && postImage.exists()){
					twitter.updateStatusWithMedia(mPostText.getText().toString(), postImage);			 
				} else {					
					twitter.updateStatus(mPostText.getText().toString());
				}
				if(mListener != null){
					mListener.onComplete(new Bundle());
				}
			} catch (TwitterException e) {				
				// A failed post is reported to the listener; PostTweet still finishes the activity
				// afterwards.
				if(mListener != null)
					mListener.onTwitterError(new TwitterError(e.getMessage()));
			}
        	
        }
    }
    
    /**
     * Stores the caller's values only. The first setValues(view, activity) fill reads them, so
     * this must be called before the dialog's view is created.
     */
    public void setValues(String title, String description, String defaulttext, String imageURL, String linkURL){
    	this.title = title;
    	this.description = description;
    	this.imageURL = imageURL;
    	this.linkURL = linkURL;
    	this.defaultText = defaulttext;
    }
    
    /**
     * Fetches the friends in the background, then builds the add-users menu, shows it and syncs
     * the selection.
     */
    private class DownloadFollowersData extends AsyncTask<Void, Void, List<FriendActionItem>> {
    	 
        Activity activity;
        View view;
        public DownloadFollowersData(View view, Activity activity) {

            this.activity = activity;
            this.view = view;
        }
 
        /**
         * Network access happens here. The menu is built and shown only in onPostExecute, on the
         * UI thread.
         */
        protected List<FriendActionItem> doInBackground(Void... urls) {
        	List<FriendActionItem> friends = new ArrayList<FriendActionItem>();
        	// Each friend's profile image is fetched one at a time; if a fetch fails, the
        	// twitter_sdk_background drawable is used instead.
        	for (final User user : Twitter.getTwitterInstance().getUserFriends()) {

        		Drawable img;
        		try (InputStream in = user.getProfileImageURL().openStream()) {
        			img = new BitmapDrawable(in);
        		} catch (IOException e) {
        			img = ResourceUtils.getDrawableResource(activity, "twitter_sdk_background");
        		}

        		// Gives the friend's name as the title and the screen name, to which "@" is added,
        		// as the handle.
        		FriendActionItem item = new FriendActionItem(ID_FRIEND, user.getName(), user.getScreenName(), img);
        		friends.add(item);

        		item.setSticky(true);
        	}
        	return friends;
        }
 
        /**
         * Builds the menu from the fetched list, closes the progress dialog that addFollowers
         * opened, shows the menu under the clicked view and syncs the selection.
         */
        protected void onPostExecute(List<FriendActionItem> friends) {
           createAddUsersMenu(activity, friends);
           if(progressDialog.isShowing())
        	   progressDialog.dismiss();
           addUserMenu.show(view);
           checkFriends();
        }
    }
    
    /**
     * onPreExecute shows the progress dialog, doInBackground posts, and onPostExecute closes it
     * and finishes the activity, whether or not the post succeeded.
     */
    protected class PostTweet extends AsyncTask<Void, Void, Void> {
   	 
        View view;
        Activity activity;
        public PostTweet(View v, Activity activity) {

            this.activity = activity;
            this.view = v;
        }
 
        protected Void doInBackground(Void... urls) {
        	postTweet(view, activity);
        	 return null;
        }
 
        protected void onPostExecute(Void v) {
           if(progressDialog.isShowing())
        	   progressDialog.dismiss();
           activity.finish();
        }
        
        protected void onPreExecute() {
        	progressDialog  = ProgressDialog.show(activity, null, "Sending Tweet...");
        	
        }
    }
    
    protected class FriendActionItem extends ActionItem {
    	String user;
		boolean selected = false;
    	
		public FriendActionItem(int id, String title, String user, Drawable drawable) {
			super(id, title, drawable);
			this.user = "@".concat(user);
		}
    	
    }
}
