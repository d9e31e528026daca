/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.api.resource;

import com.openfeint.internal.resource.Resource;

public class User extends Resource {
	public String name;
	public String profilePictureUrl;

	public User(String userID) {
		super(userID);
	}

	public String userID() {
		return resourceID();
	}
}
