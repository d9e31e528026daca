/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal): a resource
 * of the server, known by its id.
 */
package com.openfeint.internal.resource;

public abstract class Resource {
	private final String resourceID;

	protected Resource(String resourceID) {
		this.resourceID = resourceID;
	}

	public String resourceID() {
		return resourceID;
	}
}
