/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.internal.OpenFeintInternal;

public class OpenFeint {
	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		OpenFeintInternal.getInstance().start(context, settings.settings, delegate);
	}

	public static boolean isNetworkConnected() {
		Context context = OpenFeintInternal.getInstance().context;
		if (context == null) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static CurrentUser getCurrentUser() {
		return OpenFeintInternal.getInstance().getCurrentUser();
	}

	public static void userApprovedFeint(boolean approved) {
		OpenFeintInternal.getInstance().approve(approved);
	}

	public static void userDeclinedFeint() {
		OpenFeintInternal.getInstance().approve(false);
	}
}
