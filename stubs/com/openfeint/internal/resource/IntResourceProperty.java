/*
 * Part of the Open Feint SDK stand-in (see com.openfeint.internal.OpenFeintInternal).
 */
package com.openfeint.internal.resource;

public class IntResourceProperty extends ResourceProperty {
	public IntResourceProperty(Class<?> resourceType, String fieldName) {
		super(resourceType, fieldName);
	}

	public int get(Object resource) {
		return (Integer) value(resource);
	}
}
