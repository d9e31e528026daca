/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate {
	public void onDashboardAppear() {
	}

	public void onDashboardDisappear() {
	}

	public void onRegistrationError(int response, int retry) {
	}

	public void onLoginError(int response) {
	}

	/**
	 * True when the game asks the player itself, then calls userApprovedFeint or
	 * userDeclinedFeint.
	 */
	public boolean showCustomApprovalFlow(Context context) {
		return false;
	}

	public void userLoggedIn(CurrentUser user) {
	}

	public void userLoggedOut(User user) {
	}
}
