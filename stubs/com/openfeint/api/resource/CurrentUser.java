/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal): the local
 * player.
 */
package com.openfeint.api.resource;

public class CurrentUser extends User {
	public CurrentUser(String userID) {
		super(userID);
	}
}
