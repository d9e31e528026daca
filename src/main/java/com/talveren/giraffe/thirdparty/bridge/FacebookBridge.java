/*
 * Social bridge that opens the Facebook login. It builds a Facebook client from the configured
 * application id and shows FbAuthFragmentDialog through DialogActivity, passing along the caller's
 * serial.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;

import com.facebook.android.Facebook;
import com.talveren.giraffe.Constants;
import com.talveren.giraffe.DialogActivity;
import com.talveren.giraffe.data.Configuration;

/**
 * This class is a wrapper to the Facebook APIs
 */
public class FacebookBridge extends Bridge {

	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		return Constants.NotificationFilters.Categories.CATEGORY_SOCIAL;
	}

	/**
	 * Shows the Facebook login. OnSucceed, OnCancel or OnError is then sent for serial.
	 */
	public void dialogFacebookAuthentication(final String serial, final Activity activity) {
		final Facebook facebook = new Facebook(Configuration.getInstance().getFacebookApplicationId());
		// The bridge itself goes to the dialog, so results can be sent as this bridge's SOCIAL
		// notifications.
		DialogActivity.show(activity, new FbAuthFragmentDialog(facebook, this, new String[0], serial, false));
	}
}
