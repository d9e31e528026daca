/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.internal.resource;

public class BooleanResourceProperty extends ResourceProperty {
	public BooleanResourceProperty(Class<?> resourceType, String fieldName) {
		super(resourceType, fieldName);
	}

	public boolean get(Object resource) {
		return (Boolean) value(resource);
	}
}
